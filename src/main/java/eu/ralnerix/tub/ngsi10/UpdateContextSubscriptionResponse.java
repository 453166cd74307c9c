/*
 * Wraps the outcome of a subscription update, holding a SubscribeResponse or a SubscribeError, and
 * converts it to and from org.json objects. The JSON constructor fills whichever of
 * "subscribeError" and "subscribeResponse" is present, which may be both or neither. toJson writes
 * only one of them, chosen by the caller's flag.
 */
package eu.ralnerix.tub.ngsi10;

import eu.ralnerix.tub.ngsi.SubscribeError;
import eu.ralnerix.tub.ngsi.SubscribeResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContextSubscriptionResponse {

	public SubscribeResponse subscribeResponse;
	public SubscribeError subscribeError;
	
	public UpdateContextSubscriptionResponse(){
		
	}
	
	public UpdateContextSubscriptionResponse(SubscribeResponse response){
		this.subscribeResponse = response;
	}
	
	public UpdateContextSubscriptionResponse(SubscribeError error){
		this.subscribeError = error;
	}
	
	public UpdateContextSubscriptionResponse(JSONObject obj) throws JSONException{
		
		JSONObject sError = obj.optJSONObject("subscribeError");
		JSONObject sResponse = obj.optJSONObject("subscribeResponse");
		
		if(sError!=null)
			this.subscribeError = new SubscribeError(sError);
		if(sResponse!=null)
			this.subscribeResponse = new SubscribeResponse(sResponse);
		
	}
	
	public JSONObject toJson(boolean error){
		
		JSONObject main = new JSONObject();
			
		try {
			
			// The flag, not the fields, selects the branch, so callers pass true only when
			// subscribeError was set and false only when subscribeResponse was set.
			if(error)
				main.put("subscribeError", this.subscribeError.toJson());
			else main.putOpt("subscribeResponse", this.subscribeResponse.toJson());
			
			return main;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
		
	}

	@Override
	public String toString() {
		return "UpdateContextSubscriptionResponse ["
				+ (subscribeResponse != null ? "subscribeResponse="
						+ subscribeResponse + ", " : "")
				+ (subscribeError != null ? "subscribeError=" + subscribeError
						: "") + "]";
	}
	
	
	
}
