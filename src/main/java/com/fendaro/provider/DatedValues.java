/*
 * Holds the region values recorded for one date and converts them to and from JSON. The date is
 * stored as a string of epoch milliseconds, and each region is converted by Region.
 */
package com.fendaro.provider;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatedValues {
	
	public Date						date;
	public ArrayList<Region>		values;
	
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The date is written as a decimal string, which fromJson reads back with
			// Long.valueOf.
			jsonObject.put("date", Long.valueOf( date.getTime() ).toString() );
			JSONArray jsonArray = new JSONArray();
			for( Region r : values ) {
				 jsonArray.put( r.toJson() );
			}
			jsonObject.put("values", jsonArray );
		} catch ( JSONException e ) { }
     
		return jsonObject;
	}
	
	public static DatedValues fromJson( JSONObject jsonObject ) {
		DatedValues datedValues = new DatedValues();
		JSONArray	jsonArray;
		try {
			Long time = Long.valueOf( jsonObject.getString("date") );
			datedValues.date = new Date( time );
			jsonArray = jsonObject.getJSONArray("values");
			
			datedValues.values = new ArrayList<Region>( jsonArray.length() );
			for( int i = 0; i < jsonArray.length(); i++ ) {
				 datedValues.values.add( Region.fromJson( ( JSONObject ) jsonArray.get( i ) ) );
			}
		} catch ( JSONException e ) {
			// A missing or mistyped key makes the whole result null rather than partly filled, so
			// callers must check for null.
			datedValues = null;
		}
		return datedValues;
	}
}
