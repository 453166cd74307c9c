/*
 * Holds one named context attribute with an optional type, a string value and an optional list of
 * metadata, and converts it to and from a JSON object with the keys name, type, value and
 * metadata. The JSON constructor parses each metadata entry through ContextMetadata, and toJson
 * writes each one back through ContextMetadata.toJson. toString gives a debug form that skips null
 * fields.
 */
package eu.ralnerix.tub.ngsi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContextAttribute {
	public String name;
	
	public String type;
	
	public String contextValue;
	
	public List<ContextMetadata> metadata;
	
	public ContextAttribute(String name, String contextValue) {
		this.name = name;
		this.contextValue = contextValue;
	}
	
	/**
	 * Throws JSONException when name or value is absent. A missing type leaves the field null, and
	 * a missing metadata array leaves metadata null rather than empty.
	 */
	public ContextAttribute(JSONObject json) throws JSONException {
		JSONArray metadata = json.optJSONArray("metadata");
		
		if (metadata != null) {
			this.metadata = new ArrayList<ContextMetadata>();
			for (int i = 0; i < metadata.length(); i++) {
				this.metadata.add(new ContextMetadata(metadata.getJSONObject(i)));
			}
		}
		
		this.name = json.getString("name");
		this.type = json.optString("type", null);
		this.contextValue = json.getString("value");
	}
	
	public JSONObject toJson() {		
		JSONObject json = new JSONObject();
		JSONArray metadataContainer = new JSONArray();
		
		try {
			if (metadata != null) {
				for (ContextMetadata mdata : metadata) {
					metadataContainer.put(mdata.toJson());
				}
				
				// An empty but non-null metadata list still emits an empty array, so null and
				// empty stay distinct after a round trip.
				json.putOpt("metadata", metadataContainer);
			}		
			json.put("name", name);
			json.putOpt("type", type);
			json.put("value", contextValue);
			
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("ContextAttribute [");
		
		if (name != null) {
			builder.append("name=").append(name).append(", ");
		}
		
		if (type != null) {
			builder.append("type=").append(type).append(", ");
		}
		
		if (contextValue != null) {
			builder.append("contextValue=").append(contextValue).append(", ");
		}
		
		if (metadata != null) {
			builder.append("metadata=").append(metadata);
		}
		
		builder.append("]");
		
		return builder.toString();
	}
}
