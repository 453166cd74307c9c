/*
 * Carries a change to an existing context-availability subscription, keyed by subscriptionId, with
 * optional entity ids, attribute names, restriction and duration. Only subscriptionId is required
 * when parsing; every other key is optional, and its field stays null when absent. toJson mirrors
 * this and emits each optional key only when its field is set.
 */
package eu.ralnerix.tub.ngsi9;

import eu.ralnerix.tub.ngsi.EntityId;
import eu.ralnerix.tub.ngsi.Restriction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContextAvailabilitySubscriptionRequest {
	public List<EntityId> entityIds;
	public List<String> attributeList;
	public String duration;
	public Restriction restriction;
	public String subscriptionId;

	/**
	 * Starts with only the subscription id; the caller assigns whichever optional fields are to be
	 * sent.
	 */
	public UpdateContextAvailabilitySubscriptionRequest(String subscriptionId) {
		super();
		this.subscriptionId = subscriptionId;
	}

	public UpdateContextAvailabilitySubscriptionRequest(JSONObject json)
			throws JSONException {
		this.subscriptionId = json.getString("subscriptionId");
		this.duration = json.optString("duration", null);
		JSONArray entities = json.optJSONArray("entities");
		JSONArray attributes = json.optJSONArray("attributes");
		JSONObject restriction = json.optJSONObject("restriction");

		// Entities are optional here, unlike in the subscribe request, so a missing or non-array
		// entities value leaves entityIds null.
		if (entities != null) {
			List<EntityId> entityIds = new ArrayList<EntityId>();
			for (int i = 0; i < entities.length(); i++)
				entityIds.add(new EntityId(entities.getJSONObject(i)));
			this.entityIds = entityIds;
		}
		if (attributes != null) {
			List<String> attributeList = new ArrayList<String>();
			for (int i = 0; i < attributes.length(); i++)
				attributeList.add(attributes.getString(i));
			this.attributeList = attributeList;
		}
		if (restriction != null) 
			this.restriction = new Restriction(restriction);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JSONArray entities = new JSONArray();
		JSONArray attributes = new JSONArray();
		try {
			// A null list omits the key, while an empty list still writes an empty array.
			if (entityIds != null) {
				for (EntityId entity : entityIds) {
					entities.put(entity.toJson());
				}
				json.putOpt("entities", entities);
			}
			if (attributeList != null) {
				for (String attribute : attributeList) {
					attributes.put(attribute);
				}
				json.putOpt("attributes", attributes);
			}
			if (restriction != null) {
				json.putOpt("restriction", restriction.toJson());
			}
			json.putOpt("duration", duration);
			json.put("subscriptionId", subscriptionId);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("UpdateContextAvailabilitySubscriptionRequest [");
		sb.append(entityIds != null ? "entityIds=" + entityIds + ", " : "");
		sb.append(attributeList != null ? "attributeList=" + attributeList
				+ ", " : "");
		sb.append(duration != null ? "duration=" + duration + ", " : "");
		sb.append(restriction != null ? "restriction=" + restriction + ", "
				: "");
		sb.append(subscriptionId != null ? "subscriptionId=" + subscriptionId
				: "");
		sb.append("]");
		return sb.toString();
	}
}
