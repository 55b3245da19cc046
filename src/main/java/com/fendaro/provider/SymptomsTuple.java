/*
 * Holds five integer symptom values and converts them to and from a JSONObject with one key per
 * field, so an entry can be stored as JSON text and read back.
 */
package com.fendaro.provider;

import org.json.JSONException;
import org.json.JSONObject;

public class SymptomsTuple {
	public int halsschmerzen, schnupfen, kopfschmerzen, gliederschmerzen, husten;
	
	public SymptomsTuple() {}
	
	public SymptomsTuple(int h, int s, int k, int g, int hu) {
		halsschmerzen = h;
		schnupfen = s;
		kopfschmerzen = k;
		gliederschmerzen = g;
		husten = hu;
	}
	
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("halsschmerzen", halsschmerzen);
			jsonObject.put("schnupfen", schnupfen);
			jsonObject.put("kopfschmerzen", kopfschmerzen);
			jsonObject.put("gliederschmerzen", gliederschmerzen);
			jsonObject.put("husten", husten);
		} catch (JSONException e) {}
		
		return jsonObject;
	}
	
	public static SymptomsTuple fromJson(JSONObject jsonObject) {
		SymptomsTuple tuple = new SymptomsTuple();
		
		// optInt turns a missing or non-numeric key into 0, so a partial object still yields a
		// full tuple, e.g. {"husten":2} gives husten 2 and zero for the other four.
		tuple.halsschmerzen = jsonObject.optInt("halsschmerzen", 0);
		tuple.schnupfen = jsonObject.optInt("schnupfen", 0);
		tuple.kopfschmerzen = jsonObject.optInt("kopfschmerzen", 0);
		tuple.gliederschmerzen = jsonObject.optInt("gliederschmerzen", 0);
		tuple.husten = jsonObject.optInt("husten", 0);
		
		return tuple;
	}
}
