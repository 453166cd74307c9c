/*
 * Holds a successful subscription's id, plus optional duration and throttling strings. It is built
 * either from an id alone or from JSON, and toJson writes the same three keys back.
 */
package eu.ralnerix.tub.ngsi;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeResponse {  
    public String subscriptionId;
    
    public String duration;
    
    public String throttling;  
    
    public SubscribeResponse (String subscriptionId){
        this.subscriptionId = subscriptionId;
    } 
    /**
     * subscriptionId is required, so getString raises JSONException when it is missing. Duration
     * and throttling become null rather than empty strings when they are absent.
     */
    public SubscribeResponse (JSONObject jsonObject) throws JSONException{
        this.subscriptionId = jsonObject.getString("subscriptionId");
        this.duration =  jsonObject.optString("duration", null);
        this.throttling =   jsonObject.optString("throttling", null);

    }
    public JSONObject toJson()
    {
        JSONObject jsonObject = new JSONObject();
        try{
			jsonObject.put("subscriptionId", this.subscriptionId);  
			// putOpt skips null values, so an unset duration or throttling produces no key. This
			// matches how the JSON constructor treats a missing key.
			jsonObject.putOpt("duration", this.duration);
			jsonObject.putOpt("throttling", this.throttling);
         }
         catch (JSONException e) {
        	e.printStackTrace();
        	return null;
         }
         return jsonObject;	
    }
    
    
    public String toString() {
        return "SubscribeResponse ["+(subscriptionId != null ? "subscriptionId=" + subscriptionId + ", " : "") + (duration != null ? "duration=" + duration + ", " : "") + (throttling != null ? "throttling=" + throttling : "")+ "]";
    }

}
