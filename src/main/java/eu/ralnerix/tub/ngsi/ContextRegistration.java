/*
 * Describes what a context provider offers: the entities it covers, the attributes it can supply,
 * registration metadata and a providing application string. The JSON constructor reads three
 * optional arrays (entities, attributes and metadata) and builds an EntityId,
 * ContextRegistrationAttribute or ContextMetadata from each element. It then reads the required
 * providingApplication string. toJson reverses this and emits an array only for each list that is
 * non-null, so null and empty lists round-trip differently.
 */
package eu.ralnerix.tub.ngsi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContextRegistration {
	public List<EntityId> entityIdList;

	public List<ContextRegistrationAttribute> contextRegistrationAttributes;

	public List<ContextMetadata> registrationMetadata;

	public String providingApplication;

	/**
	 * Leaves all three lists null, so toJson emits only providingApplication until callers fill
	 * them in.
	 */
	public ContextRegistration(String providingApplication) {
		this.providingApplication = providingApplication;
	}

	/**
	 * An absent array leaves the matching field null. Any element that is not a JSON object, or
	 * that lacks a required key of its type, makes the whole parse fail with JSONException.
	 */
	public ContextRegistration(JSONObject json) throws JSONException {
		JSONArray entityIdList = json.optJSONArray("entities");
		JSONArray contextRegistrationAttributes = json.optJSONArray("attributes");
		JSONArray registrationMetadata = json.optJSONArray("metadata");

		if (entityIdList != null) {
			this.entityIdList = new ArrayList<EntityId>();
			for (int i = 0; i < entityIdList.length(); i++) {
				this.entityIdList.add(new EntityId(entityIdList.getJSONObject(i)));
			}
		}

		if (contextRegistrationAttributes != null) {
			this.contextRegistrationAttributes = new ArrayList<ContextRegistrationAttribute>();
			for (int i = 0; i < contextRegistrationAttributes.length(); i++) {
				this.contextRegistrationAttributes.add(new ContextRegistrationAttribute(contextRegistrationAttributes
						.getJSONObject(i)));
			}
		}

		if (registrationMetadata != null) {
			this.registrationMetadata = new ArrayList<ContextMetadata>();

			for (int i = 0; i < registrationMetadata.length(); i++) {
				this.registrationMetadata.add(new ContextMetadata(registrationMetadata.getJSONObject(i)));
			}
		}

		// providingApplication is the one required key at this level, and it is read only after
		// all three lists have been parsed.
		this.providingApplication = json.getString("providingApplication");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JSONArray entityIdJsonContainer = new JSONArray();
		JSONArray contextRegistrationAttributeContainer = new JSONArray();
		JSONArray registrationMetadataContainer = new JSONArray();

		try {
			// The entity and attribute loops dereference each entry directly, so those lists must
			// hold no null entries.
			if (this.entityIdList != null) {
				for (EntityId entityId : this.entityIdList) {
					entityIdJsonContainer.put(entityId.toJson());
				}

				json.putOpt("entities", entityIdJsonContainer);
			}

			if (this.contextRegistrationAttributes != null) {
				for (ContextRegistrationAttribute attribute : this.contextRegistrationAttributes) {
					contextRegistrationAttributeContainer.put(attribute.toJson());
				}

				json.putOpt("attributes", contextRegistrationAttributeContainer);
			}

			if (this.registrationMetadata != null) {
				for (ContextMetadata data : this.registrationMetadata) {
					// A null entry in registrationMetadata puts null into the array in its place
					// instead of being dereferenced.
					registrationMetadataContainer.put(data != null ? data.toJson() : null);
				}

				json.putOpt("metadata", registrationMetadataContainer);
			}

			json.put("providingApplication", this.providingApplication);

			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("ContextRegistration [");

		if (entityIdList != null) {
			builder.append("entityIdList=").append(entityIdList).append(", ");
		}

		if (contextRegistrationAttributes != null) {
			builder.append("contextRegistrationAttributes=").append(contextRegistrationAttributes).append(", ");
		}

		if (registrationMetadata != null) {
			builder.append("registrationMetadata=").append(registrationMetadata).append(", ");
		}

		if (providingApplication != null) {
			builder.append("providingApplication=").append(providingApplication);
		}

		builder.append("]");

		return builder.toString();
	}
}
