/*
 * Represents one entity's context data as its EntityId, an optional attribute domain name, its
 * attributes and its domain-level metadata, and converts it to and from JSON. Unlike the nested
 * EntityId form, the entity fields id, type and isPattern sit flat on the element's own JSON
 * object beside attributes and metadata. Parsing hands each attribute to ContextAttribute and each
 * metadata entry to ContextMetadata, and toJson calls their toJson methods in the same way.
 */
package eu.ralnerix.tub.ngsi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContextElement {
	public EntityId entityId;

	public String attributeDomainName;

	public List<ContextAttribute> contextAttributes;

	public List<ContextMetadata> domainMetadata;

	public ContextElement(EntityId entityId) {
		this.entityId = entityId;
	}

	/**
	 * Requires an id string, otherwise it throws JSONException. isPattern defaults to false when
	 * absent, and type and attributeDomainName default to null.
	 */
	public ContextElement(JSONObject json) throws JSONException {
		JSONArray contextAttributes = json.optJSONArray("attributes");
		JSONArray domainMetadata = json.optJSONArray("metadata");

		if (contextAttributes != null) {
			this.contextAttributes = new ArrayList<ContextAttribute>();

			for (int i = 0; i < contextAttributes.length(); i++) {
				this.contextAttributes.add(new ContextAttribute(contextAttributes.getJSONObject(i)));
			}
		}

		if (domainMetadata != null) {
			this.domainMetadata = new ArrayList<ContextMetadata>();

			for (int i = 0; i < domainMetadata.length(); i++) {
				this.domainMetadata.add(new ContextMetadata(domainMetadata.getJSONObject(i)));
			}
		}

		this.entityId = new EntityId(json.getString("id"));
		this.entityId.type = json.optString("type", null);
		this.entityId.isPattern = json.optBoolean("isPattern");
		this.attributeDomainName = json.optString("attributeDomainName", null);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JSONArray attributeContainer = new JSONArray();
		JSONArray domainMetadataContainer = new JSONArray();

		try {
			if (contextAttributes != null) {
				for (ContextAttribute contextAttribute : contextAttributes) {
					attributeContainer.put(contextAttribute.toJson());
				}

				json.putOpt("attributes", attributeContainer);
			}

			// Unlike attributes, an empty domain metadata list is left out entirely, so parsing
			// the output gives null domainMetadata rather than an empty list.
			if (domainMetadata != null && !domainMetadata.isEmpty()) {
				for (ContextMetadata contextMetadata : domainMetadata) {
					domainMetadataContainer.put(contextMetadata.toJson());
				}
				json.putOpt("metadata", domainMetadataContainer);
			}

			json.putOpt("attributeDomainName", this.attributeDomainName);
			// Dereferences entityId, so it must be set before calling. The EntityId constructor of
			// this class stores whatever it is given.
			json.putOpt("type", this.entityId.type);
			// isPattern is a primitive boolean, so it is always written, false included.
			json.putOpt("isPattern", this.entityId.isPattern);
			json.put("id", this.entityId.id);

			return json;
		} catch (JSONException e) {
			// On failure the error is printed and the caller receives null instead of a JSON
			// object.
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("ContextElement [");

		if (entityId != null) {
			builder.append("entityId=").append(entityId).append(", ");
		}

		if (attributeDomainName != null) {
			builder.append("attributeDomainName=").append(attributeDomainName).append(", ");
		}

		if (contextAttributes != null) {
			builder.append("contextAttributes=").append(contextAttributes).append(", ");
		}

		if (domainMetadata != null) {
			builder.append("domainMetadata=").append(domainMetadata);
		}

		builder.append("]");

		return builder.toString();
	}
}
