/*
 * Holds a context update request, which is a list of context elements plus an update action, and
 * converts it to and from org.json objects. The JSON constructor reads the "contextElements" array
 * and the "updateAction" string and hands each array entry to ContextElement. toJson writes the
 * same two keys back from the fields, so either constructor yields an object that serialises to
 * the same shape.
 */
package eu.ralnerix.tub.ngsi10;

import eu.ralnerix.tub.ngsi.ContextElement;
import eu.ralnerix.tub.ngsi.UpdateActionType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContextRequest{

	public List<ContextElement> contextElementList;
	public UpdateActionType updateAction;
	
	public UpdateContextRequest(List<ContextElement> contextElements, UpdateActionType type){
		this.contextElementList = contextElements;
		this.updateAction = type;
	}
	
	public UpdateContextRequest(JSONObject obj) throws JSONException{
		
		JSONArray array = obj.getJSONArray("contextElements");
		List<ContextElement> cList = new ArrayList<ContextElement>();
		for(int i=0;i<array.length();i++)
			cList.add(new ContextElement(array.getJSONObject(i)));
		this.contextElementList = cList;
		
		// valueOf needs the exact enum constant name. Any other string, including one in different
		// case, throws IllegalArgumentException rather than JSONException.
		this.updateAction = UpdateActionType.valueOf(obj.getString("updateAction"));
		
	}
	
	public JSONObject toJson(){
		
		JSONObject main = new JSONObject();
		JSONArray array = new JSONArray();
		
		try {
			for(ContextElement c : this.contextElementList)
				array.put(c.toJson());
			main.put("contextElements", array);
			main.put("updateAction", this.updateAction.toString());
			
			return main;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	
	}

	@Override
	public String toString() {
		return "UpdateContextRequest ["
				+ (contextElementList != null ? "contextElementList="
						+ contextElementList + ", " : "")
				+ (updateAction != null ? "updateAction=" + updateAction : "")
				+ "]";
	}

	
	
	
	
}
