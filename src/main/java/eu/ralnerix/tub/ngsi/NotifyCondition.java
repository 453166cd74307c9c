/*
 * Describes when a subscription should notify, using a NotifyConditionType, an optional list of
 * condition value strings and an optional restriction string. It is serialised to and from JSON
 * with the keys type, condValues and restriction.
 */
package eu.ralnerix.tub.ngsi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyCondition {
	public NotifyConditionType type;
	
	public List<String> condValues;
	
	public String restriction;
	
	public NotifyCondition(NotifyConditionType type) {
		this.type = type;
	}
	
	public NotifyCondition(JSONObject json) throws JSONException {
		JSONArray condValues = json.optJSONArray("condValues");
		if (condValues != null) {
			this.condValues = new ArrayList<String>();

			for (int i = 0; i < condValues.length(); i++) {
				this.condValues.add(condValues.getString(i));
			}
		}
		
		// valueOf needs the exact constant name, so any other string, such as a lower-case one,
		// throws IllegalArgumentException rather than JSONException.
		this.type = NotifyConditionType.valueOf(json.getString("type"));
		this.restriction = json.optString("restriction", null);
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JSONArray condValuesContainer = new JSONArray();
		
		try {
			if (condValues != null) {
				for (String condValue : condValues) {
					condValuesContainer.put(condValue);
				}
				
				// Emitted only when the list is non-null. An empty list still yields an empty
				// array.
				json.putOpt("condValues", condValuesContainer);
			}
			
			// type must be non-null here. It is written by constant name so that valueOf can read
			// it back.
			json.put("type", this.type.name());
			json.putOpt("restriction", this.restriction);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("NotifyCondition [");
		
		if (type != null) {
			builder.append("type=").append(type).append(", ");
		}
		
		if (condValues != null) {
			builder.append("condValues=").append(condValues).append(", ");
		}
		
		if (restriction != null) {
			builder.append("restriction=").append(restriction);
		}
		
		builder.append("]");
		
		return builder.toString();
	}
}
