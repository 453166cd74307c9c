/*
 * main opens the connection in try-with-resources, so it closes after the last query, and builds
 * the store on it. It then runs one update and two queries in that order, because the queries read
 * the rows the update appended. room builds each appended element as an EntityId of type Room
 * holding one float temperature attribute.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Collections;

import eu.ralnerix.tub.ngsi.ContextAttribute;
import eu.ralnerix.tub.ngsi.ContextElement;
import eu.ralnerix.tub.ngsi.EntityId;
import eu.ralnerix.tub.ngsi.UpdateActionType;
import eu.ralnerix.tub.ngsi.sql.NgsiSQLiteStore;
import eu.ralnerix.tub.ngsi10.QueryContextRequest;
import eu.ralnerix.tub.ngsi10.QueryContextResponse;
import eu.ralnerix.tub.ngsi10.UpdateContextRequest;
import eu.ralnerix.tub.ngsi10.UpdateContextResponse;

/**
 * Opens a store on the SQLite file example.db, appends two rooms with a temperature each, queries
 * one by id and both by a pattern, and prints the JSON of the answers.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:example.db")) {
			NgsiSQLiteStore store = new NgsiSQLiteStore(connection);

			UpdateContextResponse update = store.updateContext(new UpdateContextRequest(
					Arrays.asList(room("Room1", "21.5"), room("Room2", "19.0")), UpdateActionType.APPEND));
			// toJson is given whether errorCode is set, so a failed call prints its error and a
			// successful one prints its per-element responses.
			System.out.println(update.toJson(update.errorCode != null).toString(2));

			// With no type on this EntityId, a stored Room1 of any type matches.
			QueryContextResponse byId = store.queryContext(new QueryContextRequest(
					Collections.singletonList(new EntityId("Room1"))));
			System.out.println(byId.toJson(byId.errorCode != null).toString(2));

			// isPattern turns the id into a regular expression that must match a whole stored id,
			// so Room.* finds both Room1 and Room2, and the stored type must also equal Room.
			EntityId pattern = new EntityId("Room.*");
			pattern.type = "Room";
			pattern.isPattern = true;
			QueryContextResponse byPattern = store.queryContext(new QueryContextRequest(Collections.singletonList(pattern)));
			System.out.println(byPattern.toJson(byPattern.errorCode != null).toString(2));
		}
	}

	/**
	 * The attribute value stays a string; the float type is stored beside it and not checked.
	 */
	private static ContextElement room(String id, String temperature) {
		EntityId entityId = new EntityId(id);
		entityId.type = "Room";
		ContextAttribute attribute = new ContextAttribute("temperature", temperature);
		attribute.type = "float";
		ContextElement element = new ContextElement(entityId);
		element.contextAttributes = Collections.singletonList(attribute);
		return element;
	}
}
