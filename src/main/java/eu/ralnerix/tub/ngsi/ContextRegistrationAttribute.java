/*
 * Describes one attribute a registration can supply: its name, an optional type, whether it is a
 * domain attribute, and optional metadata. It converts these to and from JSON with the keys name,
 * type, isDomain and metadata.
 */
package eu.ralnerix.tub.ngsi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContextRegistrationAttribute {
	public String name;

	public String type;

	public boolean isDomain;

	public List<ContextMetadata> metadata;

	public ContextRegistrationAttribute(String name, boolean isDomain) {
		this.name = name;
		this.isDomain = isDomain;
	}

	/**
	 * isDomain is read with getBoolean, so unlike EntityId.isPattern it is mandatory and a missing
	 * key throws JSONException. name is mandatory too, while type and metadata may be absent.
	 */
	public ContextRegistrationAttribute(JSONObject json) throws JSONException {
		JSONArray metadata = json.optJSONArray("metadata");

		if (metadata != null) {
			this.metadata = new ArrayList<ContextMetadata>();
			for (int i = 0; i < metadata.length(); i++) {
				this.metadata.add(new ContextMetadata(metadata.getJSONObject(i)));
			}
		}

		this.name = json.getString("name");
		this.type = json.optString("type", null);
		this.isDomain = json.getBoolean("isDomain");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JSONArray metadataContainer = new JSONArray();

		try {
			if (this.metadata != null) {
				for (ContextMetadata data : this.metadata) {
					// A null metadata entry is written as null in the array instead of being
					// dereferenced.
					metadataContainer.put(data != null ? data.toJson() : null);
				}

				json.putOpt("metadata", metadataContainer);
			}

			json.put("name", this.name);
			json.putOpt("type", this.type);
			// Written every time, which matches the constructor's rule that isDomain must be
			// present when parsing.
			json.put("isDomain", this.isDomain);

			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("ContextRegistrationAttribute [");

		if (name != null) {
			builder.append("name=").append(name).append(", ");
		}

		if (type != null) {
			builder.append("type=").append(type).append(", ");
		}

		builder.append("isDomain=").append(isDomain).append(", ");

		if (metadata != null) {
			builder.append("metadata=").append(metadata);
		}

		builder.append("]");

		return builder.toString();
	}
}
