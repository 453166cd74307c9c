/*
 * Carries the id of the subscription to cancel, converting it to and from a JSON object with a
 * single subscriptionId key.
 */
package eu.ralnerix.tub.ngsi10;

import org.json.JSONException;
import org.json.JSONObject;

public class UnsubscribeContextRequest {  
    
    public String subscriptionId;
    
        
    public UnsubscribeContextRequest(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
    
    public UnsubscribeContextRequest (JSONObject jsonObject) throws JSONException{
        // The key is required, so getString raises JSONException when it is missing.
        this.subscriptionId =  jsonObject.getString("subscriptionId");
    }
    
    public JSONObject toJson()
    {  
        JSONObject jsonObject = new JSONObject();       
        try {       	
            // put drops the key when the id is null, so the result is then an empty object.
            jsonObject.put("subscriptionId", this.subscriptionId);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;	
    }
    
    public String toString() {
        return "UnsubscribeContextRequest ["+(subscriptionId != null ? "subscriptionId=" + subscriptionId : "")+ "]";
    }
    
}
