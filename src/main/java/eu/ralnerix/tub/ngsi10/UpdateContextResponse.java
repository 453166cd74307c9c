/*
 * Models the answer to a context update as either an error status or a list of per-element context
 * responses, read from and written to org.json objects. Parsing treats both keys as optional,
 * fills whichever is present and leaves the other field null. Serialising takes a flag from the
 * caller that picks which of the two keys is written, so the fields alone don't decide the output.
 */
package eu.ralnerix.tub.ngsi10;

import eu.ralnerix.tub.ngsi.ContextElementResponse;
import eu.ralnerix.tub.ngsi.StatusCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContextResponse {

	public StatusCode errorCode;
	public List<ContextElementResponse> contextResponseList;
	
	public UpdateContextResponse(JSONObject obj) throws JSONException {

		JSONArray array = obj.optJSONArray("contextResponses");
		JSONObject error = obj.optJSONObject("errorCode");
		
		if(error!=null)
			this.errorCode = new StatusCode(error);
			
		if(array!=null){
			List<ContextElementResponse> cList = new ArrayList<ContextElementResponse>();
			for(int i=0;i<array.length();i++)
				cList.add(new ContextElementResponse(array.getJSONObject(i)));
			this.contextResponseList = cList;
		}
	
	}
	
	public UpdateContextResponse(){
		
	}
	
	public UpdateContextResponse(StatusCode error){
		this.errorCode = error;
	}
	
	public UpdateContextResponse(List<ContextElementResponse> cList){
		this.contextResponseList = cList;
	}
	
	/**
	 * With error false, an empty "contextResponses" array is still written when the list is null,
	 * because the array is built before the null check and putOpt gets a non-null value.
	 */
	public JSONObject toJson(boolean error){
		
		JSONObject main = new JSONObject();
		JSONArray array = new JSONArray();
		
		try {
			if(contextResponseList!=null)
				for(ContextElementResponse c : this.contextResponseList)
					array.put(c.toJson());
			
			if(error)
				main.put("errorCode", this.errorCode.toJson());
			else main.putOpt("contextResponses", array);
			
			return main;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
		
	}

	@Override
	public String toString() {
		return "UpdateContextResponse ["
				+ (errorCode != null ? "errorCode=" + errorCode + ", " : "")
				+ (contextResponseList != null ? "contextResponseList="
						+ contextResponseList : "") + "]";
	}
	
	
	
}
