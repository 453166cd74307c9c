/*
 * Reports a failed subscription as a StatusCode stored in errorCode, with an optional subscription
 * id. It converts both to and from JSON.
 */
package eu.ralnerix.tub.ngsi;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeError {
	public String subscriptionId;
	
	public StatusCode errorCode;
	
	public SubscribeError(StatusCode errorCode) {
		this.errorCode = errorCode;
	}
	
	public SubscribeError(JSONObject json) throws JSONException {
		// subscriptionId may be absent and then stays null. errorCode is required, and a missing
		// one throws JSONException.
		this.subscriptionId = json.optString("subscriptionId", null);
		this.errorCode = new StatusCode(json.getJSONObject("errorCode"));
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		try {
			json.putOpt("subscriptionId", this.subscriptionId);
			// errorCode must be non-null here, since its toJson is called directly.
			json.put("errorCode", this.errorCode.toJson());
			
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("SubscribeError [");
		
		if (subscriptionId != null) {
			builder.append("subscriptionId=").append(subscriptionId).append(", ");
		}
		
		if (errorCode != null) {
			builder.append("errorCode=").append(errorCode);
		}
		
		builder.append("]");
		
		return builder.toString();
	}
}
