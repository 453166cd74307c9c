/*
 * Carries a subscription request for context availability: entity ids, optional attribute names,
 * an optional restriction, a reference and an optional duration and subscription id. The JSON
 * constructor reads the keys entities, attributes, restriction, reference, duration and
 * subscriptionId, and toJson writes the same keys back. Fields absent from the input stay null and
 * are left out again on output.
 */
package eu.ralnerix.tub.ngsi9;

import eu.ralnerix.tub.ngsi.EntityId;
import eu.ralnerix.tub.ngsi.Restriction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeContextAvailabilityRequest {
	public List<EntityId> entityIds;
	public List<String> attributeList;
	public String reference;
	public String duration;
	public Restriction restriction;
	public String subscriptionId;

	/**
	 * Sets only the entity list and the reference; the optional fields stay null until assigned
	 * directly.
	 */
	public SubscribeContextAvailabilityRequest(List<EntityId> entityIds,
			String reference) {
		super();
		this.entityIds = entityIds;
		this.reference = reference;
	}

	public SubscribeContextAvailabilityRequest(JSONObject json)
			throws JSONException {
		// entities and reference are required, because getJSONArray and getString throw
		// JSONException when absent; attributes and restriction use opt methods and leave their
		// fields null if missing.
		JSONArray entities = json.getJSONArray("entities");
		JSONArray attributes = json.optJSONArray("attributes");
		List<EntityId> entityIds = new ArrayList<EntityId>();
		for (int i = 0; i < entities.length(); i++) {
			entityIds.add(new EntityId(entities.getJSONObject(i)));
		}
		this.entityIds = entityIds;
		if (attributes != null) {
			List<String> attributeList = new ArrayList<String>();
			for (int i = 0; i < attributes.length(); i++) {
				attributeList.add(attributes.getString(i));
			}
			this.attributeList = attributeList;
		}
		JSONObject restriction = json.optJSONObject("restriction");
		if (restriction != null) {
			this.restriction = new Restriction(restriction);
		}
		this.reference = json.getString("reference");
		// A null default keeps an absent duration or subscription id as null rather than an empty
		// string, so toJson can skip it through putOpt.
		this.duration = json.optString("duration", null);
		this.subscriptionId = json.optString("subscriptionId", null);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JSONArray entities = new JSONArray();
		JSONArray attributes = new JSONArray();
		try {
			// Entities
			for (EntityId entity : entityIds) {
				entities.put(entity.toJson());
			}
			json.put("entities", entities);
			// Attributes
			if (attributeList != null) {
				for (String attribute : attributeList) {
					attributes.put(attribute);
				}
				json.putOpt("attributes", attributes);
			}
			// Restriction
			if (restriction != null) {
				json.putOpt("restriction", restriction.toJson());
			}
			json.put("reference", reference);
			json.putOpt("duration", duration);
			json.putOpt("subscriptionId", subscriptionId);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SubscribeContextAvailabilityRequest [");
		sb.append(entityIds != null ? "entityIds=" + entityIds + ", " : "");
		sb.append(attributeList != null ? "attributeList=" + attributeList
				+ ", " : "");
		sb.append(reference != null ? "reference=" + reference + ", " : "");
		sb.append(duration != null ? "duration=" + duration + ", " : "");
		sb.append(restriction != null ? "restriction=" + restriction + ", "
				: "");
		sb.append(subscriptionId != null ? "subscriptionId=" + subscriptionId
				: "");
		sb.append("]");
		return sb.toString();
	}
}
