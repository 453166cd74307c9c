/*
 * Carries a notification: a subscription id, an originator and a list of context element
 * responses. It is built either from the two ids, leaving the list null, or from JSON. toJson
 * writes the keys contextResponses, subscriptionId and originator, with each list element
 * converted by ContextElementResponse itself.
 */
package eu.ralnerix.tub.ngsi10;

import eu.ralnerix.tub.ngsi.ContextElementResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyContextRequest {  
   
    public String subscriptionId;
    
    public String originator;
    
    public List<ContextElementResponse> contextElementResponseList;
    
    
    /**
     * The list stays null here, so toJson omits contextResponses unless the caller assigns a list
     * first.
     */
    public NotifyContextRequest (String subscriptionId, String originator) {
        this.subscriptionId = subscriptionId;
        this.originator = originator;
    }
    
    
    
    public NotifyContextRequest ( JSONObject jsonObject ) throws JSONException
    {    
        // contextResponses is optional. When it is absent or not an array the list stays null,
        // while an empty array gives an empty list. Every element must be an object, or
        // getJSONObject raises JSONException.
        JSONArray jsonArrContextElementResponseList = jsonObject.optJSONArray("contextResponses");
        if (jsonArrContextElementResponseList != null ) {
            List<ContextElementResponse> contextElementResponseList = new ArrayList<ContextElementResponse>();
            for (int i = 0; i < jsonArrContextElementResponseList.length(); i++) {
                contextElementResponseList.add(  new ContextElementResponse(jsonArrContextElementResponseList.getJSONObject(i)) );
            }
            this.contextElementResponseList = contextElementResponseList;
        }
        
        // Both ids are required, so getString raises JSONException when either key is missing.
        this.subscriptionId = jsonObject.getString("subscriptionId");
        this.originator = jsonObject.getString("originator");
    }
    
    
    public JSONObject toJson() 
    {  
        JSONObject jsonObject = new JSONObject(); 
        JSONArray jsonArrContextElementResponseList = new JSONArray();      
        try {       	
                // A null list writes no contextResponses key, while an empty list writes an empty
                // array.
                if (this.contextElementResponseList != null) {
                    for (ContextElementResponse contextElementResponse : this.contextElementResponseList) {
                        jsonArrContextElementResponseList.put( contextElementResponse.toJson() );		
                    }
                    jsonObject.putOpt("contextResponses", jsonArrContextElementResponseList);	
                }
               // put drops the key when its value is null, so an unset id leaves its key out of
               // the output.
               jsonObject.put("subscriptionId", this.subscriptionId);  
               jsonObject.put("originator", this.originator);  
        }
        catch (JSONException e) {
                e.printStackTrace();
                // Null is returned only on JSONException, after the stack trace is printed, so
                // callers must check for it.
                return null;
        }
        return jsonObject;	
    }
           
    
    public String toString() {
        return "NotifyContextRequest ["+(subscriptionId != null ? "subscriptionId=" + subscriptionId + ", " : "") + (originator != null ? "originator=" + originator + ", " : "") + (contextElementResponseList != null ? "contextElementResponseList=" + contextElementResponseList : "")+ "]";
    }
    
}
