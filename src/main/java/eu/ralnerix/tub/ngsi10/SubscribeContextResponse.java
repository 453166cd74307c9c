/*
 * Holds the answer to a subscription: a SubscribeResponse on success or a SubscribeError on
 * failure, under the keys subscribeResponse and subscribeError. The JSON constructor reads both
 * keys independently. toJson's flag picks which single part is written, so the caller must pass
 * true only when subscribeError is set and false only when subscribeResponse is set.
 */
package eu.ralnerix.tub.ngsi10;

import eu.ralnerix.tub.ngsi.SubscribeError;
import eu.ralnerix.tub.ngsi.SubscribeResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeContextResponse {  
   
    public SubscribeResponse subscribeResponse;
    
    public SubscribeError subscribeError;
    
              
    /**
     * Leaves both parts null, so one must be assigned before toJson, which dereferences the part
     * its flag selects.
     */
    public SubscribeContextResponse ( ) { 
    }
    
    public SubscribeContextResponse ( SubscribeError subscribeError ) { 
        this.subscribeError = subscribeError;
    }
    
    public SubscribeContextResponse ( SubscribeResponse subscribeResponse ){
    	this.subscribeResponse = subscribeResponse;
    }    
    
    public SubscribeContextResponse (JSONObject jsonObject) throws JSONException
    {	
    	// Both keys are optional and read independently, so a parsed object can hold both parts or
    	// neither.
    	JSONObject jObjSubscribeResponse =  jsonObject.optJSONObject("subscribeResponse");
		JSONObject jObjSubscribeError = jsonObject.optJSONObject("subscribeError");
	        	
		if (jObjSubscribeError != null ) {
			
    		this.subscribeError = new SubscribeError(jObjSubscribeError);
    	}
    	
    	if (jObjSubscribeResponse != null)
    	{
    		this.subscribeResponse = new SubscribeResponse(jObjSubscribeResponse);
    	}
    	
    }
    
    
    public JSONObject toJson(boolean error)
    {  
            JSONObject jsonObject = new JSONObject();    
            try {
                if (error == true ) {
                	// subscribeError must be non-null here, since its toJson is called without a
                	// check.
                	jsonObject.put("subscribeError", this.subscribeError.toJson() );
                }
                
                else {
                	// subscribeResponse must be non-null here. putOpt then skips the key only when
                	// SubscribeResponse.toJson returns null after a JSONException.
                	jsonObject.putOpt("subscribeResponse", this.subscribeResponse.toJson());
                }
            }
            catch (JSONException e) {
               e.printStackTrace();
               return null;
            }
            return jsonObject;	
    }
   
    
    public String toString() {
        return "SubscribeContextResponse ["+(subscribeResponse != null ? "subscribeResponse=" + subscribeResponse + ", " : "") + (subscribeError != null ? "subscribeError=" + subscribeError : "")+ "]";
    }
 
    
}
