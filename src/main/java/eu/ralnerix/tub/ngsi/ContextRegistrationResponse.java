/*
 * Wraps a ContextRegistration with an optional StatusCode stored as errorCode, and converts both
 * to and from JSON. The registration is required in both directions, while errorCode appears only
 * when present. A response without an error therefore round-trips with errorCode null.
 */
package eu.ralnerix.tub.ngsi;

import org.json.JSONException;
import org.json.JSONObject;

public class ContextRegistrationResponse {
	public ContextRegistration contextRegistration;
	
	public StatusCode errorCode;
	
	public ContextRegistrationResponse(ContextRegistration contextRegistration) {
		this.contextRegistration = contextRegistration;
	}
	
	/**
	 * Fetches contextRegistration before testing errorCode, so a missing registration throws
	 * JSONException even when an error code is present.
	 */
	public ContextRegistrationResponse(JSONObject json) throws JSONException {
		JSONObject errorCode = json.optJSONObject("errorCode");
		JSONObject contextRegistration = json.getJSONObject("contextRegistration");
		
		if (errorCode != null) {
			this.errorCode = new StatusCode(errorCode);
		}
		
		this.contextRegistration = new ContextRegistration(contextRegistration);
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		try {
			// contextRegistration must be non-null here. The single-argument constructor leaves
			// errorCode null, so that form writes no errorCode key.
			json.put("contextRegistration", this.contextRegistration.toJson());
			if (this.errorCode != null) {
				json.putOpt("errorCode", this.errorCode.toJson());
			}
			
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("ContextRegistrationResponse [");
		
		if (contextRegistration != null) {
			builder.append("contextRegistration=").append(contextRegistration).append(", ");
		}
		
		if (errorCode != null) {
			builder.append("errorCode=").append(errorCode);
		}
		
		builder.append("]");
		
		return builder.toString();
	}
}
