/*
 * Wraps the id of a subscription to cancel and converts it to and from a JSON object holding only
 * the subscriptionId key; parsing throws JSONException when that key is missing.
 */
package eu.ralnerix.tub.ngsi9;

import org.json.JSONException;
import org.json.JSONObject;

public class UnsubscribeContextAvailabilityRequest {
	public String subscriptionId;

	public UnsubscribeContextAvailabilityRequest(String subscriptionId) {
		super();
		this.subscriptionId = subscriptionId;
	}

	public UnsubscribeContextAvailabilityRequest(JSONObject json) throws JSONException {
		this.subscriptionId = json.getString("subscriptionId");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("subscriptionId", subscriptionId);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("UnsubscribeContextAvailabilityRequest [");
		sb.append(subscriptionId != null ? "subscriptionId=" + subscriptionId : "");
		sb.append("]");
		return sb.toString();
	}
}
