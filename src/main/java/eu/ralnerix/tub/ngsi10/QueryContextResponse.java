/*
 * Represents a query result that carries either context element responses or an error status code.
 * Callers pick the success or the error constructor, then pass the matching flag to toJson.
 * toJson(true) writes only errorCode and toJson(false) writes only contextResponses. The JSON
 * constructor reads both keys independently, so a parsed object may hold both, either or neither.
 */
package eu.ralnerix.tub.ngsi10;

import eu.ralnerix.tub.ngsi.ContextElementResponse;
import eu.ralnerix.tub.ngsi.StatusCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryContextResponse {  
   
    public List<ContextElementResponse> contextElementResponseList;
    
    public StatusCode errorCode;
    
              
    /**
     * Leaves both fields null. toJson(false) then yields an empty contextResponses array, while
     * toJson(true) needs errorCode to be set first.
     */
    public QueryContextResponse ( ) { 
    }
    public QueryContextResponse ( StatusCode errorCode ) { 
        this.errorCode = errorCode;
    }
    
    public QueryContextResponse ( List<ContextElementResponse> contextElementResponseList ){
    	this.contextElementResponseList = contextElementResponseList;
    } 
    
    public QueryContextResponse (JSONObject jsonObject) throws JSONException
    {
        // Both keys are optional. The opt methods return null when a key is missing or holds
        // another JSON type, and the matching field then stays null.
        JSONArray jsonArrContextElementResponseList =  jsonObject.optJSONArray("contextResponses");
        JSONObject jObjErrorCode = jsonObject.optJSONObject("errorCode");
        
        if (jObjErrorCode != null ) {
        	this.errorCode = new StatusCode(jObjErrorCode);
        }
    	
        // An empty contextResponses array gives an empty list, so it stays distinct from an absent
        // key.
        if (jsonArrContextElementResponseList != null )
        {
            List<ContextElementResponse> contextElementResponseList = new ArrayList<ContextElementResponse>();
            for (int i = 0; i < jsonArrContextElementResponseList.length(); i++) {
                contextElementResponseList.add(  new ContextElementResponse(jsonArrContextElementResponseList.getJSONObject(i)) );
            }
            this.contextElementResponseList = contextElementResponseList;
        }
        else {
            	this.contextElementResponseList = null;
        }
    }
    
    
	/**
	 * The flag, not the fields, decides the output. For example, with errorCode set and a
	 * two-element list, true gives only an errorCode key and false gives only a two-element
	 * contextResponses array.
	 */
	public JSONObject toJson(boolean error)
    {  
            JSONObject jsonObject = new JSONObject(); 
            JSONArray jsonArrContextElementResponseList = new JSONArray();      
            try {
                if (error == true) {
                	// errorCode must be non-null here, since its toJson is called without a check.
                	jsonObject.put("errorCode", this.errorCode.toJson() );
                }
                
                else {
                    if (this.contextElementResponseList != null) {
                        for (ContextElementResponse contextElementResponse : this.contextElementResponseList) {
                                jsonArrContextElementResponseList.put( contextElementResponse.toJson() );		
                        }
                    }
                    // On the success path this key is always written, so a null list still
                    // produces an empty contextResponses array.
                    jsonObject.putOpt("contextResponses", jsonArrContextElementResponseList);
                }
            }
            catch (JSONException e) {
               e.printStackTrace();
               return null;
            }
            return jsonObject;	
    }
   
    
    public String toString() {
        return "QueryContextResponse ["+(contextElementResponseList != null ? "contextElementResponseList=" + contextElementResponseList + ", " : "") + (errorCode != null ? "errorCode=" + errorCode : "")+ "]";
    }

}
