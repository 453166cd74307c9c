/*
 * Answers an unsubscribe request with the subscription id and a status code. They are read from
 * and written to JSON under subscriptionId and statusCode, and StatusCode converts itself.
 */
package eu.ralnerix.tub.ngsi10;

import eu.ralnerix.tub.ngsi.StatusCode;

import org.json.JSONException;
import org.json.JSONObject;

public class UnsubscribeContextResponse {  
   
    public String subscriptionId;
    
    public StatusCode statusCode;
    
              
    public UnsubscribeContextResponse (String subscriptionId, StatusCode statusCode) {
        this.subscriptionId = subscriptionId;
        this.statusCode = statusCode;
    } 
    
    /**
     * Both keys are required. A missing subscriptionId, or a missing or non-object statusCode,
     * raises JSONException.
     */
    public UnsubscribeContextResponse (JSONObject jsonObject) throws JSONException{
        this.subscriptionId = jsonObject.getString("subscriptionId");
        this.statusCode = new StatusCode(jsonObject.getJSONObject("statusCode"));
    }
    
    public JSONObject toJson()
    {  
            JSONObject jsonObject = new JSONObject();       
            try {       	
                jsonObject.put("subscriptionId", this.subscriptionId);
                // statusCode must be non-null, since its toJson is called without a check. A null
                // subscriptionId only leaves its key out.
                jsonObject.put("statusCode", this.statusCode.toJson());
            }
            catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return jsonObject;	
    }
   
    
    public String toString() {
        return "UnsubscribeContextResponse ["+(subscriptionId != null ? "subscriptionId=" + subscriptionId + ", " : "") + (statusCode != null ? "statusCode=" + statusCode : "")+ "]";
    }

}
