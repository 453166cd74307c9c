/*
 * Carries a change to an existing subscription, identified by subscriptionId, with an optional
 * duration, throttling, restriction and notify conditions, and maps it to and from org.json
 * objects. Only subscriptionId is required when parsing; any other key may be absent and then
 * leaves its field null. toJson mirrors this by writing subscriptionId and adding the other keys
 * only when set, so a request built from a non-null id alone serialises to just that key.
 */
package eu.ralnerix.tub.ngsi10;

import eu.ralnerix.tub.ngsi.NotifyCondition;
import eu.ralnerix.tub.ngsi.Restriction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContextSubscriptionRequest {

	public String duration;
	public Restriction restriction;
	public String subscriptionId;
	public List<NotifyCondition> notifyConditions;
	public String throttling;
	
	public UpdateContextSubscriptionRequest(String subscriptionId){
		this.subscriptionId = subscriptionId;
	}
	
	public UpdateContextSubscriptionRequest(JSONObject obj) throws JSONException{
		
		JSONArray notifyCond = obj.optJSONArray("notifyConditions");
		if(notifyCond!=null){
			List<NotifyCondition> nList = new ArrayList<NotifyCondition>();
			for(int i=0;i<notifyCond.length();i++)
				nList.add(new NotifyCondition(notifyCond.getJSONObject(i)));
			this.notifyConditions = nList;
		}
		
		JSONObject restriction = obj.optJSONObject("restriction");
		if(restriction!=null)
			this.restriction = new Restriction(restriction);
		
		this.subscriptionId = obj.getString("subscriptionId");
		// optString with a null fallback keeps an absent duration or throttling as null rather
		// than an empty string, which lets toJson's putOpt omit them again.
		this.duration = obj.optString("duration", null);
		this.throttling = obj.optString("throttling", null);
		
	}
	
	public JSONObject toJson(){
		
		JSONObject main = new JSONObject();
		JSONArray notifyConds = new JSONArray();
		
		try {
			
			if(this.notifyConditions!=null){
				for(NotifyCondition cond : this.notifyConditions)
					notifyConds.put(cond.toJson());
				// An empty notifyConditions list still yields an empty array under this key,
				// whereas a null list drops the key entirely.
				main.putOpt("notifyConditions", notifyConds);
			}
			
			main.put("subscriptionId", this.subscriptionId);
			
			if(restriction!=null)
				main.putOpt("restriction", restriction.toJson());
			
			main.putOpt("duration", duration);
			main.putOpt("throttling", throttling);
			
			return main;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
		
	}

	@Override
	public String toString() {
		return "UpdateContextSubscriptionRequest ["
				+ (duration != null ? "duration=" + duration + ", " : "")
				+ (restriction != null ? "restriction=" + restriction + ", "
						: "")
				+ (subscriptionId != null ? "subscriptionId=" + subscriptionId
						+ ", " : "")
				+ (notifyConditions != null ? "notifyConditions="
						+ notifyConditions + ", " : "")
				+ (throttling != null ? "throttling=" + throttling : "") + "]";
	}
	
	
	
}
