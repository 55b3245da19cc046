/*
 * A process-wide singleton that holds a request queue, a handler, a diary provider and a
 * date-sorted list of dated region values. The list is first read from a private file when the
 * instance is built with a context. Each getDatedRegionValues call made while a network is active
 * starts a trends request. Its onComplete sorts the new list, hands it to the registered listener
 * and writes it back to the file. onDestroy shuts the queue down and drops the instance, so the
 * next getInstance builds a new one.
 */
package com.fendaro.session;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.fendaro.provider.DatedValues;
import com.fendaro.provider.GetTrendsDataRequest;
import com.fendaro.provider.RequestQueue;
import com.fendaro.provider.TagebuchProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession implements GetTrendsDataRequest.OnGetTrendsDataFinishedListener {

	private static final String TAG = "*** UserSession";
	/**
	 * Created lazily by whichever getInstance runs first; only that first call decides whether a
	 * context is there to load the cache.
	 */
	private static UserSession mInstance = null;

	public RequestQueue         mRequestQueue;
	public Handler              mUiHandler;
	
	/**
	 * Context of a started refresh, kept until onComplete so the result can be saved there, then
	 * cleared.
	 */
	private Context 			tmpCtx;
	
	private ArrayList<DatedValues> datedRegionValues;
	private OnDatedRegionValuesUpdatedListener datedRegionUpdatedListener;
	private final String        MYRADAR_FILE = "radar.txt";
	
	private TagebuchProvider    tagebuchProvider;


	public void setOnDatedValuesUpdatedListener(OnDatedRegionValuesUpdatedListener listener) {
		datedRegionUpdatedListener = listener;
	}

	
	private UserSession(Context ctx) {
		
		mRequestQueue       = new RequestQueue();
		// A Handler created without a looper argument binds to the calling thread's looper, so
		// this one posts to whatever thread first called getInstance.
		mUiHandler          = new Handler();
		
		loadDatedRegionValues(ctx);
		
		tagebuchProvider    = new TagebuchProvider(ctx);
	}
	
	public static UserSession getInstance() {
		if (mInstance == null) {
			// Built without a context: the cached list stays empty and the provider receives null.
			mInstance = new UserSession(null);
		}
		
		return mInstance;
	}
	
	public static UserSession getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new UserSession(ctx);
		}
		
		return mInstance;
	}
	
	public void onDestroy() {
		mRequestQueue.shutdown();
		// The old instance keeps no queue after this, so it must not be used for requests again.
		mRequestQueue = null;
		mInstance = null;
	}
	
	public ArrayList<DatedValues> getDatedRegionValues(Context ctx) {
		
		// The list held now is returned at once; a refreshed list replaces the field later in
		// onComplete and reaches callers only through the listener.
		if (shouldUpdateDatedRegionValues(ctx)) {
			tmpCtx = ctx;
			GetTrendsDataRequest request = new GetTrendsDataRequest();
			request.setOnTrendsDataFinshedListener(this);
			request.runRequest();
		}
		
		return datedRegionValues;
	}
	
	public TagebuchProvider getTagebuchProvider() { return tagebuchProvider; }
	
	
	private class DatedValuesComparator implements Comparator<DatedValues> {
		@Override
		public int compare(DatedValues o1, DatedValues o2) {
			
			return o1.date.compareTo(o2.date);
		}
	}
	
	
	public interface OnDatedRegionValuesUpdatedListener {
		void onUpdated(ArrayList<DatedValues> data);
	}
	

	@Override
	public void onComplete(ArrayList<DatedValues> data) {
		
		datedRegionValues = data;
		// Sorts the request's own list in place, by ascending date.
		Collections.sort(datedRegionValues, new DatedValuesComparator());
		
		if (datedRegionUpdatedListener != null) {
			datedRegionUpdatedListener.onUpdated(datedRegionValues);
		}
		
		// Of several requests running at once, only the first to complete saves; the later ones
		// find the context cleared.
		if (tmpCtx != null) {
			saveDatedRegionValues(tmpCtx);
		}
		tmpCtx = null;
	}
	
	
	private boolean shouldUpdateDatedRegionValues(Context ctx) {
		// The only condition is an active network, so every call made while online starts another
		// request.
		return isNetworkAvailable(ctx);
	}
	
	
	private void saveDatedRegionValues(Context ctx) {
		DataOutputStream dos = null;

		try {
			// MODE_PRIVATE replaces the whole file; each entry becomes one writeUTF record holding
			// a JSON object, which is the framing loadDatedRegionValues reads back.
			dos = new DataOutputStream(ctx.openFileOutput(MYRADAR_FILE, Context.MODE_PRIVATE));

			for (DatedValues dv : datedRegionValues) {
				dos.writeUTF(dv.toJson().toString());	
			}
			dos.close();
		}catch (IOException e) {
			Log.w(TAG, "failed to save my tagebuch data to file: " + e.getLocalizedMessage());
			if (dos != null) try { dos.close(); } catch (IOException ignored) { }
		}
	}


	private void loadDatedRegionValues(Context ctx) {
		datedRegionValues = new ArrayList<DatedValues>();

		DataInputStream dis = null;

		String jsonString = null;
		DatedValues v = null;
		JSONObject serializedJsonObject = null;

		try {
			// Without a context, as from getInstance(), there is no cache to read.
			if (ctx == null) {
				return;
			}
			dis = new DataInputStream(ctx.openFileInput(MYRADAR_FILE));
			
			// Reads records until the stream reports no bytes left; a missing file fails in
			// openFileInput and leaves the list empty.
			while (dis.available() > 0) {
				jsonString = dis.readUTF();
				try {
					serializedJsonObject =  new JSONObject(jsonString);
					v = DatedValues.fromJson(serializedJsonObject);
					if (v != null) {
						datedRegionValues.add(v);
					}
				}catch(JSONException e) {
					// A record that is not valid JSON is skipped, and reading goes on with the
					// next one.
					Log.w(TAG, "cannot de-serialize dated values to json");
				}
			}
			
			dis.close();
		}catch (IOException e) {
			Log.w(TAG, "failed to deserialize radar data");
			if (dis != null) try { dis.close(); } catch (IOException ignored) { }
		}
		
		// Runs even after a failed read, so any records read before the failure are kept in date
		// order.
		Collections.sort(datedRegionValues, new DatedValuesComparator());
	}	
	
	
	private boolean isNetworkAvailable(Context ctx) {
		         ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		         // Any active network counts; its connected state is not checked.
		         NetworkInfo activeNetwork = cm.getActiveNetworkInfo();         
		         if (activeNetwork != null) { // connected to the internet             
		            return true;
		         }        
		         
		         return false;    
		     } 	
	
}
