/*
 * One day's diary entry (temperature text, symptoms and notes), with a JSON round trip that
 * TagebuchProvider uses to save and load entries.
 */
package com.fendaro.provider;

import org.json.JSONException;
import org.json.JSONObject;

public class TagebuchTuple {
	
	public String fieber;				//save single temperature (only one per day allowed)
	public SymptomsTuple symptomsTuple;	//set of symptoms for one day
	public String notizen;				//save some notes
	
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("fieber", fieber);
			// symptomsTuple must be set here; a null throws NullPointerException, which the
			// JSONException catch does not handle.
			jsonObject.put("symptomsTuple", symptomsTuple.toJson());
			jsonObject.put("notizen", notizen);
		} catch (JSONException e) {}
		
		return jsonObject;
	}
	
	public static TagebuchTuple fromJson(JSONObject jsonObject) {
		TagebuchTuple tuple = new TagebuchTuple();

		try {
			// Missing text keys become empty strings and a missing symptoms object becomes an
			// all-zero SymptomsTuple; if a getJSONObject call throws, fields not yet set stay
			// null.
			tuple.fieber = jsonObject.optString("fieber", "");
			if (jsonObject.has("symptomsTuple")) {
				tuple.symptomsTuple = SymptomsTuple.fromJson(jsonObject.getJSONObject("symptomsTuple"));
			}
			else {
				tuple.symptomsTuple = new SymptomsTuple();
			}
			tuple.notizen = jsonObject.optString("notizen", "");
		} catch (JSONException e) {}
		
		return tuple;
	}
}
