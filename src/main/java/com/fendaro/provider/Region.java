/*
 * Holds one region's name with an integer value and a float value, and maps it to and from a JSON
 * object.
 */
package com.fendaro.provider;

import org.json.JSONException;
import org.json.JSONObject;

public class Region {
	
	public String					name;
	public int						a_value;
	public float					i_value;
	
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put( "name", 	name );
			jsonObject.put( "a_value",	a_value );
			jsonObject.put( "i_value",	i_value );
		} catch ( JSONException e ) { }
     
		return jsonObject;
	}
	
	/**
	 * Reads the keys that toJson writes, falling back to an empty name and zeros when a key is
	 * absent instead of failing.
	 */
	public static Region fromJson( JSONObject jsonObject ) {
		Region r = new Region();
		r.name 		= jsonObject.optString( "name", "" );
		r.a_value 	= jsonObject.optInt( "a_value", 0 );
		r.i_value	= ( float ) jsonObject.optDouble( "i_value", 0 );
		
		return r;
	}
}
