/*
 * Answers a registration with the registration id plus either a duration or an error status,
 * converted to and from org.json objects.
 */
package eu.ralnerix.tub.ngsi9;

import eu.ralnerix.tub.ngsi.StatusCode;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterContextResponse {

	public String duration;
	public String registrationId;
	public StatusCode errorCode;

	public RegisterContextResponse(String registrationId) {
		this.registrationId = registrationId;
	}

	public RegisterContextResponse(JSONObject obj) throws JSONException {

		this.duration = obj.optString("duration", null);
		JSONObject error = obj.optJSONObject("errorCode");
		
		if (error != null)
			this.errorCode = new StatusCode(error);
		// registrationId is the one mandatory key: parsing throws JSONException without it, even
		// when an error status was already read.
		this.registrationId = obj.getString("registrationId");

	}

	public JSONObject toJson(boolean error) {

		JSONObject main = new JSONObject();

		try {

			// The flag chooses between the error status and the duration, but the registration id
			// is added in both branches.
			if (error)
				main.put("errorCode", this.errorCode.toJson());
			else main.putOpt("duration", this.duration);
			
			main.put("registrationId", this.registrationId);

			return main;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	public String toString() {
		return "RegisterContextResponse ["
				+ (duration != null ? "duration=" + duration + ", " : "")
				+ (registrationId != null ? "registrationId=" + registrationId
						+ ", " : "")
				+ (errorCode != null ? "errorCode=" + errorCode : "") + "]";
	}

}
