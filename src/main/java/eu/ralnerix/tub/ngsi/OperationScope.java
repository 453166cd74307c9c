/*
 * Holds a scope type and a scope value as two required strings and converts them to and from JSON.
 * Restriction keeps a list of these.
 */
package eu.ralnerix.tub.ngsi;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationScope {
	public String scopeType;
	
	public String scopeValue;
	
	/**
	 * This is the only constructor, and it parses JSON. Both keys are required, so a missing one
	 * throws JSONException.
	 */
	public OperationScope(JSONObject json) throws JSONException {
		scopeType = json.getString("scopeType");
		scopeValue = json.getString("scopeValue");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		try {	
			json.put("scopeType", this.scopeType);
			json.put("scopeValue", this.scopeValue);
			
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("OperationScope [");
		
		if (scopeType != null) {
			builder.append("scopeType=").append(scopeType).append(", ");
		}
		
		if (scopeValue != null) {
			builder.append("scopeValue=").append(scopeValue);
		}
		
		builder.append("]");
		
		return builder.toString();
	}
}
