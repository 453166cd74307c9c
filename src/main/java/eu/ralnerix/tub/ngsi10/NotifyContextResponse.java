/*
 * Wraps the single status code that answers a notification. StatusCode's own constructor and
 * toJson convert it to and from JSON under the responseCode key.
 */
package eu.ralnerix.tub.ngsi10;

import eu.ralnerix.tub.ngsi.StatusCode;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyContextResponse {  
   
    public StatusCode responseCode;
    
              
    public NotifyContextResponse(StatusCode responseCode) {
    	this.responseCode =  responseCode;
    }
    
    public NotifyContextResponse(JSONObject jsonObject) throws JSONException
    {
    	// responseCode is required and must be an object, otherwise getJSONObject raises
    	// JSONException.
    	this.responseCode = new StatusCode(jsonObject.getJSONObject("responseCode"));
    }


    public JSONObject toJson()
    {  
            JSONObject jsonObject = new JSONObject();       
            try {       	
                // responseCode must be non-null here, since its toJson is called without a check.
                jsonObject.put("responseCode", this.responseCode.toJson()); 
            }
            catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return jsonObject;	
    }
   
    
    public String toString() {
        return "NotifyContextResponse ["+(responseCode != null ? "responseCode=" + responseCode : "")+ "]";
    }
    
}
