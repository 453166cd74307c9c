/*
 * Identifies an entity by id, an optional type and a pattern flag, and converts it to and from a
 * JSON object with those three keys. ContextRegistration uses this nested form, while
 * ContextElement flattens the same fields into its own JSON.
 */
package eu.ralnerix.tub.ngsi;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityId {
	public String id;
	
	public String type;
	
	public boolean isPattern;
	
	public EntityId(String id) {
		this.id = id;
	}
	
	public EntityId(JSONObject json) throws JSONException {
		this.id = json.getString("id");
		this.type = json.optString("type", null);
		// optBoolean yields false when isPattern is absent, so messages without the key read as
		// non-pattern ids.
		this.isPattern = json.optBoolean("isPattern");
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		try {
			json.put("id", this.id);
			json.putOpt("type", this.type);
			json.putOpt("isPattern", this.isPattern);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("EntityId [");
		
		if (id != null) {
			builder.append("id=").append(id).append(", ");
		}
		
		if (type != null) {
			builder.append("type=").append(type).append(", ");
		}
		
		builder.append("isPattern=").append(isPattern).append("]");
		
		return builder.toString();
	}
}
