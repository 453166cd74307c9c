/*
 * Pairs a ContextElement with the StatusCode reporting its outcome. It converts the pair to and
 * from JSON under the keys contextElement and statusCode, handing each part to that type's own
 * parser and toJson.
 */
package eu.ralnerix.tub.ngsi;

import org.json.JSONException;
import org.json.JSONObject;

public class ContextElementResponse {
	public ContextElement contextElement;
	
	public StatusCode statusCode;
	
	public ContextElementResponse(ContextElement contextElement, StatusCode statusCode) {
		this.contextElement = contextElement;
		this.statusCode = statusCode;
	}
	
	/**
	 * Both keys are required. A missing object makes getJSONObject throw JSONException.
	 */
	public ContextElementResponse(JSONObject json) throws JSONException {
		this.contextElement = new ContextElement(json.getJSONObject("contextElement"));
		this.statusCode = new StatusCode(json.getJSONObject("statusCode"));
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		try {
			// Both fields must be non-null here, since each one is dereferenced.
			json.put("contextElement", contextElement.toJson());
			json.put("statusCode", statusCode.toJson());
			
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
	
		builder.append("ContextElementResponse [");
		
		if (contextElement != null) {
			builder.append("contextElement=").append(contextElement).append(", ");
		}
		
		if (statusCode != null) {
			builder.append("statusCode=").append(statusCode);
		}
		
		builder.append("]");
		
		return builder.toString();
	}
}
