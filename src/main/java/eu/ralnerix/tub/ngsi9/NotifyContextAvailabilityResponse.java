/*
 * Acknowledges a notification with a single status code, converted to and from org.json objects
 * under the "responseCode" key.
 */
package eu.ralnerix.tub.ngsi9;

import eu.ralnerix.tub.ngsi.StatusCode;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyContextAvailabilityResponse {

	public StatusCode responseCode;

	public NotifyContextAvailabilityResponse(StatusCode res) {
		this.responseCode = res;
	}

	public NotifyContextAvailabilityResponse(JSONObject obj)
			throws JSONException {
		// The status is mandatory here: a missing or non-object "responseCode" makes getJSONObject
		// throw JSONException.
		this.responseCode = new StatusCode(obj.getJSONObject("responseCode"));
	}

	public JSONObject toJson() {

		JSONObject main = new JSONObject();

		try {
			main.put("responseCode", this.responseCode.toJson());
			return main;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	public String toString() {
		return "NotifyContextAvailabilityResponse ["
				+ (responseCode != null ? "responseCode=" + responseCode : "")
				+ "]";
	}

}
