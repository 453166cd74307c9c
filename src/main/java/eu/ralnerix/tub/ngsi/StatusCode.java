package eu.ralnerix.tub.ngsi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status of an operation. code may hold any int, and the constants below are not checked on read
 * or write.
 */
public class StatusCode {
	/**
	 * Request fulfilled.
	 */
	public static final int CODE_OK = 200;
	
	/**
	 * Errors in request message.
	 */
	public static final int CODE_BADREQUEST = 400;
	
	public static final int CODE_FORBIDDEN = 403;
	
	/**
	 * Entity Id not found.
	 */
	public static final int CODE_CONTEXTELEMENTNOTFOUND = 404;
	
	/**
	 * Subscription identifier not found.
	 */
	public static final int CODE_SUBSCRIPTIONIDNOTFOUND = 470;
	
	public static final int CODE_MISSINGPARAMETER = 471;
	
	public static final int CODE_INVALIDPARAMETER = 472;
	
	public static final int CODE_ERRORINMETADATA = 473;
	
	/**
	 * Query contains "." or "*" or "!" which is not yet supported by the receiver.
	 * Typically occurs as part of the simple query interaction pattern of this API.
	 */
	public static final int CODE_REGULAREXPRESSIONFORENTITYNOTALLOWED = 480;
	
	/**
	 * Query contains "." or "*" or "!" but type has not been specified.
	 * Typically occurs as part of the simple query interaction pattern of this API.
	 */
	public static final int CODE_ENTITYTYPEREQUIRED = 481;

	/**
	 * Entity type contains restrictions on attribute names, but no attribute names have been provided.
	 * Typically occurs as part of the simple query interaction pattern of this API.
	 */
	public static final int CODE_ATTRIBUTELISTREQUIRED = 482;

	/**
	 * Generic error message when a receiver encounters any internal error it does not know how to handle.
	 */
	public static final int CODE_RECEIVERINTERNALERROR = 500;
	
	public int code;
	
	public String reasonPhrase;
	
	public String details;
	
	public StatusCode(int code, String reasonPhrase) {
		this.code = code;
		this.reasonPhrase = reasonPhrase;
	}
	
	/**
	 * code and reasonPhrase are required and details is optional. getInt throws JSONException if
	 * code is absent or not numeric.
	 */
	public StatusCode(JSONObject json) throws JSONException {
		this.code = json.getInt("code");
		this.reasonPhrase = json.getString("reasonPhrase");
		this.details = json.optString("details", null);
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		try {
			// code is a primitive, so it is always written. A null reasonPhrase drops its key,
			// even though reading requires that key.
			json.put("code", this.code);
			json.put("reasonPhrase", this.reasonPhrase);
			json.putOpt("details", this.details);
			
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("StatusCode [code=").append(code).append(", ");
		
		if (reasonPhrase != null) {
			builder.append("reasonPhrase=").append(reasonPhrase).append(", ");
		}
		
		if (details != null) {
			builder.append("details=").append(details);
		}
		
		builder.append("]");
		
		return builder.toString();
	}
}
