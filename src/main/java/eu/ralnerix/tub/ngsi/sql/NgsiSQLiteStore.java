/*
 * Maps each NGSI-10 and NGSI-9 request onto SQL against the NgsiSQLite tables and turns the rows
 * back into response objects. Every statement passes through prepare, which binds the values in
 * order, and then through execute, insert or ids, which close the statement again. insert returns
 * the generated row id that child rows are then linked to. Entity, attribute-name and metadata
 * rows serve several kinds of owner and are told apart by which link column is set. Each public
 * method catches SQLException and turns it into an internal-error status carrying the exception
 * message, and this class rolls back no statement that ran before it.
 */
package eu.ralnerix.tub.ngsi.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import eu.ralnerix.tub.ngsi.ContextAttribute;
import eu.ralnerix.tub.ngsi.ContextElement;
import eu.ralnerix.tub.ngsi.ContextElementResponse;
import eu.ralnerix.tub.ngsi.ContextMetadata;
import eu.ralnerix.tub.ngsi.ContextRegistration;
import eu.ralnerix.tub.ngsi.ContextRegistrationAttribute;
import eu.ralnerix.tub.ngsi.ContextRegistrationResponse;
import eu.ralnerix.tub.ngsi.EntityId;
import eu.ralnerix.tub.ngsi.NotifyCondition;
import eu.ralnerix.tub.ngsi.StatusCode;
import eu.ralnerix.tub.ngsi.SubscribeError;
import eu.ralnerix.tub.ngsi.SubscribeResponse;
import eu.ralnerix.tub.ngsi.UpdateActionType;
import eu.ralnerix.tub.ngsi10.*;
import eu.ralnerix.tub.ngsi9.*;

/**
 * NGSI-9 and NGSI-10 operations over the NgsiSQLite schema on a caller's SQLite connection. A
 * context entity is an entity row with none of the three links set. Restrictions are neither
 * stored nor evaluated, and no notification is sent: subscriptions are only kept.
 */
public class NgsiSQLiteStore implements Ngsi10Operations, Ngsi9Operations {

	/**
	 * Order matters: the constructor executes these one by one in exactly this order.
	 */
	private static final String[] SCHEMA = { NgsiSQLite.CREATE_TABLE_CONTEXTREGISTRATION,
			NgsiSQLite.CREATE_TABLE_CONTEXTSUBSCRIPTION, NgsiSQLite.CREATE_TABLE_CONTEXTREGISTRATIONSUBSCRIPTION,
			NgsiSQLite.CREATE_TABLE_ENTITYID, NgsiSQLite.CREATE_TABLE_NOTIFYCONDITION, NgsiSQLite.CREATE_TABLE_CONDITION,
			NgsiSQLite.CREATE_TABLE_ATTRIBUTE, NgsiSQLite.CREATE_TABLE_CONTEXTATTRIBUTE,
			NgsiSQLite.CREATE_TABLE_CONTEXTREGISTRATIONATTRIBUTE, NgsiSQLite.CREATE_TABLE_CONTEXTMETADATA };

	/**
	 * Begins with FROM, so callers put the column list in front and append AND conditions or ORDER
	 * BY. The three null links keep out entity rows that belong to a registration, a context
	 * subscription or an availability subscription.
	 */
	private static final String CONTEXT_ENTITY = " FROM " + NgsiSQLite.TABLE_ENTITYID
			+ " WHERE contextRegistration_id IS NULL AND contextSubscription_id IS NULL"
			+ " AND contextRegistrationSubscription_id IS NULL";

	/**
	 * Every statement is prepared on this connection and closed again, but the connection itself
	 * is never closed here.
	 */
	private final Connection connection;

	/**
	 * Creates every table that the connection's database does not have yet, each after those it
	 * references. The caller opens and closes the connection.
	 */
	public NgsiSQLiteStore(Connection connection) throws SQLException {
		this.connection = connection;
		// try-with-resources closes the statement even when a CREATE fails; the SQLException then
		// reaches the caller and no store is built.
		try (Statement statement = connection.createStatement()) {
			for (String create : SCHEMA)
				statement.execute(create);
		}
	}

	/* NGSI-10 */

	public UpdateContextResponse updateContext(UpdateContextRequest updateContextRequest) {
		List<ContextElementResponse> responses = new ArrayList<ContextElementResponse>();
		// Each element gets its own status from update, so an element that is not found does not
		// stop the others. An SQLException instead drops all collected responses and answers with
		// one internal-error status, and the writes of earlier elements are not undone here.
		try {
			for (ContextElement element : updateContextRequest.contextElementList)
				responses.add(new ContextElementResponse(element, update(element, updateContextRequest.updateAction)));
		} catch (SQLException e) {
			return new UpdateContextResponse(internalError(e));
		}
		return new UpdateContextResponse(responses);
	}

	/**
	 * Each stored entity that one of the EntityIds matches, once, with only the attributes named
	 * in attributeList when that list is given and not empty. No match gives errorCode 404.
	 */
	public QueryContextResponse queryContext(QueryContextRequest queryContextRequest) {
		List<ContextElementResponse> responses = new ArrayList<ContextElementResponse>();
		// Filtering happens in Java with matchesAny rather than in SQL, so patterns are Java
		// regular expressions. Each row is checked once, which is why an entity hit by two
		// EntityIds still appears only once.
		try (PreparedStatement statement = prepare("SELECT id, entityId, type, attributeDomainName" + CONTEXT_ENTITY + " ORDER BY id");
				ResultSet rows = statement.executeQuery()) {
			while (rows.next()) {
				EntityId entityId = new EntityId(rows.getString(2));
				entityId.type = rows.getString(3);
				if (!matchesAny(queryContextRequest.entityIdList, entityId))
					continue;
				ContextElement element = new ContextElement(entityId);
				element.attributeDomainName = rows.getString(4);
				// Column 1 is the row id. Metadata and attributes are read with further statements
				// on the same connection while this result set is still open.
				element.domainMetadata = readMetadata("entityId_id", rows.getLong(1));
				element.contextAttributes = readAttributes(rows.getLong(1), queryContextRequest.attributeList);
				responses.add(new ContextElementResponse(element, ok()));
			}
		} catch (SQLException e) {
			return new QueryContextResponse(internalError(e));
		}
		if (responses.isEmpty())
			return new QueryContextResponse(status(StatusCode.CODE_CONTEXTELEMENTNOTFOUND, "No context element found", null));
		return new QueryContextResponse(responses);
	}

	public SubscribeContextResponse subscribeContext(SubscribeContextRequest subscribeContextRequest) {
		// The id is a random UUID made before the insert, so the row and the reply share it. A
		// failure answers with a SubscribeError that does not carry this id.
		SubscribeResponse response = new SubscribeResponse(UUID.randomUUID().toString());
		try {
			long row = insert("INSERT INTO " + NgsiSQLite.TABLE_CONTEXTSUBSCRIPTION
					+ " (subscriptionId, duration, throttling, reference) VALUES (?, ?, ?, ?)", response.subscriptionId,
					subscribeContextRequest.duration, subscribeContextRequest.throttling, subscribeContextRequest.reference);
			// Entity and attribute-name rows hang off the new subscription row through the
			// contextSubscription_id link.
			insertEntities("contextSubscription_id", row, subscribeContextRequest.entityIdList);
			insertAttributeNames("contextSubscription_id", row, subscribeContextRequest.attributeList);
			insertNotifyConditions(row, subscribeContextRequest.notifyConditions);
		} catch (SQLException e) {
			return new SubscribeContextResponse(new SubscribeError(internalError(e)));
		}
		// duration and throttling are echoed from the request and are null when it gave none.
		response.duration = subscribeContextRequest.duration;
		response.throttling = subscribeContextRequest.throttling;
		return new SubscribeContextResponse(response);
	}

	/**
	 * A given duration or throttling replaces the stored one, and given notifyConditions replace
	 * the stored ones. An unknown id gives a SubscribeError 470.
	 */
	public UpdateContextSubscriptionResponse updateContextSubscription(UpdateContextSubscriptionRequest updateContextSubscriptionRequest) {
		String subscriptionId = updateContextSubscriptionRequest.subscriptionId;
		// The error is built before the lookup so that the not-found path and the SQL-failure path
		// both return it with the subscription id set; a failure only swaps its errorCode.
		SubscribeError error = new SubscribeError(subscriptionNotFound());
		error.subscriptionId = subscriptionId;
		try {
			Long row = findSubscription(NgsiSQLite.TABLE_CONTEXTSUBSCRIPTION, subscriptionId);
			if (row == null)
				return new UpdateContextSubscriptionResponse(error);
			// COALESCE keeps the stored value wherever the request gives null. Example: stored P1D
			// and PT5S, with request duration null and throttling PT10S, leaves P1D and PT10S.
			execute("UPDATE " + NgsiSQLite.TABLE_CONTEXTSUBSCRIPTION
					+ " SET duration = COALESCE(?, duration), throttling = COALESCE(?, throttling) WHERE id = ?",
					updateContextSubscriptionRequest.duration, updateContextSubscriptionRequest.throttling, row);
			// null leaves the conditions untouched, while an empty list deletes them all and
			// inserts none.
			if (updateContextSubscriptionRequest.notifyConditions != null) {
				deleteNotifyConditions(row);
				insertNotifyConditions(row, updateContextSubscriptionRequest.notifyConditions);
			}
			SubscribeResponse response = new SubscribeResponse(subscriptionId);
			// The reply is read back from the row rather than copied from the request, so it shows
			// the merged values from the COALESCE above.
			try (PreparedStatement statement = prepare("SELECT duration, throttling FROM "
					+ NgsiSQLite.TABLE_CONTEXTSUBSCRIPTION + " WHERE id = ?", row);
					ResultSet stored = statement.executeQuery()) {
				// The row was found above, so next() is expected to land on it.
				stored.next();
				response.duration = stored.getString(1);
				response.throttling = stored.getString(2);
			}
			return new UpdateContextSubscriptionResponse(response);
		} catch (SQLException e) {
			error.errorCode = internalError(e);
		}
		return new UpdateContextSubscriptionResponse(error);
	}

	public UnsubscribeContextResponse unsubscribeContext(UnsubscribeContextRequest unsubscribeContextRequest) {
		String subscriptionId = unsubscribeContextRequest.subscriptionId;
		try {
			Long row = findSubscription(NgsiSQLite.TABLE_CONTEXTSUBSCRIPTION, subscriptionId);
			if (row == null)
				return new UnsubscribeContextResponse(subscriptionId, subscriptionNotFound());
			// Notify conditions go first, with their condition values before them, because they
			// point at the subscription row that deleteSubscription removes last.
			deleteNotifyConditions(row);
			deleteSubscription(NgsiSQLite.TABLE_CONTEXTSUBSCRIPTION, "contextSubscription_id", row);
		} catch (SQLException e) {
			return new UnsubscribeContextResponse(subscriptionId, internalError(e));
		}
		return new UnsubscribeContextResponse(subscriptionId, ok());
	}

	/**
	 * Stores each notified context element as an APPEND would.
	 */
	public NotifyContextResponse notifyContext(NotifyContextRequest notifyContextRequest) {
		try {
			// A null list stores nothing and still answers OK. The StatusCode each update returns
			// is not kept; only an SQLException changes the reply.
			if (notifyContextRequest.contextElementResponseList != null)
				for (ContextElementResponse response : notifyContextRequest.contextElementResponseList)
					update(response.contextElement, UpdateActionType.APPEND);
		} catch (SQLException e) {
			return new NotifyContextResponse(internalError(e));
		}
		return new NotifyContextResponse(ok());
	}

	/**
	 * APPEND creates the entity when none is stored; APPEND and UPDATE replace or add each given
	 * attribute and a given attributeDomainName or domain metadata. UPDATE needs the entity and each
	 * given attribute stored (404, 472) and then changes nothing. DELETE removes the given
	 * attributes, or with none given the whole entity.
	 */
	private StatusCode update(ContextElement element, UpdateActionType action) throws SQLException {
		// Every action except APPEND ends here when the entity is missing, so below this point
		// entity is non-null for UPDATE and DELETE.
		Long entity = findEntity(element.entityId);
		if (entity == null && action != UpdateActionType.APPEND)
			return status(StatusCode.CODE_CONTEXTELEMENTNOTFOUND, "No context element found", element.entityId.id);
		// A null attribute list counts as empty. For DELETE that removes the whole entity; for
		// APPEND and UPDATE only the entity row and its domain data are touched.
		List<ContextAttribute> attributes = element.contextAttributes != null ? element.contextAttributes
				: new ArrayList<ContextAttribute>();
		if (action == UpdateActionType.DELETE) {
			// Children go before parents: attribute metadata and attributes first, then the
			// entity's domain metadata, then the entity row.
			if (attributes.isEmpty()) {
				deleteAttributes(entity, null);
				execute("DELETE FROM " + NgsiSQLite.TABLE_CONTEXTMETADATA + " WHERE entityId_id = ?", entity);
				execute("DELETE FROM " + NgsiSQLite.TABLE_ENTITYID + " WHERE id = ?", entity);
			}
			for (ContextAttribute attribute : attributes)
				deleteAttributes(entity, attribute.name);
			return ok();
		}
		// All names are checked before anything is written, so one unknown attribute leaves the
		// entity as it was and returns CODE_INVALIDPARAMETER naming that attribute.
		if (action == UpdateActionType.UPDATE)
			for (ContextAttribute attribute : attributes)
				if (ids("SELECT id FROM " + NgsiSQLite.TABLE_CONTEXTATTRIBUTE + " WHERE entityId_id = ? AND name = ?",
						entity, attribute.name).isEmpty())
					return status(StatusCode.CODE_INVALIDPARAMETER, "Invalid parameter", attribute.name);
		// A new entity is stored with isPattern false. An existing entity keeps its
		// attributeDomainName unless the element gives a new one.
		if (entity == null)
			entity = insert("INSERT INTO " + NgsiSQLite.TABLE_ENTITYID
					+ " (entityId, type, isPattern, attributeDomainName) VALUES (?, ?, ?, ?)", element.entityId.id,
					element.entityId.type, false, element.attributeDomainName);
		else if (element.attributeDomainName != null)
			execute("UPDATE " + NgsiSQLite.TABLE_ENTITYID + " SET attributeDomainName = ? WHERE id = ?",
					element.attributeDomainName, entity);
		// A non-null list replaces all domain metadata, so an empty list clears it and null leaves
		// it as it is.
		if (element.domainMetadata != null) {
			execute("DELETE FROM " + NgsiSQLite.TABLE_CONTEXTMETADATA + " WHERE entityId_id = ?", entity);
			insertMetadata("entityId_id", entity, element.domainMetadata);
		}
		// Deleting by name before inserting makes each attribute replace its stored namesake.
		// Example: an APPEND of temperature 21 followed by one of temperature 22 leaves only 22.
		// The same holds for two attributes of one name in a single element, where the later one
		// wins.
		for (ContextAttribute attribute : attributes) {
			deleteAttributes(entity, attribute.name);
			long row = insert("INSERT INTO " + NgsiSQLite.TABLE_CONTEXTATTRIBUTE
					+ " (entityId_id, name, type, contextValue) VALUES (?, ?, ?, ?)", entity, attribute.name,
					attribute.type, attribute.contextValue);
			// Metadata links to the new attribute row; the replaced attribute's metadata went with
			// it in deleteAttributes.
			insertMetadata("contextAttribute_id", row, attribute.metadata);
		}
		return ok();
	}

	/**
	 * The stored context entity with the EntityId's id and, when it gives one, its type.
	 */
	private Long findEntity(EntityId entityId) throws SQLException {
		// type is bound twice, once for the IS NULL test and once for the comparison. When several
		// rows match, ORDER BY makes the lowest row id win.
		List<Long> found = ids("SELECT id" + CONTEXT_ENTITY + " AND entityId = ? AND (? IS NULL OR type = ?) ORDER BY id",
				entityId.id, entityId.type, entityId.type);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Removes the entity's attributes of that name, or all of them when name is null, with their
	 * metadata.
	 */
	private void deleteAttributes(long entity, String name) throws SQLException {
		// This subquery has three placeholders, bound as entity, name, name. A null name makes the
		// IS NULL test true, so it selects every attribute of the entity.
		String attributes = "SELECT id FROM " + NgsiSQLite.TABLE_CONTEXTATTRIBUTE + " WHERE entityId_id = ? AND (? IS NULL OR name = ?)";
		// Metadata rows go first, while the attribute rows the subquery selects them by still
		// exist; in the reverse order the subquery would find nothing and the metadata would stay.
		execute("DELETE FROM " + NgsiSQLite.TABLE_CONTEXTMETADATA + " WHERE contextAttribute_id IN (" + attributes + ")",
				entity, name, name);
		execute("DELETE FROM " + NgsiSQLite.TABLE_CONTEXTATTRIBUTE + " WHERE id IN (" + attributes + ")", entity, name, name);
	}

	/**
	 * Returns the entity's attributes in insertion order, dropping those outside attributeList
	 * when that list is non-empty; null or empty keeps them all. Metadata is read only for kept
	 * attributes, so filtered-out ones cost no extra query.
	 */
	private List<ContextAttribute> readAttributes(long entity, List<String> attributeList) throws SQLException {
		List<ContextAttribute> attributes = new ArrayList<ContextAttribute>();
		try (PreparedStatement statement = prepare("SELECT id, name, type, contextValue FROM "
				+ NgsiSQLite.TABLE_CONTEXTATTRIBUTE + " WHERE entityId_id = ? ORDER BY id", entity);
				ResultSet rows = statement.executeQuery()) {
			while (rows.next()) {
				ContextAttribute attribute = new ContextAttribute(rows.getString(2), rows.getString(4));
				if (attributeList != null && !attributeList.isEmpty() && !attributeList.contains(attribute.name))
					continue;
				attribute.type = rows.getString(3);
				attribute.metadata = readMetadata("contextAttribute_id", rows.getLong(1));
				attributes.add(attribute);
			}
		}
		return attributes;
	}

	/**
	 * Stores each condition's type as its enum constant name and each condValue as its own row
	 * under that condition. A null list or null condValues stores nothing.
	 */
	private void insertNotifyConditions(long subscription, List<NotifyCondition> notifyConditions) throws SQLException {
		if (notifyConditions == null)
			return;
		for (NotifyCondition condition : notifyConditions) {
			long row = insert("INSERT INTO " + NgsiSQLite.TABLE_NOTIFYCONDITION + " (contextSubscription_id, type) VALUES (?, ?)",
					subscription, condition.type.name());
			if (condition.condValues != null)
				for (String value : condition.condValues)
					execute("INSERT INTO " + NgsiSQLite.TABLE_CONDITION + " (notifyCondition_id, value) VALUES (?, ?)", row, value);
		}
	}

	/**
	 * Condition values are removed before their notify conditions because the subquery finds them
	 * through those rows.
	 */
	private void deleteNotifyConditions(long subscription) throws SQLException {
		execute("DELETE FROM " + NgsiSQLite.TABLE_CONDITION + " WHERE notifyCondition_id IN (SELECT id FROM "
				+ NgsiSQLite.TABLE_NOTIFYCONDITION + " WHERE contextSubscription_id = ?)", subscription);
		execute("DELETE FROM " + NgsiSQLite.TABLE_NOTIFYCONDITION + " WHERE contextSubscription_id = ?", subscription);
	}

	/* NGSI-9 */

	/**
	 * Stores the registrations under the request's registrationId, replacing those already stored
	 * under it, or under a new id when it has none.
	 */
	public RegisterContextResponse registerContext(RegisterContextRequest req) {
		RegisterContextResponse response = new RegisterContextResponse(req.registrationId != null ? req.registrationId
				: UUID.randomUUID().toString());
		response.duration = req.duration;
		try {
			// Every registration already stored under this id is removed first, each child table
			// before the registration row, so the new rows below do not sit beside old ones.
			for (long row : ids("SELECT id FROM " + NgsiSQLite.TABLE_CONTEXTREGISTRATION + " WHERE registrationId = ?",
					response.registrationId)) {
				execute("DELETE FROM " + NgsiSQLite.TABLE_CONTEXTMETADATA + " WHERE contextRegistrationAttribute_id IN (SELECT id FROM "
						+ NgsiSQLite.TABLE_CONTEXTREGISTRATIONATTRIBUTE + " WHERE contextRegistration_id = ?)", row);
				execute("DELETE FROM " + NgsiSQLite.TABLE_CONTEXTREGISTRATIONATTRIBUTE + " WHERE contextRegistration_id = ?", row);
				execute("DELETE FROM " + NgsiSQLite.TABLE_CONTEXTMETADATA + " WHERE contextRegistration_id = ?", row);
				execute("DELETE FROM " + NgsiSQLite.TABLE_ENTITYID + " WHERE contextRegistration_id = ?", row);
				execute("DELETE FROM " + NgsiSQLite.TABLE_CONTEXTREGISTRATION + " WHERE id = ?", row);
			}
			insertRegistrations(response.registrationId, req.duration, req.contextRegistrationList);
		} catch (SQLException e) {
			// On failure the response keeps its id and duration; only errorCode is added.
			response.errorCode = internalError(e);
		}
		return response;
	}

	/**
	 * Each stored registration with an entity that one of the request's EntityIds matches and,
	 * when attributeList is given and not empty, offering one of those attributes. None gives
	 * errorCode 404.
	 */
	public DiscoverContextAvailabilityResponse discoverContextAvailability(DiscoverContextAvailabilityRequest req) {
		List<ContextRegistrationResponse> responses = new ArrayList<ContextRegistrationResponse>();
		try {
			// Each registration is loaded in full and then filtered in Java.
			for (long row : ids("SELECT id FROM " + NgsiSQLite.TABLE_CONTEXTREGISTRATION + " ORDER BY id")) {
				ContextRegistration registration = readRegistration(row);
				// Without an attribute filter every registration counts as offered; otherwise one
				// of its attribute names must be in the list. Example: list [temperature] against
				// attributes humidity and temperature gives true. The || stops contains from being
				// called when the list is null.
				boolean offered = req.attributeList == null || req.attributeList.isEmpty();
				for (ContextRegistrationAttribute attribute : registration.contextRegistrationAttributes)
					offered = offered || req.attributeList.contains(attribute.name);
				boolean matched = false;
				// The stored EntityId's own isPattern is not consulted: its id is matched as text
				// against the request's ids and patterns.
				for (EntityId entityId : registration.entityIdList)
					matched = matched || matchesAny(req.entityIds, entityId);
				if (matched && offered)
					responses.add(new ContextRegistrationResponse(registration));
			}
		} catch (SQLException e) {
			return new DiscoverContextAvailabilityResponse(internalError(e));
		}
		if (responses.isEmpty())
			return new DiscoverContextAvailabilityResponse(status(StatusCode.CODE_CONTEXTELEMENTNOTFOUND,
					"No context element found", null));
		return new DiscoverContextAvailabilityResponse(responses);
	}

	public SubscribeContextAvailabilityResponse subscribeContextAvailability(SubscribeContextAvailabilityRequest req) {
		// The generated id stays in the response even when the insert fails and errorCode is set.
		SubscribeContextAvailabilityResponse response = new SubscribeContextAvailabilityResponse(UUID.randomUUID().toString());
		response.duration = req.duration;
		try {
			long row = insert("INSERT INTO " + NgsiSQLite.TABLE_CONTEXTREGISTRATIONSUBSCRIPTION
					+ " (subscriptionId, duration, reference) VALUES (?, ?, ?)", response.subscriptionId, req.duration,
					req.reference);
			insertEntities("contextRegistrationSubscription_id", row, req.entityIds);
			insertAttributeNames("contextRegistrationSubscription_id", row, req.attributeList);
		} catch (SQLException e) {
			response.errorCode = internalError(e);
		}
		return response;
	}

	/**
	 * A given duration replaces the stored one, and given entities or attributes replace the
	 * stored ones. An unknown id gives errorCode 470.
	 */
	public UpdateContextAvailabilitySubscriptionResponse updateContextAvailabilitySubscription(
			UpdateContextAvailabilitySubscriptionRequest req) {
		UpdateContextAvailabilitySubscriptionResponse response = new UpdateContextAvailabilitySubscriptionResponse(req.subscriptionId);
		// The link column is named once and reused, because entity and attribute rows of every
		// owner share their tables.
		String link = "contextRegistrationSubscription_id";
		try {
			Long row = findSubscription(NgsiSQLite.TABLE_CONTEXTREGISTRATIONSUBSCRIPTION, req.subscriptionId);
			if (row == null) {
				response.errorCode = subscriptionNotFound();
				return response;
			}
			execute("UPDATE " + NgsiSQLite.TABLE_CONTEXTREGISTRATIONSUBSCRIPTION + " SET duration = COALESCE(?, duration) WHERE id = ?",
					req.duration, row);
			// null keeps the stored entities, while an empty list removes them all; attributeList
			// below follows the same rule.
			if (req.entityIds != null) {
				execute("DELETE FROM " + NgsiSQLite.TABLE_ENTITYID + " WHERE " + link + " = ?", row);
				insertEntities(link, row, req.entityIds);
			}
			if (req.attributeList != null) {
				execute("DELETE FROM " + NgsiSQLite.TABLE_ATTRIBUTE + " WHERE " + link + " = ?", row);
				insertAttributeNames(link, row, req.attributeList);
			}
			// Reading the duration back reports the COALESCE result, which is the stored duration
			// when the request gave none.
			try (PreparedStatement statement = prepare("SELECT duration FROM " + NgsiSQLite.TABLE_CONTEXTREGISTRATIONSUBSCRIPTION
					+ " WHERE id = ?", row); ResultSet stored = statement.executeQuery()) {
				stored.next();
				response.duration = stored.getString(1);
			}
		} catch (SQLException e) {
			response.errorCode = internalError(e);
		}
		return response;
	}

	public UnsubscribeContextAvailabilityResponse unsubscribeContextAvailability(UnsubscribeContextAvailabilityRequest req) {
		try {
			Long row = findSubscription(NgsiSQLite.TABLE_CONTEXTREGISTRATIONSUBSCRIPTION, req.subscriptionId);
			if (row == null)
				return new UnsubscribeContextAvailabilityResponse(req.subscriptionId, subscriptionNotFound());
			// Unlike a context subscription, there are no notify conditions to remove first.
			deleteSubscription(NgsiSQLite.TABLE_CONTEXTREGISTRATIONSUBSCRIPTION, "contextRegistrationSubscription_id", row);
		} catch (SQLException e) {
			return new UnsubscribeContextAvailabilityResponse(req.subscriptionId, internalError(e));
		}
		return new UnsubscribeContextAvailabilityResponse(req.subscriptionId, ok());
	}

	/**
	 * Stores the notified registrations as registerContext would, under a new id.
	 */
	public NotifyContextAvailabilityResponse notifyContextAvailability(NotifyContextAvailabilityRequest req) {
		List<ContextRegistration> registrations = new ArrayList<ContextRegistration>();
		if (req.contextRegistrationResponseList != null)
			for (ContextRegistrationResponse response : req.contextRegistrationResponseList)
				registrations.add(response.contextRegistration);
		try {
			// A fresh id on each call means repeated notifications add registrations and never
			// replace earlier ones, and duration is stored as null. A null list stores nothing and
			// answers OK.
			insertRegistrations(UUID.randomUUID().toString(), null, registrations);
		} catch (SQLException e) {
			return new NotifyContextAvailabilityResponse(internalError(e));
		}
		return new NotifyContextAvailabilityResponse(ok());
	}

	/**
	 * Gives each registration its own row, with all rows sharing registrationId and duration.
	 * Entities, registration metadata, and attributes with their metadata are then linked to that
	 * row through the returned id.
	 */
	private void insertRegistrations(String registrationId, String duration, List<ContextRegistration> registrations)
			throws SQLException {
		for (ContextRegistration registration : registrations) {
			long row = insert("INSERT INTO " + NgsiSQLite.TABLE_CONTEXTREGISTRATION
					+ " (registrationId, duration, providingApplication) VALUES (?, ?, ?)", registrationId, duration,
					registration.providingApplication);
			insertEntities("contextRegistration_id", row, registration.entityIdList);
			insertMetadata("contextRegistration_id", row, registration.registrationMetadata);
			if (registration.contextRegistrationAttributes != null)
				for (ContextRegistrationAttribute attribute : registration.contextRegistrationAttributes) {
					long attributeRow = insert("INSERT INTO " + NgsiSQLite.TABLE_CONTEXTREGISTRATIONATTRIBUTE
							+ " (contextRegistration_id, name, type, isDomain) VALUES (?, ?, ?, ?)", row, attribute.name,
							attribute.type, attribute.isDomain);
					insertMetadata("contextRegistrationAttribute_id", attributeRow, attribute.metadata);
				}
		}
	}

	/**
	 * Rebuilds one registration from its row id. The entity and attribute lists are always set,
	 * and empty when there are none, which the loops in discoverContextAvailability rely on;
	 * metadata comes back null when absent.
	 */
	private ContextRegistration readRegistration(long row) throws SQLException {
		ContextRegistration registration;
		try (PreparedStatement statement = prepare("SELECT providingApplication FROM " + NgsiSQLite.TABLE_CONTEXTREGISTRATION
				+ " WHERE id = ?", row); ResultSet stored = statement.executeQuery()) {
			// The only caller passes ids just read from this table, so next() lands on the row.
			stored.next();
			registration = new ContextRegistration(stored.getString(1));
		}
		registration.entityIdList = new ArrayList<EntityId>();
		try (PreparedStatement statement = prepare("SELECT entityId, type, isPattern FROM " + NgsiSQLite.TABLE_ENTITYID
				+ " WHERE contextRegistration_id = ? ORDER BY id", row); ResultSet rows = statement.executeQuery()) {
			while (rows.next()) {
				EntityId entityId = new EntityId(rows.getString(1));
				entityId.type = rows.getString(2);
				entityId.isPattern = rows.getBoolean(3);
				registration.entityIdList.add(entityId);
			}
		}
		registration.contextRegistrationAttributes = new ArrayList<ContextRegistrationAttribute>();
		try (PreparedStatement statement = prepare("SELECT id, name, type, isDomain FROM "
				+ NgsiSQLite.TABLE_CONTEXTREGISTRATIONATTRIBUTE + " WHERE contextRegistration_id = ? ORDER BY id", row);
				ResultSet rows = statement.executeQuery()) {
			while (rows.next()) {
				ContextRegistrationAttribute attribute = new ContextRegistrationAttribute(rows.getString(2), rows.getBoolean(4));
				attribute.type = rows.getString(3);
				attribute.metadata = readMetadata("contextRegistrationAttribute_id", rows.getLong(1));
				registration.contextRegistrationAttributes.add(attribute);
			}
		}
		registration.registrationMetadata = readMetadata("contextRegistration_id", row);
		return registration;
	}

	/* Shared by both */

	/**
	 * The request's id equal to the stored one, or as a pattern matching the whole of it, and its
	 * type, when given, equal to the stored one.
	 */
	private static boolean matchesAny(List<EntityId> wanted, EntityId stored) {
		// String.matches needs the whole stored id to match: pattern Room.* matches Room1, but
		// pattern Room does not. A stored null type fails any given type, since equals(null) is
		// false.
		for (EntityId entityId : wanted)
			if ((entityId.isPattern ? stored.id.matches(entityId.id) : stored.id.equals(entityId.id))
					&& (entityId.type == null || entityId.type.equals(stored.type)))
				return true;
		return false;
	}

	/**
	 * link names the owner column, so the same rows serve registrations, context subscriptions and
	 * availability subscriptions. The link is built into the SQL text, and only the values are
	 * bound.
	 */
	private void insertEntities(String link, long row, List<EntityId> entityIds) throws SQLException {
		if (entityIds != null)
			for (EntityId entityId : entityIds)
				execute("INSERT INTO " + NgsiSQLite.TABLE_ENTITYID + " (" + link + ", entityId, type, isPattern) VALUES (?, ?, ?, ?)",
						row, entityId.id, entityId.type, entityId.isPattern);
	}

	/**
	 * Plain attribute names, written here only for the two kinds of subscription.
	 */
	private void insertAttributeNames(String link, long row, List<String> names) throws SQLException {
		if (names != null)
			for (String name : names)
				execute("INSERT INTO " + NgsiSQLite.TABLE_ATTRIBUTE + " (" + link + ", name) VALUES (?, ?)", row, name);
	}

	/**
	 * A null list stores nothing. The metadata table holds rows for entities, attributes,
	 * registrations and registration attributes, told apart by link.
	 */
	private void insertMetadata(String link, long row, List<ContextMetadata> metadata) throws SQLException {
		if (metadata != null)
			for (ContextMetadata data : metadata)
				execute("INSERT INTO " + NgsiSQLite.TABLE_CONTEXTMETADATA + " (" + link + ", name, type, value) VALUES (?, ?, ?, ?)",
						row, data.name, data.type, data.value);
	}

	/**
	 * The metadata linked to the row, or null when it has none.
	 */
	private List<ContextMetadata> readMetadata(String link, long row) throws SQLException {
		List<ContextMetadata> metadata = new ArrayList<ContextMetadata>();
		try (PreparedStatement statement = prepare("SELECT name, type, value FROM " + NgsiSQLite.TABLE_CONTEXTMETADATA
				+ " WHERE " + link + " = ? ORDER BY id", row); ResultSet rows = statement.executeQuery()) {
			while (rows.next()) {
				ContextMetadata data = new ContextMetadata(rows.getString(1), rows.getString(3));
				data.type = rows.getString(2);
				metadata.add(data);
			}
		}
		return metadata.isEmpty() ? null : metadata;
	}

	/**
	 * Returns the first matching row id, or null when there is none, which the callers answer with
	 * CODE_SUBSCRIPTIONIDNOTFOUND.
	 */
	private Long findSubscription(String table, String subscriptionId) throws SQLException {
		List<Long> found = ids("SELECT id FROM " + table + " WHERE subscriptionId = ?", subscriptionId);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Removes the subscription row with its entity and attribute name rows.
	 */
	private void deleteSubscription(String table, String link, long row) throws SQLException {
		// Child rows go first and the subscription row in table goes last. link must be the column
		// that points at that table.
		execute("DELETE FROM " + NgsiSQLite.TABLE_ENTITYID + " WHERE " + link + " = ?", row);
		execute("DELETE FROM " + NgsiSQLite.TABLE_ATTRIBUTE + " WHERE " + link + " = ?", row);
		execute("DELETE FROM " + table + " WHERE id = ?", row);
	}

	private PreparedStatement prepare(String sql, Object... values) throws SQLException {
		// Every statement asks for generated keys so that insert can read the new id. Values bind
		// to placeholders 1, 2 and so on in order, and setObject picks the SQL type from the Java
		// type.
		PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < values.length; i++)
			statement.setObject(i + 1, values[i]);
		return statement;
	}

	private void execute(String sql, Object... values) throws SQLException {
		try (PreparedStatement statement = prepare(sql, values)) {
			statement.executeUpdate();
		}
	}

	/**
	 * Runs an INSERT and returns the new row's id.
	 */
	private long insert(String sql, Object... values) throws SQLException {
		try (PreparedStatement statement = prepare(sql, values)) {
			statement.executeUpdate();
			// Only the first key of the first row is read, which is the id of the single inserted
			// row.
			try (ResultSet keys = statement.getGeneratedKeys()) {
				keys.next();
				return keys.getLong(1);
			}
		}
	}

	/**
	 * The first column of every row of the query.
	 */
	private List<Long> ids(String sql, Object... values) throws SQLException {
		List<Long> ids = new ArrayList<Long>();
		try (PreparedStatement statement = prepare(sql, values); ResultSet rows = statement.executeQuery()) {
			while (rows.next())
				ids.add(rows.getLong(1));
		}
		return ids;
	}

	/**
	 * details carries extra context: the entity id or attribute name in update, or the SQL message
	 * in internalError.
	 */
	private static StatusCode status(int code, String reasonPhrase, String details) {
		StatusCode status = new StatusCode(code, reasonPhrase);
		status.details = details;
		return status;
	}

	private static StatusCode ok() {
		return new StatusCode(StatusCode.CODE_OK, "OK");
	}

	private static StatusCode subscriptionNotFound() {
		return new StatusCode(StatusCode.CODE_SUBSCRIPTIONIDNOTFOUND, "Subscription Id not found");
	}

	private static StatusCode internalError(SQLException e) {
		return status(StatusCode.CODE_RECEIVERINTERNALERROR, "Receiver internal error", e.getMessage());
	}
}
