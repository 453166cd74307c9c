/*
 * Carries the reply to a cancellation: the subscription id and a StatusCode. Unlike the subscribe
 * replies, both keys are required when parsing, and toJson writes both without a null check.
 */
package eu.ralnerix.tub.ngsi9;

import eu.ralnerix.tub.ngsi.StatusCode;

import org.json.JSONException;
import org.json.JSONObject;

public class UnsubscribeContextAvailabilityResponse {
	public String subscriptionId;
	public StatusCode statusCode;

	public UnsubscribeContextAvailabilityResponse(String subscriptionId,
			StatusCode statusCode) {
		super();
		this.subscriptionId = subscriptionId;
		this.statusCode = statusCode;
	}

	public UnsubscribeContextAvailabilityResponse(JSONObject json)
			throws JSONException {
		this.subscriptionId = json.getString("subscriptionId");
		this.statusCode = new StatusCode(json.getJSONObject("statusCode"));
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("subscriptionId", subscriptionId);
			// statusCode must be non-null here; a null field throws NullPointerException, which
			// the JSONException handler does not catch.
			json.put("statusCode", statusCode.toJson());
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("UnsubscribeContextAvailabilityResponse [");
		sb.append(subscriptionId != null ? "subscriptionId=" + subscriptionId
				+ ", " : "");
		sb.append(statusCode != null ? "statusCode=" + statusCode : "");
		sb.append("]");
		return sb.toString();
	}
}
