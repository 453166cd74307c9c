/*
 * Round-trips each NGSI-10 and NGSI-9 message: a JSON text is parsed through the message's
 * JSONObject constructor, written again with toJson, and compared to the text with
 * JSONObject.similar, which ignores key order. The text constants nest inside one another
 * (ELEMENT_RESPONSE holds ELEMENT, which holds METADATA), so one fixture serves many messages.
 * Further tests check that a missing key or an unknown enum name makes the constructor throw. The
 * last test checks that the boolean given to toJson picks between the error part and the result
 * part.
 */
package eu.ralnerix.tub.ngsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import eu.ralnerix.tub.ngsi10.*;
import eu.ralnerix.tub.ngsi9.*;

/**
 * The NGSI-9 and NGSI-10 messages read from JSON and written back out, and the rules they rest on.
 */
public class NgsiJsonTest {
	/**
	 * The texts use single quotes, which the org.json parser accepts, so they need no escaping
	 * inside Java strings.
	 */
	static final String ENTITY = "{'id':'Room1','type':'Room','isPattern':false}";
	static final String STATUS = "{'code':200,'reasonPhrase':'OK','details':'done'}";
	static final String METADATA = "{'name':'accuracy','type':'float','value':'0.5'}";
	/**
	 * An element carries its entity's id, type and isPattern as its own keys rather than under a
	 * nested entity object.
	 */
	static final String ELEMENT = "{'id':'Room1','type':'Room','isPattern':false,'attributeDomainName':'climate',"
			+ "'attributes':[{'name':'temperature','type':'float','value':'21','metadata':[" + METADATA + "]}],"
			+ "'metadata':[" + METADATA + "]}";
	static final String ELEMENT_RESPONSE = "{'contextElement':" + ELEMENT + ",'statusCode':" + STATUS + "}";
	/**
	 * Inside a notify condition, restriction is a plain string, unlike the restriction object a
	 * request carries.
	 */
	static final String CONDITION = "{'type':'ONCHANGE','condValues':['temperature'],'restriction':'cond'}";
	static final String RESTRICTION = "{'attributeExpression':'//temperature','scope':[{'scopeType':'circle','scopeValue':'1,2,3'}]}";
	static final String REGISTRATION = "{'entities':[" + ENTITY + "],'attributes':[{'name':'temperature','type':'float',"
			+ "'isDomain':false,'metadata':[" + METADATA + "]}],'metadata':[" + METADATA + "],'providingApplication':'http://provider'}";
	/**
	 * A registration response puts its status under errorCode, where an element response uses
	 * statusCode.
	 */
	static final String REGISTRATION_RESPONSE = "{'contextRegistration':" + REGISTRATION + ",'errorCode':" + STATUS + "}";

	private static JSONObject json(String text) {
		return new JSONObject(text);
	}

	/**
	 * similar compares content, not key order. The written JSON is the failure message, so a
	 * mismatch shows what came out.
	 */
	private static void assertWritten(String text, JSONObject written) {
		assertTrue(written.toString(), json(text).similar(written));
	}

	@Test
	public void ngsi10MessagesReadAndWrittenBackEqual() {
		// Each text may hold only keys the message writes back, since similar fails on any extra
		// or missing key.
		String text = "{'entities':[" + ENTITY + "],'attributes':['temperature'],'restriction':" + RESTRICTION + "}";
		assertWritten(text, new QueryContextRequest(json(text)).toJson());
		text = "{'contextResponses':[" + ELEMENT_RESPONSE + "]}";
		// false asks for the result part; these texts carry no errorCode.
		assertWritten(text, new QueryContextResponse(json(text)).toJson(false));
		text = "{'entities':[" + ENTITY + "],'attributes':['temperature'],'reference':'http://ref','duration':'P1D',"
				+ "'restriction':" + RESTRICTION + ",'notifyConditions':[" + CONDITION + "],'throttling':'PT5S'}";
		assertWritten(text, new SubscribeContextRequest(json(text)).toJson());
		text = "{'subscribeResponse':{'subscriptionId':'s1','duration':'P1D','throttling':'PT5S'}}";
		assertWritten(text, new SubscribeContextResponse(json(text)).toJson(false));
		text = "{'subscriptionId':'s1','duration':'P1D','restriction':" + RESTRICTION + ",'notifyConditions':["
				+ CONDITION + "],'throttling':'PT5S'}";
		assertWritten(text, new UpdateContextSubscriptionRequest(json(text)).toJson());
		text = "{'subscribeError':{'subscriptionId':'s1','errorCode':" + STATUS + "}}";
		// true is needed here because the text holds a subscribeError, which is the error part.
		assertWritten(text, new UpdateContextSubscriptionResponse(json(text)).toJson(true));
		text = "{'subscriptionId':'s1'}";
		assertWritten(text, new UnsubscribeContextRequest(json(text)).toJson());
		text = "{'subscriptionId':'s1','statusCode':" + STATUS + "}";
		assertWritten(text, new UnsubscribeContextResponse(json(text)).toJson());
		text = "{'subscriptionId':'s1','originator':'http://origin','contextResponses':[" + ELEMENT_RESPONSE + "]}";
		assertWritten(text, new NotifyContextRequest(json(text)).toJson());
		text = "{'responseCode':" + STATUS + "}";
		assertWritten(text, new NotifyContextResponse(json(text)).toJson());
		text = "{'contextElements':[" + ELEMENT + "],'updateAction':'APPEND'}";
		assertWritten(text, new UpdateContextRequest(json(text)).toJson());
		text = "{'contextResponses':[" + ELEMENT_RESPONSE + "]}";
		assertWritten(text, new UpdateContextResponse(json(text)).toJson(false));
	}

	@Test
	public void ngsi9MessagesReadAndWrittenBackEqual() {
		String text = "{'contextRegistrations':[" + REGISTRATION + "],'duration':'P1M','registrationId':'r1'}";
		assertWritten(text, new RegisterContextRequest(json(text)).toJson());
		text = "{'duration':'P1M','registrationId':'r1'}";
		// With false, the response writes its duration and registrationId, the two keys this text
		// holds.
		assertWritten(text, new RegisterContextResponse(json(text)).toJson(false));
		text = "{'entities':[" + ENTITY + "],'attributes':['temperature'],'restriction':" + RESTRICTION + "}";
		assertWritten(text, new DiscoverContextAvailabilityRequest(json(text)).toJson());
		text = "{'contextRegistrationResponses':[" + REGISTRATION_RESPONSE + "]}";
		assertWritten(text, new DiscoverContextAvailabilityResponse(json(text)).toJson(false));
		text = "{'entities':[" + ENTITY + "],'attributes':['temperature'],'reference':'http://ref','duration':'P1D',"
				+ "'restriction':" + RESTRICTION + ",'subscriptionId':'a1'}";
		assertWritten(text, new SubscribeContextAvailabilityRequest(json(text)).toJson());
		text = "{'subscriptionId':'a1','duration':'P1D','errorCode':" + STATUS + "}";
		assertWritten(text, new SubscribeContextAvailabilityResponse(json(text)).toJson());
		text = "{'subscriptionId':'a1','entities':[" + ENTITY + "],'attributes':['temperature'],'duration':'P2D',"
				+ "'restriction':" + RESTRICTION + "}";
		assertWritten(text, new UpdateContextAvailabilitySubscriptionRequest(json(text)).toJson());
		text = "{'subscriptionId':'a1','duration':'P2D','errorCode':" + STATUS + "}";
		assertWritten(text, new UpdateContextAvailabilitySubscriptionResponse(json(text)).toJson());
		text = "{'subscriptionId':'a1'}";
		assertWritten(text, new UnsubscribeContextAvailabilityRequest(json(text)).toJson());
		text = "{'subscriptionId':'a1','statusCode':" + STATUS + "}";
		assertWritten(text, new UnsubscribeContextAvailabilityResponse(json(text)).toJson());
		text = "{'subscriptionId':'a1','contextRegistrationResponses':[" + REGISTRATION_RESPONSE + "]}";
		assertWritten(text, new NotifyContextAvailabilityRequest(json(text)).toJson(false));
		text = "{'responseCode':" + STATUS + "}";
		assertWritten(text, new NotifyContextAvailabilityResponse(json(text)).toJson());
	}

	@Test
	public void missingRequiredKeyThrowsJSONException() {
		// Each text drops keys that the full messages above carry, and the constructor is expected
		// to throw JSONException rather than fill in a default.
		assertThrows(JSONException.class, () -> new UpdateContextRequest(json(
				"{'contextElements':[{'id':'Room1','attributes':[{'name':'temperature'}]}],'updateAction':'APPEND'}")));
		assertThrows(JSONException.class, () -> new SubscribeContextRequest(json("{'entities':[" + ENTITY + "]}")));
		assertThrows(JSONException.class, () -> new QueryContextRequest(json("{'attributes':['temperature']}")));
		assertThrows(JSONException.class, () -> new RegisterContextRequest(json(
				"{'contextRegistrations':[{'attributes':[{'name':'temperature'}],'providingApplication':'p'}]}")));
		assertThrows(JSONException.class, () -> new NotifyContextResponse(json("{'responseCode':{'reasonPhrase':'OK'}}")));
	}

	@Test
	public void unknownUpdateActionOrConditionTypeThrowsIllegalArgument() {
		// append differs from APPEND only in case, so the test expects names to match exactly;
		// ONSOMETHING is no condition type at all.
		assertThrows(IllegalArgumentException.class, () -> new UpdateContextRequest(json(
				"{'contextElements':[" + ELEMENT + "],'updateAction':'append'}")));
		assertThrows(IllegalArgumentException.class, () -> new UpdateContextSubscriptionRequest(json(
				"{'subscriptionId':'s1','notifyConditions':[{'type':'ONSOMETHING'}]}")));
	}

	@Test
	public void errorFlagWritesOnlyItsPart() {
		// Both parts go into one text, so each toJson call has to leave the other part out.
		String error = "'errorCode':" + STATUS;
		String result = "'contextResponses':[" + ELEMENT_RESPONSE + "]";
		QueryContextResponse query = new QueryContextResponse(json("{" + error + "," + result + "}"));
		assertWritten("{" + error + "}", query.toJson(true));
		assertWritten("{" + result + "}", query.toJson(false));
		UpdateContextResponse update = new UpdateContextResponse(json("{" + error + "," + result + "}"));
		assertWritten("{" + error + "}", update.toJson(true));
		assertWritten("{" + result + "}", update.toJson(false));

		// Both subscribeResponse and subscribeError are set here, so the flag alone decides which
		// single key is written.
		SubscribeContextResponse subscribe = new SubscribeContextResponse(new SubscribeResponse("s1"));
		subscribe.subscribeError = new SubscribeError(new StatusCode(StatusCode.CODE_SUBSCRIPTIONIDNOTFOUND, "not found"));
		assertEquals(Collections.singleton("subscribeError"), subscribe.toJson(true).keySet());
		assertEquals(Collections.singleton("subscribeResponse"), subscribe.toJson(false).keySet());

		result = "'contextRegistrationResponses':[" + REGISTRATION_RESPONSE + "]";
		DiscoverContextAvailabilityResponse discover = new DiscoverContextAvailabilityResponse(json("{" + error + "," + result + "}"));
		assertWritten("{" + error + "}", discover.toJson(true));
		assertWritten("{" + result + "}", discover.toJson(false));
		// RegisterContextResponse writes registrationId with either flag, while duration appears
		// only on the result side and errorCode only on the error side.
		RegisterContextResponse register = new RegisterContextResponse(json("{" + error + ",'duration':'P1M','registrationId':'r1'}"));
		assertWritten("{" + error + ",'registrationId':'r1'}", register.toJson(true));
		assertWritten("{'duration':'P1M','registrationId':'r1'}", register.toJson(false));
	}
}
