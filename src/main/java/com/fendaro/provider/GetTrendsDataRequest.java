package com.fendaro.provider;

import com.fendaro.session.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTrendsDataRequest extends GenericRequest {

	/* Interfaces */
	public interface OnGetTrendsDataFinishedListener {
		void onComplete( ArrayList<DatedValues> resultVal );
	}
	
	/* Constants */
	private static final String		TAG = "*** GetTrendsDataRequest";
	
	/* Members */
	OnGetTrendsDataFinishedListener	listener;
	
	/* Public methods */
	public void setOnTrendsDataFinshedListener( OnGetTrendsDataFinishedListener listener ) {
		this.listener = listener;
	}
	
	/* Constructors */
	public GetTrendsDataRequest() {
		
		// No service, method or params, so the GET goes to the bare base URL.
		super( TAG );
		initService( "", "", null );
	}
	
	@Override
	protected void onRunRequestFinished( int errorCode, String errorDescription ) throws JSONException {
		// Parsing happens on the request thread and the listener is called on the UI handler. The
		// listener is checked again inside the posted runnable because it may be cleared before
		// the post runs.
		// A body that is not JSON also comes with -1, but with its parser message.
		if ( errorCode == -1 && errorDescription == null ) {
			final ArrayList<DatedValues> result = parseTrendsData( mResponse );
			
			if ( listener != null ) {
				UserSession.getInstance().mUiHandler.post( new Runnable() {
					
					public void run() {
						if ( listener != null ) {
							listener.onComplete( result );
						}
					}
				} );
			}
		}	
	}
	
	/**
	 * Expects {"yyyy-MM-dd": {region: {"a": int, "i": number}}}. A key that does not parse as a
	 * date gets the current time. Any JSONException discards every entry and returns an empty
	 * list. Order follows the JSON object's key order.
	 */
	public static ArrayList<DatedValues> parseTrendsData( JSONObject response ) {
		
		ArrayList<DatedValues> resultVal;
		if ( response.length() > 0 ) {
			
			SimpleDateFormat	dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
			resultVal = new ArrayList<DatedValues>( response.length() );
			
			try {
				JSONArray dates = response.names();
				for ( int i = 0; i < dates.length(); i++ ) {
					DatedValues val = new DatedValues();
					try {
						val.date	= dateFormat.parse( dates.getString( i ) );
					} catch ( ParseException e ) {
						val.date	= new Date();
					}
					JSONObject regionsObj = response.getJSONObject( dates.getString( i ) );
					// An empty region object has no names and gives a date without values.
					JSONArray regionsArr = regionsObj.length() > 0 ? regionsObj.names() : new JSONArray();
					val.values = new ArrayList<Region>( regionsArr.length() );
					for ( int j = 0; j < regionsArr.length(); j++ ) {
						Region r	= new Region();
						r.name 		= regionsArr.getString( j );
						r.a_value 	= regionsObj.getJSONObject( r.name ).getInt( "a" );
						r.i_value	= ( float ) regionsObj.getJSONObject( r.name ).getDouble( "i" );
						
						val.values.add( r );
					}					
					resultVal.add( val );
				}
			} catch ( JSONException e ) {
				resultVal = new ArrayList<DatedValues>( 0 );
			}
			
		} else {
			resultVal = new ArrayList<DatedValues>( 0 );
		}
		return resultVal;
	}
}
