/*
 * Models a subscription request: the entities and attributes to watch, a reference string, and
 * optional duration, restriction, notify conditions and throttling. The two-argument constructor
 * sets only entities and reference, and the rest is assigned through the public fields. The JSON
 * constructor and toJson map the same keys in both directions. Nested entity ids, notify
 * conditions and the restriction are converted by their own classes.
 */
package eu.ralnerix.tub.ngsi10;

import eu.ralnerix.tub.ngsi.EntityId;
import eu.ralnerix.tub.ngsi.NotifyCondition;
import eu.ralnerix.tub.ngsi.Restriction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class SubscribeContextRequest {  
   
    public List<EntityId> entityIdList;
    
    public List<String> attributeList;
    
    /**
     * put drops the reference key in toJson when this is null, but the JSON constructor needs the
     * key to parse the output back.
     */
    public String reference;
    
    /**
     * Duration and throttling are kept as plain strings, and no parsing or checking is applied to
     * them here.
     */
    public String duration;
    
    public Restriction restriction;    
    
    public List<NotifyCondition> notifyConditions;
    
    public String throttling;
    
              
    /**
     * Leaves attributes, duration, restriction, notify conditions and throttling null, and toJson
     * writes no keys for them.
     */
    public SubscribeContextRequest (List<EntityId> entityIdList, String reference){
    	this.entityIdList = entityIdList;
    	this.reference = reference;
    }
    
    /**
     * entities and reference are required, and JSONException is raised when either is missing.
     * attributes, restriction and notifyConditions stay null when absent, and duration and
     * throttling default to null.
     */
    public SubscribeContextRequest ( JSONObject jsonObject) throws JSONException
    {
    	// Entities are read first, so a missing entities key fails before any optional part is
    	// examined.
    	JSONArray jArrEntityIdList = jsonObject.getJSONArray("entities");
    	List<EntityId> entityIdList = new ArrayList<EntityId>();
    	JSONArray jArrAttributeList = jsonObject.optJSONArray("attributes");
    	JSONArray jArrNotifyCondition = jsonObject.optJSONArray("notifyConditions");
    	
    	for(int i=0; i < jArrEntityIdList.length(); i++) {
    		// Each entity element must be a JSON object, otherwise getJSONObject raises
    		// JSONException.
    		entityIdList.add(new EntityId(jArrEntityIdList.getJSONObject(i)));
    	}
    	this.entityIdList = entityIdList;
    	
		if (jArrAttributeList != null) {
			List<String> attributeList = new ArrayList<String>();
			for (int i = 0; i < jArrAttributeList.length(); i++) {
				attributeList.add(jArrAttributeList.getString(i));
			}
			this.attributeList = attributeList;
		}
		
		// An absent notifyConditions key leaves the field null, while an empty array gives an
		// empty list. Each element must be an object handed to NotifyCondition's JSON constructor.
		if (jArrNotifyCondition != null) {
			List<NotifyCondition> notifyConditions = new ArrayList<NotifyCondition>();
			for (int i = 0; i < jArrNotifyCondition.length(); i++) {
				notifyConditions.add(new NotifyCondition(jArrNotifyCondition.getJSONObject(i)));
			}
			this.notifyConditions = notifyConditions;
		}

		JSONObject jObjRestriction = jsonObject.optJSONObject("restriction");
		if (jObjRestriction != null) {
			this.restriction = new Restriction(jObjRestriction);
		}

        this.reference = jsonObject.getString("reference");
        // A null default keeps an absent or JSON-null value null rather than an empty string,
        // which matches how toJson omits such keys.
        this.duration = jsonObject.optString("duration", null);
        this.throttling =jsonObject.optString("throttling", null);
    }
    
    
    
	/**
	 * entityIdList must be set, since it is iterated without a check. Null lists and null optional
	 * strings are left out, while empty lists are written as empty arrays; restriction is
	 * written only when set. Returns null after a printed stack trace on JSONException.
	 */
	public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject(); 
		JSONArray jArrEntityIdList = new JSONArray();
		// All arrays are created up front. The attribute and notify condition arrays are attached
		// only when their lists are non-null, and otherwise they are discarded.
		JSONArray jArrAttributeList = new JSONArray();
		JSONArray jArrNotifyCondition = new JSONArray();
		try {

			for (EntityId entityId : this.entityIdList) {
				jArrEntityIdList.put(entityId.toJson());
			}
			if (this.attributeList != null) {
				for (String attributeId : this.attributeList) {
					jArrAttributeList.put(attributeId);
				}
				jsonObject.putOpt("attributes", jArrAttributeList);
			}
			if (this.notifyConditions != null) {
				for (NotifyCondition notifyCondition : this.notifyConditions) {
					jArrNotifyCondition.put(notifyCondition.toJson());
				}
				jsonObject.putOpt("notifyConditions", jArrNotifyCondition);
			}
			
			jsonObject.put("entities", jArrEntityIdList);
			// put writes no reference key when reference is null.
			jsonObject.put("reference", this.reference);
			if (this.restriction != null) {
				jsonObject.putOpt("restriction", this.restriction.toJson());
			}
			jsonObject.putOpt("duration", this.duration);
			jsonObject.putOpt("throttling", this.throttling );

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
    return jsonObject;
    }
   
    
    public String toString() {
    // Prints only non-null fields, in a fixed order: entities, attributes, reference, duration,
    // restriction, notify conditions, throttling.
    return "SubscribeContextRequest ["+(entityIdList != null ? "entityIdList=" + entityIdList + ", " : "") + (attributeList != null ? "attributeList=" + attributeList + ", " : "")
        + (reference != null ? "reference=" + reference + ", " : "") + (duration != null ? "duration=" + duration + ", " : "") + (restriction != null ? "restriction=" + restriction + ", " : "") + (notifyConditions != null ? "notifyConditions=" + notifyConditions + ", " : "") + (throttling != null ? "throttling=" + throttling : "")+ "]";
    }

}
