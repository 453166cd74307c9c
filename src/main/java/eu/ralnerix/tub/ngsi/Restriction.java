/*
 * Pairs a required attribute expression with an optional list of OperationScope entries. Both are
 * parsed from and written to JSON under the keys attributeExpression and scope.
 */
package eu.ralnerix.tub.ngsi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Restriction {
	public String attributeExpression;

	public List<OperationScope> scope;

	public Restriction(JSONObject json) throws JSONException {
		// A missing attributeExpression throws before any scope entry is parsed.
		JSONArray scope = json.optJSONArray("scope");
		attributeExpression = json.getString("attributeExpression");

		if (scope != null) {
			this.scope = new ArrayList<OperationScope>();
			for (int i = 0; i < scope.length(); i++) {
				this.scope.add(new OperationScope(scope.getJSONObject(i)));
			}
		}
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JSONArray scopeContainer = new JSONArray();

		try {
			if (this.scope != null) {
				for (OperationScope s : this.scope) {
					scopeContainer.put(s.toJson());
				}
			}

			json.put("attributeExpression", this.attributeExpression);
			// Unlike the other model classes, scope is always written. A null list produces an
			// empty array, so parsing the output yields an empty list rather than null.
			json.putOpt("scope", scopeContainer);

			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("Restriction [");

		if (attributeExpression != null) {
			builder.append("attributeExpression=").append(attributeExpression).append(", ");
		}

		if (scope != null) {
			builder.append("scope=").append(scope);
		}

		builder.append("]");

		return builder.toString();
	}
}
