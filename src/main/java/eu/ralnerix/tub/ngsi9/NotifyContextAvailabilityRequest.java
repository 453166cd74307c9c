/*
 * Holds a notification tied to a subscription id, carrying the matched context registrations and
 * optionally an error status, with conversion to and from org.json objects. Parsing accepts any of
 * the three keys being absent and leaves the matching field null. Serialising depends on the
 * caller's flag: true writes only the error status, and false writes the subscription id and the
 * registration array.
 */
package eu.ralnerix.tub.ngsi9;

import eu.ralnerix.tub.ngsi.ContextRegistrationResponse;
import eu.ralnerix.tub.ngsi.StatusCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyContextAvailabilityRequest {

	public String subscriptionId;
	public List<ContextRegistrationResponse> contextRegistrationResponseList;
	public StatusCode errorCode;

	public NotifyContextAvailabilityRequest(String subId,
			List<ContextRegistrationResponse> list) {
		this.subscriptionId = subId;
		this.contextRegistrationResponseList = list;
	}

	public NotifyContextAvailabilityRequest(JSONObject obj)
			throws JSONException {

		JSONArray array = obj.optJSONArray("contextRegistrationResponses");

		if (array != null) {
			List<ContextRegistrationResponse> cList = new ArrayList<ContextRegistrationResponse>();
			for (int i = 0; i < array.length(); i++)
				cList.add(new ContextRegistrationResponse(array.getJSONObject(i)));
			this.contextRegistrationResponseList = cList;
		}

		this.subscriptionId = obj.optString("subscriptionId", null);

		JSONObject error = obj.optJSONObject("errorCode");
		if (error != null)
			this.errorCode = new StatusCode(error);

	}

	public JSONObject toJson(boolean error) {

		JSONObject main = new JSONObject();
		JSONArray array = new JSONArray();

		try {

			if (error)
				main.put("errorCode", this.errorCode.toJson());
			else {
				
				// put with a null value removes the key instead of storing JSON null, so a
				// notification without a subscription id serialises with no "subscriptionId"
				// entry.
				main.put("subscriptionId", this.subscriptionId);

				// The list is iterated without a null check, so this branch needs
				// contextRegistrationResponseList set, as the two-argument constructor does when
				// it is given a list.
				for (ContextRegistrationResponse c : this.contextRegistrationResponseList)
					array.put(c.toJson());

				main.put("contextRegistrationResponses", array);
			}
			
			return main;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	public String toString() {
		return "NotifyContextAvailabilityRequest ["
				+ (subscriptionId != null ? "subscriptionId=" + subscriptionId
						+ ", " : "")
				+ (contextRegistrationResponseList != null ? "contextRegistrationResponseList="
						+ contextRegistrationResponseList + ", "
						: "")
				+ (errorCode != null ? "errorCode=" + errorCode : "") + "]";
	}

}
