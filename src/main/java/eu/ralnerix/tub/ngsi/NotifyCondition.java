package eu.ralnerix.tub.ngsi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Condition under which notifications are sent. type is stored in JSON by enum constant name.
 */
public class NotifyCondition {
	public NotifyConditionType type;
	
	public List<String> condValues;
	
	public String restriction;
	
	public NotifyCondition(NotifyConditionType type) {
		this.type = type;
	}
	
	/**
	 * condValues and restriction are optional. An absent condValues array leaves the field null.
	 */
	public NotifyCondition(JSONObject json) throws JSONException {
		JSONArray condValues;
		
		List<String> condValues1 = null;
		NotifyConditionType type = null;
		String restriction = null;
		
		condValues = json.optJSONArray("condValues");
		if (condValues != null) {
			condValues1 = new ArrayList<String>();

			for (int i = 0; i < condValues.length(); i++) {
				condValues1.add(condValues.getString(i));
			}
			
			this.condValues = condValues1;
		}
		
		// valueOf is case-sensitive. An unknown name throws IllegalArgumentException, not
		// JSONException, so a caller that catches only JSONException will not catch it.
		type = NotifyConditionType.valueOf(json.getString("type"));
		restriction = json.optString("restriction", null);

		this.type = type;
		this.restriction = restriction;
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JSONArray condValuesContainer = new JSONArray();
		
		try {
			if (condValues != null) {
				for (String condValue : condValues) {
					condValuesContainer.put(condValue);
				}
				
				json.putOpt("condValues", condValuesContainer);
			}
			
			// type must be set here, or name() throws NullPointerException.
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
