/*
 * Models a context query: the entity ids to look up, an optional list of attribute names and an
 * optional restriction. The JSON constructor and toJson use the keys entities, attributes and
 * restriction, and only entities is mandatory. Nested entity ids and the restriction are converted
 * by their own classes.
 */
package eu.ralnerix.tub.ngsi10;

import eu.ralnerix.tub.ngsi.EntityId;
import eu.ralnerix.tub.ngsi.Restriction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class QueryContextRequest {  
    
    public List<EntityId> entityIdList;
    
    public List<String> attributeList;
    
    public Restriction restriction;
    
              
    /**
     * Only the entity list is set here. attributeList and restriction stay null, and toJson then
     * omits those keys.
     */
    public QueryContextRequest (List<EntityId> entityIdList){
    	this.entityIdList = entityIdList;
    }
    
    public QueryContextRequest (JSONObject jsonObject) throws JSONException
    {
    	// entities is required, so a missing key raises JSONException. optJSONArray and
    	// optJSONObject return null when their key is absent or holds another JSON type.
    	JSONArray jArrEntityIdList = jsonObject.getJSONArray("entities");
    	JSONArray jArrAttributeList = jsonObject.optJSONArray("attributes");
    	JSONObject jObjRestriction = jsonObject.optJSONObject("restriction");
    	
    	List<EntityId> entityIdList = new ArrayList<EntityId>();
    	for(int i=0; i < jArrEntityIdList.length(); i++) {
    		entityIdList.add(new EntityId(jArrEntityIdList.getJSONObject(i)));
    	}
    	this.entityIdList = entityIdList;
    	
		// An absent attributes key leaves attributeList null, whereas an empty array yields an
		// empty list. Each entry is read with getString.
		if (jArrAttributeList != null) {
			List<String> attributeList = new ArrayList<String>();
			for (int i = 0; i < jArrAttributeList.length(); i++) {
				attributeList.add(jArrAttributeList.getString(i));
			}
			this.attributeList = attributeList;
		}
		
		if (jObjRestriction != null) {
			this.restriction = new Restriction(jObjRestriction);
		}
    }
    
	public JSONObject toJson()
    {  
            JSONObject jsonObject = new JSONObject(); 
            JSONArray jArrEntityIdList = new JSONArray();
            JSONArray jArrAttributeList =  new JSONArray();      
            try {
                // entityIdList must be non-null, since it is iterated without a check.
                for (EntityId entityId  : this.entityIdList) {
                    jArrEntityIdList.put(entityId.toJson());
                }
                
                if (this.attributeList != null) {
                    for (String attributeId  : this.attributeList) {
                        jArrAttributeList.put(attributeId);
                    }
                    // This is reached only when attributeList is set, so an empty list becomes an
                    // empty array while null leaves the key out.
                    jsonObject.putOpt("attributes", jArrAttributeList);
                }
               
                jsonObject.put("entities", jArrEntityIdList);  
                
                if (this.restriction != null) {
                    jsonObject.putOpt("restriction", this.restriction.toJson());
                }         
            }
            catch (JSONException e) {
                e.printStackTrace();
                // Null is returned only on JSONException, after the stack trace is printed.
                return null;
            }
            return jsonObject;	
    }
   
    
    public String toString() {
        return "QueryContextRequest ["+(entityIdList != null ? "entityIdList=" + entityIdList + ", " : "") + (attributeList != null ? "attributeList=" + attributeList + ", " : "") + (restriction != null ? "restriction=" + restriction : "")+ "]";
    }

}
