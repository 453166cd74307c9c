/*
 * Carries the reply to a context-availability subscription: the subscription id, an optional
 * duration and an optional StatusCode error. The JSON constructor requires subscriptionId and
 * reads the other two keys only when present. toJson writes back only the optional fields that are
 * non-null, and toString lists the non-null ones.
 */
package eu.ralnerix.tub.ngsi9;

import eu.ralnerix.tub.ngsi.StatusCode;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeContextAvailabilityResponse {
	public String subscriptionId;
	public String duration;
	public StatusCode errorCode;

	public SubscribeContextAvailabilityResponse(String subscriptionId) {
		super();
		this.subscriptionId = subscriptionId;
	}

	public SubscribeContextAvailabilityResponse(JSONObject json)
			throws JSONException {
		this.subscriptionId = json.getString("subscriptionId");
		this.duration = json.optString("duration", null);
		JSONObject errorCode = json.optJSONObject("errorCode");
		if (errorCode != null) 
			this.errorCode = new StatusCode(errorCode);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("subscriptionId", subscriptionId);
			json.putOpt("duration", duration);
			if (errorCode != null)
				json.putOpt("errorCode", errorCode.toJson());
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SubscribeContextAvailabilityResponse [");
		sb.append(subscriptionId != null ? "subscriptionId=" + subscriptionId
				+ ", " : "");
		sb.append(duration != null ? "duration=" + duration + ", " : "");
		sb.append(errorCode != null ? "errorCode=" + errorCode : "");
		sb.append("]");
		return sb.toString();
	}
}
