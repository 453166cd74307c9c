/*
 * Describes a discovery query made of the entities to look up, an optional list of attribute names
 * and an optional restriction, converted to and from org.json objects. Parsing requires an
 * "entities" array and throws JSONException without it, while "attributes" and "restriction" may
 * be absent and then stay null. toJson writes the entities and adds the optional parts only when
 * their fields are set, so an object built with the list-only constructor serialises to just the
 * entities array.
 */
package eu.ralnerix.tub.ngsi9;

import eu.ralnerix.tub.ngsi.EntityId;
import eu.ralnerix.tub.ngsi.Restriction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverContextAvailabilityRequest {

	public List<EntityId> entityIds;
	public List<String> attributeList;
	public Restriction restriction;
	
	public DiscoverContextAvailabilityRequest(List<EntityId> entityIds){
		this.entityIds = entityIds;
	}
	
	public DiscoverContextAvailabilityRequest(JSONObject obj) throws JSONException{
		
		JSONArray entities = obj.getJSONArray("entities");
		JSONArray attributes = obj.optJSONArray("attributes");
		List<EntityId> eList = new ArrayList<EntityId>();
		
		for(int i=0;i<entities.length();i++)
			eList.add(new EntityId(entities.getJSONObject(i)));
		this.entityIds = eList;
		
		if(attributes!=null){
			List<String> aList = new ArrayList<String>();
			for(int i=0;i<attributes.length();i++)
				aList.add(attributes.getString(i));
			this.attributeList = aList;
		}
		
		JSONObject restriction = obj.optJSONObject("restriction");
		if(restriction!=null)
			this.restriction = new Restriction(restriction);
	
	}
	
	public JSONObject toJson(){
		
		JSONObject main = new JSONObject();
		JSONArray array = new JSONArray();
		// The attributes array is created up front but only attached when attributeList is
		// non-null. An empty list therefore produces an empty array, while a null one omits the
		// key.
		JSONArray attributes = new JSONArray();
		
		try {
			
			for(EntityId e : this.entityIds)
				array.put(e.toJson());
			
			main.put("entities", array);
			
			if(this.attributeList!=null){
				for(String s : this.attributeList)
					attributes.put(s);
				main.putOpt("attributes", attributes);
			}
			
			if(this.restriction!=null)
				main.putOpt("restriction", this.restriction.toJson());
			
			return main;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;

	}

	@Override
	public String toString() {
		return "DiscoverContextAvailabilityRequest ["
				+ (entityIds != null ? "entityIds=" + entityIds + ", " : "")
				+ (attributeList != null ? "attributeList=" + attributeList
						+ ", " : "")
				+ (restriction != null ? "restriction=" + restriction : "")
				+ "]";
	}
	
	
	
}
