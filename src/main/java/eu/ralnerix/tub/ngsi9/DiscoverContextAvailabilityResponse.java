/*
 * Represents a discovery result as either a list of matching context registrations or an error
 * status, with conversion to and from org.json objects. The JSON constructor treats both
 * "errorCode" and "contextRegistrationResponses" as optional and sets only the fields whose keys
 * appear. On output the caller's flag picks the branch: true writes the error status, and false
 * writes the registration list if one exists.
 */
package eu.ralnerix.tub.ngsi9;

import eu.ralnerix.tub.ngsi.ContextRegistrationResponse;
import eu.ralnerix.tub.ngsi.StatusCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverContextAvailabilityResponse {

	public List<ContextRegistrationResponse> contextRegistrationResponseList;
	public StatusCode errorCode;
	
	/**
	 * Leaves both fields null, so toJson(false) on such an object yields an empty JSON object.
	 */
	public DiscoverContextAvailabilityResponse() {

	}
	
	public DiscoverContextAvailabilityResponse(List<ContextRegistrationResponse> cList){
		this.contextRegistrationResponseList = cList;
	}

	public DiscoverContextAvailabilityResponse(StatusCode error) {
		this.errorCode = error;
	}

	public DiscoverContextAvailabilityResponse(JSONObject obj)
			throws JSONException {
		
		JSONObject error = obj.optJSONObject("errorCode");
		JSONArray array = obj.optJSONArray("contextRegistrationResponses");

		if (error != null)
			this.errorCode = new StatusCode(error);

		if (array != null) {
			List<ContextRegistrationResponse> cList = new ArrayList<ContextRegistrationResponse>();
			for (int i = 0; i < array.length(); i++)
				cList.add(new ContextRegistrationResponse(array.getJSONObject(i)));
			this.contextRegistrationResponseList = cList;
		}

	}

	/**
	 * With error false and a null list, the result is an empty JSON object rather than null; null
	 * is returned only after a JSONException is caught.
	 */
	public JSONObject toJson(boolean error) {

		JSONObject main = new JSONObject();
		JSONArray array = new JSONArray();

		try {

			if (error)
				main.put("errorCode", this.errorCode.toJson());
			else {
				
				if(this.contextRegistrationResponseList!=null){
							
					for (ContextRegistrationResponse c : this.contextRegistrationResponseList)
						array.put(c.toJson());
		
					main.putOpt("contextRegistrationResponses", array);
					
					return main;
				}
				
			}

			return main;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	public String toString() {
		return "DiscoverContextAvailabilityResponse ["
				+ (contextRegistrationResponseList != null ? "contextRegistrationResponseList="
						+ contextRegistrationResponseList + ", "
						: "")
				+ (errorCode != null ? "errorCode=" + errorCode : "") + "]";
	}

}
