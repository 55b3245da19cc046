/*
 * Keeps diary entries in memory in a map keyed by Date, loads them from a private app file when
 * constructed with a context, and rewrites the whole file after each change. The file is a run of
 * writeUTF records, each a JSON object with a single key (epoch milliseconds as text) mapping to a
 * TagebuchTuple's JSON. setTagebuchTupleWithDate merges or inserts, re-sorts the map by date and
 * then saves, so the getAll methods return entries in ascending date order. A null context gives
 * an empty map with nothing loaded.
 */
package com.fendaro.provider;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TagebuchProvider {
	private LinkedHashMap <Date, TagebuchTuple> tagebuchData;
	private static final String TAG = "*** TagebuchProvider";
	private final String MYTAGEBUCH_FILE = "tagebuch.txt";
	
	public TagebuchProvider(Context ctx) {
		if (ctx != null) {
			deserializeData(ctx);
		}
		else {
			tagebuchData = new LinkedHashMap<Date, TagebuchTuple>();
		}
	}
	
	/**
	 * Date equality compares milliseconds, so day must match the stored key exactly, not just fall
	 * on the same calendar day.
	 */
	public TagebuchTuple getTagebuchByDate(Date day) {
		return tagebuchData.get(day);
	}
	
	/**
	 * Builds a new map in the stored date order whose values are the fieber strings.
	 */
	public LinkedHashMap<Date, String> getAllTemperatures() {
		LinkedHashMap<Date, String> temperatureMap = new LinkedHashMap<Date, String>(tagebuchData.size());
		
		for (Map.Entry<Date, TagebuchTuple> oneEntry : tagebuchData.entrySet()) {
			temperatureMap.put(oneEntry.getKey(), oneEntry.getValue().fieber);
		}
		
		return temperatureMap;
	}
	
	public LinkedHashMap<Date, SymptomsTuple> getAllSymptoms() {
		LinkedHashMap<Date, SymptomsTuple> symptomsMap = new LinkedHashMap<Date, SymptomsTuple>(tagebuchData.size());

		for (Map.Entry<Date, TagebuchTuple> oneEntry : tagebuchData.entrySet()) {
			// The values are the stored SymptomsTuple objects themselves, so changing one changes
			// the diary data in memory.
			symptomsMap.put(oneEntry.getKey(), oneEntry.getValue().symptomsTuple);
		}
		
		return symptomsMap;
	}
	
	public void setTagebuchTupleWithDate(Context ctx, Date date, TagebuchTuple tt) {
		if (tt != null) {
			TagebuchTuple foundTT = tagebuchData.get(date);
			
			if (foundTT != null) {
				//only update fields, don't replace the whole object
				foundTT.fieber = tt.fieber;
				// Updating fields in place keeps the existing object, so anyone holding it sees
				// the new values.
				foundTT.symptomsTuple = tt.symptomsTuple;
				foundTT.notizen = tt.notizen;
			}
			else {
				//store whole tuple
				tagebuchData.put(date, tt);
			}
			
			// Needed because LinkedHashMap keeps insertion order; without it a newly added earlier
			// date would sit after later ones.
			sortHashMap();
			serializeData(ctx);
		}
	}
	
	private void serializeData(Context ctx) {
		DataOutputStream dos = null;
		try {
			// MODE_PRIVATE replaces any previous file content, which is why every entry is
			// rewritten on each save.
			dos = new DataOutputStream(ctx.openFileOutput(MYTAGEBUCH_FILE, Context.MODE_PRIVATE));
			
			JSONObject serializedJsonObject;
			try {
				for (Map.Entry<Date, TagebuchTuple> oneEntry : tagebuchData.entrySet()) {
					serializedJsonObject = new JSONObject();
					// A key at 1000 ms is written as "1000", which deserializeData parses back
					// with Long.valueOf.
					serializedJsonObject.put(Long.valueOf(oneEntry.getKey().getTime()).toString(), oneEntry.getValue().toJson());
					// writeUTF prefixes a two-byte length, so a record over 65535 encoded bytes
					// throws an IOException and the save stops there.
					dos.writeUTF(serializedJsonObject.toString());
				}
			} catch (JSONException e) {
				Log.w(TAG, "failed to serialize all tagebuch data to json");
			}
			
			// Closing flushes the buffered records to the file.
			dos.close();
		} catch (IOException e) {
			Log.w(TAG, "failed to save my tagebuch data to file: " + e.getLocalizedMessage());
			if (dos != null) try { dos.close(); } catch (IOException ignored) { }
		}
	}
	
	private void deserializeData(Context ctx) {
		// The map is reset first, so a missing file, which makes openFileInput throw, leaves an
		// empty map.
		tagebuchData = new LinkedHashMap<Date, TagebuchTuple>();
		
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(ctx.openFileInput(MYTAGEBUCH_FILE));
			
			String oneJsonString;
			// available() serves as the end-of-data test for the run of records.
			while(dis.available() > 0) {
				oneJsonString = dis.readUTF();
				
				try {
					JSONObject serializedJsonObject = new JSONObject(oneJsonString);
					// Each record holds exactly one key, the timestamp, so the first name is
					// taken.
					String head = serializedJsonObject.names().getString(0);
					
					// A record that fails to parse is logged and skipped, and reading continues
					// with the next one.
					tagebuchData.put(new Date(Long.valueOf(head).longValue()), TagebuchTuple.fromJson(serializedJsonObject.getJSONObject(head)));
				} catch (JSONException e) {
					Log.w(TAG, "cannot de-serialize tuple to json");
				}
			}
			
			dis.close();
		} catch (IOException e) {
			Log.w(TAG, "failed to deserialize tagebuch data");
			if (dis != null) try { dis.close(); } catch (IOException ignored) { }
		}
	}
	
	private void sortHashMap() {
		if ((tagebuchData == null) || (tagebuchData.size() < 2)) {
			return;
		}
		
		//Transferring the data from the hashmap to a list
	    List<Map.Entry<Date, TagebuchTuple>> entries = 
	        new ArrayList<Map.Entry<Date, TagebuchTuple>>(tagebuchData.entrySet());

	    //Sorting the data
	    Collections.sort(entries, new Comparator<Map.Entry<Date, TagebuchTuple>>() {
	    	public int compare(Map.Entry<Date, TagebuchTuple> a, Map.Entry<Date, TagebuchTuple> b) {
	            // Orders by milliseconds, earliest first.
	            return a.getKey().compareTo(b.getKey());
	        }
	    });
	    
	    // Storing the sorted list back into a LinkedHashMap
	    LinkedHashMap<Date, TagebuchTuple> sortedMap = new LinkedHashMap<Date, TagebuchTuple>();
	    for (Map.Entry<Date, TagebuchTuple> entry : entries) {
	        sortedMap.put(entry.getKey(), entry.getValue());
	    }
	    
	    // The field now points at the sorted copy.
	    tagebuchData = sortedMap;
	}
}
