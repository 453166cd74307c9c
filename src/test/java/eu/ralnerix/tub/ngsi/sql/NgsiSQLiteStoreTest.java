/*
 * Exercises NgsiSQLiteStore's NGSI-10 and NGSI-9 operations against a real SQLite file in a
 * temporary folder. Before each test a fresh connection and store are opened, and after it the
 * connection is closed. Helpers build requests from single-quoted JSON text, which org.json
 * accepts. They also flatten responses into short strings for list comparison. The count helper
 * runs raw SQL on the same connection to check which rows the store leaves behind in its tables.
 */
package eu.ralnerix.tub.ngsi.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eu.ralnerix.tub.ngsi.ContextAttribute;
import eu.ralnerix.tub.ngsi.ContextElement;
import eu.ralnerix.tub.ngsi.ContextElementResponse;
import eu.ralnerix.tub.ngsi.ContextRegistration;
import eu.ralnerix.tub.ngsi.ContextRegistrationResponse;
import eu.ralnerix.tub.ngsi.StatusCode;
import eu.ralnerix.tub.ngsi10.*;
import eu.ralnerix.tub.ngsi9.*;

/**
 * NgsiSQLiteStore on a real SQLite database file.
 */
public class NgsiSQLiteStoreTest {
	/**
	 * One entity with entity-level metadata and two attributes, only temperature carrying its own
	 * metadata; the values 21 and 720 reappear in the expected strings of the query tests.
	 */
	static final String ROOM1 = "{'id':'Room1','type':'Room','attributeDomainName':'climate','metadata':[{'name':'floor','value':'2'}],"
			+ "'attributes':[{'name':'temperature','type':'float','value':'21','metadata':[{'name':'unit','value':'C'}]},"
			+ "{'name':'pressure','value':'720'}]}";
	static final String REGISTRATION = "{'entities':[{'id':'Room1','type':'Room'}],'attributes':[{'name':'temperature','type':'float',"
			+ "'isDomain':false,'metadata':[{'name':'unit','value':'C'}]}],'metadata':[{'name':'area','value':'north'}],"
			+ "'providingApplication':'http://sensor1'}";

	/**
	 * Gives every test a new directory, so each test starts from an empty database file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Kept so a test can reconnect to the same database file after closing the first connection.
	 */
	private String url;
	private Connection connection;
	private NgsiSQLiteStore store;

	@Before
	public void open() throws SQLException {
		url = "jdbc:sqlite:" + new File(folder.getRoot(), "ngsi.db");
		connection = DriverManager.getConnection(url);
		// The store shares the test's connection, so count sees exactly the rows the store wrote.
		store = new NgsiSQLiteStore(connection);
	}

	@After
	public void close() throws SQLException {
		// Also runs after sqlExceptionGives500 has already closed the connection; JDBC treats
		// closing a closed connection as a no-op.
		connection.close();
	}

	private static JSONObject json(String text) {
		return new JSONObject(text);
	}

	/**
	 * Joins the given element texts with commas into the contextElements array, so
	 * update("APPEND", ROOM1) sends {'updateAction':'APPEND','contextElements':[ROOM1]}.
	 */
	private UpdateContextResponse update(String action, String... elements) {
		return store.updateContext(new UpdateContextRequest(json("{'updateAction':'" + action + "','contextElements':["
				+ String.join(",", elements) + "]}")));
	}

	/**
	 * Both arguments are raw JSON fragments placed inside arrays; passing "" for attributes sends
	 * an empty list, and the tests then get every stored attribute back.
	 */
	private QueryContextResponse query(String entities, String attributes) {
		return store.queryContext(new QueryContextRequest(json("{'entities':[" + entities + "],'attributes':[" + attributes + "]}")));
	}

	private DiscoverContextAvailabilityResponse discover(String entities, String attributes) {
		return store.discoverContextAvailability(new DiscoverContextAvailabilityRequest(json("{'entities':[" + entities
				+ "],'attributes':[" + attributes + "]}")));
	}

	/** The ids of the answered entities, with the names and values of their attributes. */
	private static List<String> found(QueryContextResponse response) {
		// Every answered element must carry status OK. Each entry is the id followed by name=value
		// pairs in response order, so expected lists also check attribute order.
		List<String> found = new ArrayList<String>();
		for (ContextElementResponse element : response.contextElementResponseList) {
			assertEquals(StatusCode.CODE_OK, element.statusCode.code);
			String text = element.contextElement.entityId.id;
			for (ContextAttribute attribute : element.contextElement.contextAttributes)
				text += " " + attribute.name + "=" + attribute.contextValue;
			found.add(text);
		}
		return found;
	}

	/**
	 * Collects the providing applications in the order the discovery response lists them.
	 */
	private static List<String> providers(DiscoverContextAvailabilityResponse response) {
		List<String> providers = new ArrayList<String>();
		for (ContextRegistrationResponse registration : response.contextRegistrationResponseList)
			providers.add(registration.contextRegistration.providingApplication);
		return providers;
	}

	/**
	 * Used only with COUNT queries, which yield a single row holding one integer.
	 */
	private int count(String sql) throws SQLException {
		try (Statement statement = connection.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
			return rows.getInt(1);
		}
	}

	/* NGSI-10 */

	@Test
	public void appendThenQueryGivesTheStoredElement() {
		assertEquals(StatusCode.CODE_OK, update("APPEND", ROOM1).contextResponseList.get(0).statusCode.code);

		QueryContextResponse response = query("{'id':'Room1'}", "");
		assertEquals(1, response.contextElementResponseList.size());
		ContextElementResponse element = response.contextElementResponseList.get(0);
		assertEquals(StatusCode.CODE_OK, element.statusCode.code);
		// similar compares JSON structure regardless of key order, so a round trip through the
		// tables must keep types and both levels of metadata.
		assertTrue(new ContextElement(json(ROOM1)).toJson().similar(element.contextElement.toJson()));
	}

	@Test
	public void subscribeUpdateAndUnsubscribe() throws SQLException {
		SubscribeContextResponse subscribed = store.subscribeContext(new SubscribeContextRequest(json("{'entities':[{'id':'Room1'}],"
				+ "'attributes':['temperature'],'reference':'http://ref','duration':'P1D','throttling':'PT5S',"
				+ "'notifyConditions':[{'type':'ONCHANGE','condValues':['temperature','pressure']}]}")));
		String id = subscribed.subscribeResponse.subscriptionId;
		assertEquals("P1D", subscribed.subscribeResponse.duration);
		assertEquals("PT5S", subscribed.subscribeResponse.throttling);
		// The two condValues of the single ONCHANGE condition are stored as two ngsi_condition
		// rows.
		assertEquals(2, count("SELECT COUNT(*) FROM ngsi_condition"));

		// Gives a new duration and conditions but no throttling; the asserts below show throttling
		// keeps PT5S.
		UpdateContextSubscriptionResponse updated = store.updateContextSubscription(new UpdateContextSubscriptionRequest(json(
				"{'subscriptionId':'" + id + "','duration':'P2D','notifyConditions':[{'type':'ONTIMEINTERVAL','condValues':['PT10S']}]}")));
		assertEquals(id, updated.subscribeResponse.subscriptionId);
		assertEquals("P2D", updated.subscribeResponse.duration);
		assertEquals("PT5S", updated.subscribeResponse.throttling);
		// One joined condition after the update shows the earlier two condition rows were
		// replaced, not added to.
		assertEquals(1, count("SELECT COUNT(*) FROM ngsi_notifycondition n JOIN ngsi_condition c ON c.notifyCondition_id = n.id"));
		assertEquals(1, count("SELECT COUNT(*) FROM ngsi_notifycondition WHERE type = 'ONTIMEINTERVAL'"));

		UnsubscribeContextResponse removed = store.unsubscribeContext(new UnsubscribeContextRequest(id));
		assertEquals(id, removed.subscriptionId);
		assertEquals(StatusCode.CODE_OK, removed.statusCode.code);
		// The sum over all five tables must be zero, so unsubscribing also removes the entity,
		// attribute and condition rows tied to the subscription.
		assertEquals(0, count("SELECT (SELECT COUNT(*) FROM ngsi_contextsubscription) + (SELECT COUNT(*) FROM ngsi_entityid)"
				+ " + (SELECT COUNT(*) FROM ngsi_attribute) + (SELECT COUNT(*) FROM ngsi_notifycondition) + (SELECT COUNT(*) FROM ngsi_condition)"));
	}

	@Test
	public void notifyThenQuery() {
		// The element inside the notification's contextResponses is stored and can be queried like
		// an appended one.
		NotifyContextResponse response = store.notifyContext(new NotifyContextRequest(json("{'subscriptionId':'s1','originator':'http://o',"
				+ "'contextResponses':[{'contextElement':" + ROOM1 + ",'statusCode':{'code':200,'reasonPhrase':'OK'}}]}")));
		assertEquals(StatusCode.CODE_OK, response.responseCode.code);
		assertEquals(Arrays.asList("Room1 temperature=21 pressure=720"), found(query("{'id':'Room1','type':'Room'}", "")));
	}

	@Test
	public void reopenedStoreFindsTheData() throws SQLException {
		update("APPEND", ROOM1);
		// Closing and reopening on the same url shows the data lives in the file, not in the store
		// object.
		connection.close();
		connection = DriverManager.getConnection(url);
		store = new NgsiSQLiteStore(connection);
		assertEquals(Arrays.asList("Room1 temperature=21 pressure=720"), found(query("{'id':'Room1'}", "")));
	}

	@Test
	public void updateNeedsTheStoredEntityAndEachAttribute() {
		// UPDATE cannot create an entity: before the APPEND it gives 404, and afterwards a type
		// mismatch (Office against Room) gives 404 as well.
		assertEquals(StatusCode.CODE_CONTEXTELEMENTNOTFOUND, update("UPDATE", ROOM1).contextResponseList.get(0).statusCode.code);
		update("APPEND", ROOM1);
		assertEquals(StatusCode.CODE_CONTEXTELEMENTNOTFOUND, update("UPDATE", "{'id':'Room1','type':'Office'}")
				.contextResponseList.get(0).statusCode.code);

		// temperature exists but humidity does not, so the whole element is rejected.
		StatusCode status = update("UPDATE", "{'id':'Room1','attributes':[{'name':'temperature','value':'30'},"
				+ "{'name':'humidity','value':'40'}]}").contextResponseList.get(0).statusCode;
		assertEquals(StatusCode.CODE_INVALIDPARAMETER, status.code);
		// The status details name the unknown attribute, and the query below shows temperature was
		// left at 21.
		assertEquals("humidity", status.details);
		assertEquals(Arrays.asList("Room1 temperature=21 pressure=720"), found(query("{'id':'Room1'}", "")));

		assertEquals(StatusCode.CODE_OK, update("UPDATE", "{'id':'Room1','attributes':[{'name':'temperature','value':'30'}]}")
				.contextResponseList.get(0).statusCode.code);
		// After a successful update, temperature is listed after pressure, and the expected string
		// pins that order.
		assertEquals(Arrays.asList("Room1 pressure=720 temperature=30"), found(query("{'id':'Room1'}", "")));
	}

	@Test
	public void deleteRemovesTheGivenAttributesOrTheWholeEntity() throws SQLException {
		update("APPEND", ROOM1);
		// A DELETE with an attribute list removes only the named attributes; their values are
		// ignored.
		assertEquals(StatusCode.CODE_OK, update("DELETE", "{'id':'Room1','attributes':[{'name':'temperature','value':''}]}")
				.contextResponseList.get(0).statusCode.code);
		assertEquals(Arrays.asList("Room1 pressure=720"), found(query("{'id':'Room1'}", "")));
		// ROOM1 carried two metadata rows, so one remaining shows temperature's unit metadata went
		// with it while the entity's floor metadata stayed.
		assertEquals(1, count("SELECT COUNT(*) FROM ngsi_contextmetadata"));

		// Without attributes, DELETE removes the entity and all of its attribute and metadata
		// rows.
		assertEquals(StatusCode.CODE_OK, update("DELETE", "{'id':'Room1'}").contextResponseList.get(0).statusCode.code);
		assertEquals(StatusCode.CODE_CONTEXTELEMENTNOTFOUND, query("{'id':'Room1'}", "").errorCode.code);
		assertEquals(0, count("SELECT (SELECT COUNT(*) FROM ngsi_entityid) + (SELECT COUNT(*) FROM ngsi_contextattribute)"
				+ " + (SELECT COUNT(*) FROM ngsi_contextmetadata)"));
	}

	@Test
	public void patternWithTypeAndAttributeList() {
		update("APPEND", ROOM1, "{'id':'Room2','type':'Room','attributes':[{'name':'temperature','value':'19'},{'name':'pressure','value':'710'}]}",
				"{'id':'Room3','type':'Office','attributes':[{'name':'temperature','value':'23'}]}",
				"{'id':'MyRoom4','type':'Room','attributes':[{'name':'temperature','value':'18'}]}");
		// Room3 fails on type, and MyRoom4 is left out even though it contains Room4, so the
		// pattern must match the whole id. Room1 is matched both by the pattern and by name yet
		// appears once, and only temperature is returned.
		QueryContextResponse response = query("{'id':'Room.','type':'Room','isPattern':true},{'id':'Room1'}", "'temperature'");
		assertEquals(Arrays.asList("Room1 temperature=21", "Room2 temperature=19"), found(response));
	}

	@Test
	public void queryMatchingNothingGives404() {
		update("APPEND", ROOM1);
		QueryContextResponse response = query("{'id':'Room1','type':'Office'}", "");
		assertEquals(StatusCode.CODE_CONTEXTELEMENTNOTFOUND, response.errorCode.code);
		// With no match the list is null rather than empty, and the 404 sits in errorCode.
		assertNull(response.contextElementResponseList);
	}

	@Test
	public void unknownSubscriptionGives470() {
		// Built only from a subscription id that was never issued.
		UpdateContextSubscriptionResponse updated = store.updateContextSubscription(new UpdateContextSubscriptionRequest("nope"));
		assertNull(updated.subscribeResponse);
		assertEquals("nope", updated.subscribeError.subscriptionId);
		assertEquals(StatusCode.CODE_SUBSCRIPTIONIDNOTFOUND, updated.subscribeError.errorCode.code);
		assertEquals(StatusCode.CODE_SUBSCRIPTIONIDNOTFOUND,
				store.unsubscribeContext(new UnsubscribeContextRequest("nope")).statusCode.code);
	}

	@Test
	public void sqlExceptionGives500() throws SQLException {
		// A closed connection makes every SQL call fail, which the store reports as a 500 whose
		// details are filled.
		connection.close();
		UpdateContextResponse response = update("APPEND", ROOM1);
		assertEquals(StatusCode.CODE_RECEIVERINTERNALERROR, response.errorCode.code);
		assertNotNull(response.errorCode.details);
	}

	/* NGSI-9 */

	@Test
	public void registerThenDiscover() {
		// No registrationId is given, so the store assigns one and echoes the requested duration.
		RegisterContextResponse registered = store.registerContext(new RegisterContextRequest(json(
				"{'contextRegistrations':[" + REGISTRATION + "],'duration':'P1M'}")));
		assertNotNull(registered.registrationId);
		assertEquals("P1M", registered.duration);

		DiscoverContextAvailabilityResponse response = discover("{'id':'Room1'}", "");
		assertEquals(1, response.contextRegistrationResponseList.size());
		assertTrue(new ContextRegistration(json(REGISTRATION)).toJson().similar(
				response.contextRegistrationResponseList.get(0).contextRegistration.toJson()));
	}

	@Test
	public void subscribeUpdateAndUnsubscribeAvailability() throws SQLException {
		SubscribeContextAvailabilityResponse subscribed = store.subscribeContextAvailability(new SubscribeContextAvailabilityRequest(
				json("{'entities':[{'id':'Room1'}],'attributes':['temperature'],'reference':'http://ref','duration':'P1D'}")));
		String id = subscribed.subscriptionId;
		assertEquals("P1D", subscribed.duration);

		// Sends new entities only; the asserts show Room1 is replaced by Room2 and Room3 while the
		// temperature attribute and the duration stay.
		UpdateContextAvailabilitySubscriptionResponse updated = store.updateContextAvailabilitySubscription(
				new UpdateContextAvailabilitySubscriptionRequest(json("{'subscriptionId':'" + id + "','entities':[{'id':'Room2'},{'id':'Room3'}]}")));
		assertEquals(id, updated.subscriptionId);
		assertEquals("P1D", updated.duration);
		assertNull(updated.errorCode);
		assertEquals(2, count("SELECT COUNT(*) FROM ngsi_entityid WHERE contextRegistrationSubscription_id IS NOT NULL AND entityId <> 'Room1'"));
		assertEquals(2, count("SELECT COUNT(*) FROM ngsi_entityid"));
		assertEquals(1, count("SELECT COUNT(*) FROM ngsi_attribute"));

		UnsubscribeContextAvailabilityResponse removed = store.unsubscribeContextAvailability(new UnsubscribeContextAvailabilityRequest(id));
		assertEquals(StatusCode.CODE_OK, removed.statusCode.code);
		// Unsubscribing leaves no subscription, entity or attribute rows.
		assertEquals(0, count("SELECT (SELECT COUNT(*) FROM ngsi_contextregistrationsubscription) + (SELECT COUNT(*) FROM ngsi_entityid)"
				+ " + (SELECT COUNT(*) FROM ngsi_attribute)"));
	}

	@Test
	public void notifyAvailabilityThenDiscover() {
		// The registration inside the notification is stored and becomes discoverable.
		NotifyContextAvailabilityResponse response = store.notifyContextAvailability(new NotifyContextAvailabilityRequest(json(
				"{'subscriptionId':'a1','contextRegistrationResponses':[{'contextRegistration':" + REGISTRATION + "}]}")));
		assertEquals(StatusCode.CODE_OK, response.responseCode.code);
		assertEquals(Arrays.asList("http://sensor1"), providers(discover("{'id':'Room1','type':'Room'}", "")));
	}

	@Test
	public void registeringAgainUnderTheSameIdReplaces() throws SQLException {
		// Registers REGISTRATION under the fixed id r1 so the next call can reuse that id.
		store.registerContext(new RegisterContextRequest(json("{'registrationId':'r1','contextRegistrations':[" + REGISTRATION + "]}")));
		RegisterContextResponse again = store.registerContext(new RegisterContextRequest(json("{'registrationId':'r1',"
				+ "'contextRegistrations':[{'entities':[{'id':'Room2'}],'providingApplication':'http://sensor2'}]}")));
		assertEquals("r1", again.registrationId);

		// Room1 is no longer discoverable, so the second registration replaced the first rather
		// than adding to it.
		assertEquals(StatusCode.CODE_CONTEXTELEMENTNOTFOUND, discover("{'id':'Room1'}", "").errorCode.code);
		assertEquals(Arrays.asList("http://sensor2"), providers(discover("{'id':'Room2'}", "")));
		// The new registration has no attributes or metadata, so a total of one row means the old
		// attribute and metadata rows were removed too.
		assertEquals(1, count("SELECT (SELECT COUNT(*) FROM ngsi_contextregistration) + (SELECT COUNT(*) FROM ngsi_contextregistrationattribute)"
				+ " + (SELECT COUNT(*) FROM ngsi_contextmetadata)"));
	}

	@Test
	public void discoveryByPatternAndAttributeList() {
		store.registerContext(new RegisterContextRequest(json("{'contextRegistrations':[" + REGISTRATION + ","
				+ "{'entities':[{'id':'Room2','type':'Room'}],'attributes':[{'name':'pressure','isDomain':false}],'providingApplication':'http://sensor2'},"
				+ "{'entities':[{'id':'Room3','type':'Office'}],'attributes':[{'name':'pressure','isDomain':false}],'providingApplication':'http://sensor3'},"
				+ "{'entities':[{'id':'MyRoom4','type':'Room'}],'providingApplication':'http://sensor4'}]}")));
		String rooms = "{'id':'Room.*','type':'Room','isPattern':true}";
		// sensor3 fails on type Office and sensor4 on the pattern, leaving the two Room
		// registrations in registration order.
		assertEquals(Arrays.asList("http://sensor1", "http://sensor2"), providers(discover(rooms, "")));
		// A registration matches when it offers any listed attribute: sensor2 offers pressure,
		// while sensor1 offers only temperature.
		assertEquals(Arrays.asList("http://sensor2"), providers(discover(rooms, "'pressure','humidity'")));
		// No registration offers humidity, so discovery reports 404 and leaves the list null.
		DiscoverContextAvailabilityResponse none = discover(rooms, "'humidity'");
		assertEquals(StatusCode.CODE_CONTEXTELEMENTNOTFOUND, none.errorCode.code);
		assertNull(none.contextRegistrationResponseList);
	}

	@Test
	public void unknownAvailabilitySubscriptionGives470() {
		// The error echoes the unknown id, and unsubscribing it gives the same 470 code.
		UpdateContextAvailabilitySubscriptionResponse updated = store.updateContextAvailabilitySubscription(
				new UpdateContextAvailabilitySubscriptionRequest("nope"));
		assertEquals("nope", updated.subscriptionId);
		assertEquals(StatusCode.CODE_SUBSCRIPTIONIDNOTFOUND, updated.errorCode.code);
		assertEquals(StatusCode.CODE_SUBSCRIPTIONIDNOTFOUND,
				store.unsubscribeContextAvailability(new UnsubscribeContextAvailabilityRequest("nope")).statusCode.code);
	}
}
