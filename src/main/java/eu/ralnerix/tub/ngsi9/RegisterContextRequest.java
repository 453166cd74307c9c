/*
 * Carries a list of context registrations plus an optional duration and registration id, mapped to
 * and from org.json objects. The "contextRegistrations" array is required when parsing, while
 * duration and registrationId fall back to null when absent. toJson writes the array and uses
 * putOpt for the two strings, so null fields vanish from the output and a parse-then-serialise
 * cycle keeps the same keys.
 */
package eu.ralnerix.tub.ngsi9;

import eu.ralnerix.tub.ngsi.ContextRegistration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterContextRequest {

	public List<ContextRegistration> contextRegistrationList;
	public String duration;
	public String registrationId;

	/**
	 * Leaves duration and registrationId null, so they are omitted when the request is serialised.
	 */
	public RegisterContextRequest(
			List<ContextRegistration> contextRegistrationList) {
		this.contextRegistrationList = contextRegistrationList;
	}

	public RegisterContextRequest(JSONObject obj) throws JSONException {

		JSONArray contextRegistrations = obj.getJSONArray("contextRegistrations");
		List<ContextRegistration> cList = new ArrayList<ContextRegistration>();
		for (int i = 0; i < contextRegistrations.length(); i++)
			cList.add(new ContextRegistration(contextRegistrations.getJSONObject(i)));
		this.contextRegistrationList = cList;

		this.duration = obj.optString("duration", null);
		this.registrationId = obj.optString("registrationId", null);

	}

	public JSONObject toJson() {

		JSONObject main = new JSONObject();
		JSONArray array = new JSONArray();

		try {

			for (ContextRegistration c : contextRegistrationList)
				array.put(c.toJson());
			main.put("contextRegistrations", array);
			main.putOpt("duration", this.duration);
			main.putOpt("registrationId", this.registrationId);

			return main;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	public String toString() {
		return "RegisterContextRequest ["
				+ (contextRegistrationList != null ? "contextRegistrationList="
						+ contextRegistrationList + ", " : "")
				+ (duration != null ? "duration=" + duration + ", " : "")
				+ (registrationId != null ? "registrationId=" + registrationId
						: "") + "]";
	}

}
