package eu.ralnerix.tub.ngsi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration of entities and attributes that one providing application serves.
 */
public class ContextRegistration {
	public List<EntityId> entityIdList;

	public List<ContextRegistrationAttribute> contextRegistrationAttributes;

	public List<ContextMetadata> registrationMetadata;

	public String providingApplication;

	public ContextRegistration(String providingApplication) {
		this.providingApplication = providingApplication;
	}

	/**
	 * Only providingApplication is required. Each list field is assigned only when its array is
	 * present, so an absent array leaves the field null rather than empty. Any array element that
	 * is not a JSON object throws JSONException.
	 */
	public ContextRegistration(JSONObject json) throws JSONException {
		JSONArray entityIdList;
		JSONArray contextRegistrationAttributes;
		JSONArray registrationMetadata;

		List<EntityId> entityIdList1 = null;
		List<ContextRegistrationAttribute> contextRegistrationAttributes1 = null;
		List<ContextMetadata> registrationMetadata1 = null;

		String providingApplication = null;

		entityIdList = json.optJSONArray("entities");
		contextRegistrationAttributes = json.optJSONArray("attributes");
		registrationMetadata = json.optJSONArray("metadata");

		if (entityIdList != null) {
			entityIdList1 = new ArrayList<EntityId>();
			for (int i = 0; i < entityIdList.length(); i++) {
				entityIdList1.add(new EntityId(entityIdList.getJSONObject(i)));
			}

			this.entityIdList = entityIdList1;
		}

		if (contextRegistrationAttributes != null) {
			contextRegistrationAttributes1 = new ArrayList<ContextRegistrationAttribute>();
			for (int i = 0; i < contextRegistrationAttributes.length(); i++) {
				contextRegistrationAttributes1.add(new ContextRegistrationAttribute(contextRegistrationAttributes
						.getJSONObject(i)));
			}

			this.contextRegistrationAttributes = contextRegistrationAttributes1;
		}

		if (registrationMetadata != null) {
			registrationMetadata1 = new ArrayList<ContextMetadata>();

			for (int i = 0; i < registrationMetadata.length(); i++) {
				registrationMetadata1.add(new ContextMetadata(registrationMetadata.getJSONObject(i)));
			}

			this.registrationMetadata = registrationMetadata1;
		}

		providingApplication = json.getString("providingApplication");

		this.providingApplication = providingApplication;
	}

	/**
	 * Null lists are omitted and empty lists are written as empty arrays. Returns null only when
	 * the library throws JSONException.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JSONArray entityIdJsonContainer = new JSONArray();
		JSONArray contextRegistrationAttributeContainer = new JSONArray();
		JSONArray registrationMetadataContainer = new JSONArray();

		try {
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
					// A null metadata entry is written as a JSON null element instead of throwing.
					// Entity and attribute lists have no such guard, so a null entry there throws
					// NullPointerException.
					registrationMetadataContainer.put(data != null ? data.toJson() : null);
				}

				json.putOpt("metadata", registrationMetadataContainer);
			}

			// providingApplication is required when reading, but a null here just leaves the key
			// out, so the output would fail to parse back.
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
