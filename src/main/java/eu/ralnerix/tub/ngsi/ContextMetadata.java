/*
 * Holds one name, type and value metadata triple, all as strings, and converts it to and from a
 * flat JSON object. The other model classes reuse it for every metadata list they carry.
 */
package eu.ralnerix.tub.ngsi;

import org.json.JSONException;
import org.json.JSONObject;

public class ContextMetadata {
	public String name;

	public String type;

	public String value;

	public ContextMetadata(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * name and value are required and throw JSONException if missing. type falls back to null, and
	 * toJson's putOpt then leaves it out.
	 */
	public ContextMetadata(JSONObject json) throws JSONException {
		this.name = json.getString("name");
		this.type = json.optString("type", null);
		this.value = json.getString("value");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("name", name);
			json.putOpt("type", type);
			json.put("value", value);

			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("ContextMetadata [");

		if (name != null) {
			builder.append("name=").append(name).append(", ");
		}

		if (type != null) {
			builder.append("type=").append(type).append(", ");
		}

		if (value != null) {
			builder.append("value=").append(value);
		}

		builder.append("]");

		return builder.toString();
	}
}
