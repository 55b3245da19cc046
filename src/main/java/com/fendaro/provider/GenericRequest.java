/*
 * Runs one HTTP call on the session's request queue and passes the outcome to
 * onRunRequestFinished, which subclasses override. A subclass sets the service, method and
 * parameters with initService, or an address with initUrl, then calls runRequest. The queue later
 * calls run, which builds a GET, a multipart POST or a plain GET to a custom address, executes it
 * with the queue's shared HttpClient, and tries up to three times. processConnectionResponse
 * decodes gzip, parses the body into mResponse and calls the callback, where an errorCode of -1
 * with a null description means success. cancel sets a flag that is checked before and between
 * attempts.
 */
package com.fendaro.provider;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.fendaro.session.UserSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericRequest implements Runnable {

    // Constants
    protected static final String 	        	SERVICE_GET_IMAGE = "getimg";
    
    /**
     * Base address used instead of TORENT_URL when the request was built with isSSL set to true.
     */
    private static final String					TORENT_SSL_URL = "https://trends-api.example/";
    // The system property "fendaro.trends.url" points the requests at another trends server.
    private static final String					TORENT_URL = System.getProperty( "fendaro.trends.url", "http://trends-api.example/" );

    // Member variables
    private String								TAG;
	private HashMap<String, Object> 			mParams;
    private String 								mService;
    private String 								mMethod;
    private String								mCustomUrl;
    /**
     * Volatile because cancel and run can execute on different threads.
     */
    private volatile boolean						mIsCanceled;
    private UserSession 						mSession;
    private boolean								mForcePost;
    private boolean								mIsSequential;
    private boolean								mIsSSL;
    protected JSONObject						mResponse;

    /**
     * Every constructor takes the shared UserSession, whose request queue and HttpClient the
     * request uses. Only the three-argument form can turn on SSL, and the customUrl form sets the
     * address that initUrl can also set later.
     */
    public GenericRequest( String tag ) {
        TAG			= tag;
        mIsCanceled = false;
        mSession 	= UserSession.getInstance();
        mForcePost	= false;
        mIsSequential = false;
        mIsSSL		= false;
    }
    
    public GenericRequest( String tag, boolean forcePost ) {
        TAG			= tag;
        mIsCanceled = false;
        mSession 	= UserSession.getInstance();
        mForcePost	= forcePost;
        mIsSequential = false;
        mIsSSL		= false;
    }
    
    public GenericRequest( String tag, boolean forcePost, boolean isSSL ) {
        TAG			= tag;
        mIsCanceled = false;
        mSession 	= UserSession.getInstance();
        mForcePost	= forcePost;
        mIsSequential = false;
        mIsSSL		= isSSL;
    }
    
    public GenericRequest( String tag, String customUrl ) {
        TAG			= tag;
        mIsCanceled = false;
        mSession 	= UserSession.getInstance();
        mForcePost	= false;
        mIsSequential = false;
        mIsSSL		= false;
        mCustomUrl 	= customUrl;
    }
    

    /**
     * Must be called before run unless mCustomUrl is set, because run dereferences mService
     * otherwise. For GET the method is not part of the address; for POST it is appended to the
     * base, and for the image service it is the whole URL.
     */
    protected void initService( String service, String method, HashMap<String, Object> params ) {
        mService 				= service;
        mMethod 				= method;
        mParams 				= params;
    }
    
    protected void initUrl( String customUrl ) {
    	mCustomUrl 				= customUrl;
    }
    
    /**
     * Called with -1 and null on success, with the server's code and message on an error reply,
     * with -1 and the parser message when the body is not JSON, and with 0 and "Incorrect query"
     * after an exception in an attempt. The default does nothing.
     */
    protected void onRunRequestFinished( int errorCode, String errorDescription ) throws JSONException { }

    /**
     * Removes the request from the queue and sets the flag, so a run already in progress sends no
     * further attempt, though an attempt already executing still completes.
     */
    public void cancel() {
        mSession.mRequestQueue.cancelRequest( this );
        mIsCanceled 			= true;
    }

    public void runRequest() {
        mSession.mRequestQueue.runRequest( this );
    }
    
    public void runRequest( long delay ) {
        mSession.mRequestQueue.runRequest( this, delay );
    }

    public boolean isSequential() {
        return mIsSequential;
    }

    @Override
    public void run() {
        if ( !mIsCanceled ) {
			HttpUriRequest httpRequest;
            // Each pass either returns (when canceled, or when a response body was handled) or
            // falls through to retry. An exception reports (0, "Incorrect query") and tries again,
            // so an override can receive that call up to three times, while a response without a
            // body retries with no callback at all.
            for ( int i = 0; i < 3; i++ ) {
                try {
                	// A custom address is fetched as is and, unlike the other branches, gets no
                	// gzip header.
                	if ( mCustomUrl != null ) {
                		httpRequest = new HttpGet( mCustomUrl );
                	} else {
	                	if ( mService.equals( SERVICE_GET_IMAGE ) ) {
							httpRequest = new HttpGet( mMethod );
	                	} else {
	                		String urlBase = "";
	                		if ( mIsSSL ) 
	                			urlBase = TORENT_SSL_URL;
	                		else
	                			urlBase = TORENT_URL;
	                			
	                		if ( !mForcePost ) {
	                			// Example: params {q: "x"} give the base followed by ?q=x.
	                			Uri uri = getURIForGetRequest( );
	                			httpRequest = new HttpGet( urlBase + uri.toString() );
	                		} else {
	                			HttpPost postRequest = new HttpPost( urlBase + mMethod );
	                			writeBodyForPostRequest( postRequest );
	                			httpRequest = postRequest;
	                		}
	                	}
	
	                    httpRequest.addHeader( "Accept-Encoding", "gzip" );
                	}
                    
                    Log.d( TAG, "Opening url with: " + httpRequest.getURI().toASCIIString() );

                    HttpClient httpClient 	= mSession.mRequestQueue.mHttpClient;
                    // Checking the flag first means the request is never executed once canceled.
                    if ( mIsCanceled || processConnectionResponse( httpClient, httpRequest ) ) {
                        return;
                    }
                } catch( Exception e ) {
                    Log.e( TAG, "Exception while attempting to run request: " + e.getMessage() );
                    try {
                        onRunRequestFinished( 0, "Incorrect query" );
                    } catch ( JSONException e1 ) { }
                }
            }
        }
    }

    /**
     * Strings and Integers each become one query parameter, an ArrayList becomes a repeated key[]
     * parameter per element, and any other value type is left out. Parameter order follows the
     * HashMap's iteration order, which is not fixed.
     */
    private Uri getURIForGetRequest() {
        Uri.Builder builder 	= new Uri.Builder();
        if ( mParams != null ) {
            for ( Map.Entry<String, Object> entry : mParams.entrySet() ) {
                final String 	key = entry.getKey();
                final Object 	value = entry.getValue();
                if ( value instanceof String ) {
                    builder.appendQueryParameter( key, (String)value );
                } else if ( value instanceof Integer ) {
                    builder.appendQueryParameter( key, String.valueOf( value ) );
                } else if ( value instanceof ArrayList<?> ) {
                    ArrayList<String> array 		= (ArrayList<String>) value;
                    int length 						= array.size();
                    for ( int i = 0; i < length; i++ ) {
                        builder.appendQueryParameter( key + "[]", array.get(i) );
                    }
                }
            }
        }
        return builder.build();
    }

    @SuppressWarnings( "unused" )
	private void writeFormForPostRequest( HttpPost postRequest ) throws UnsupportedEncodingException {
        if ( mParams != null ) {
            final List<NameValuePair> params 	= new ArrayList<NameValuePair>( mParams.size() );
            final Set<Map.Entry<String, Object>> set= mParams.entrySet();
            for ( final Map.Entry<String, Object> e : set ) {
                params.add( new BasicNameValuePair( e.getKey(), (String)e.getValue() ) );
            }
            final UrlEncodedFormEntity entity 	= new UrlEncodedFormEntity( params );
            postRequest.setEntity( entity );
        }
    }

    /**
     * Builds a multipart body with one part per value: Strings in UTF-8, Integers through
     * StringBody's default charset, and LinkedHashMap entries as key[entryKey] in insertion order.
     * An empty parameter map still sets an empty multipart entity, while a null mParams sets none.
     */
    @SuppressWarnings("unchecked")
    private void writeBodyForPostRequest( HttpPost postRequest ) throws UnsupportedEncodingException {
        if ( mParams != null ) {
            final MultipartEntity reqEntity 	= new MultipartEntity();
            for ( Map.Entry<String, Object> entry : mParams.entrySet() ) {
                final String 	key 			= entry.getKey();
                final Object 	value 			= entry.getValue();
                if ( value instanceof String ) {
                    reqEntity.addPart( key, new StringBody ( (String)value, Charset.forName( "UTF-8" ) ) );
                } else if ( value instanceof Integer ) {
                    reqEntity.addPart( key, new StringBody ( String.valueOf( value ) ) );
				} else if ( value instanceof ArrayList<?> ) {
                    ArrayList<Object> someArray = (ArrayList<Object>)value;
					// The first element decides how the whole list is read, and an empty list adds
					// no part. Pair elements append their first value to the key, so key "f" with
					// ("[x]", "1") gives part "f[x]"; String elements repeat as key[].
					if ( someArray.size() > 0 ) {
						if ( someArray.get(0) instanceof Pair<?, ?> ) {
							ArrayList< Pair<String, String> > complexArray = (ArrayList<Pair<String, String>>)value;
							int length 			= complexArray.size();
							for ( int i = 0; i < length; i++ ) {
								reqEntity.addPart( key + complexArray.get(i).first, new StringBody( complexArray.get(i).second, Charset.forName( "UTF-8" ) ) );
							}
						} else if ( someArray.get(0) instanceof String ) {
							ArrayList<String> array 		= (ArrayList<String>)value;
							int length 			= array.size();
							for ( int i = 0; i < length; i++ ) {
								reqEntity.addPart( key + "[]", new StringBody( array.get(i), Charset.forName( "UTF-8" ) ) );
							}
						}
					}
                } else if ( value instanceof LinkedHashMap<?, ?> ) {
					Set<Map.Entry<String, String>> entrySet = ((LinkedHashMap<String, String>)value).entrySet();
					for ( Map.Entry<String, String> e : entrySet ) { 
						reqEntity.addPart( key + 
											"[" + e.getKey() + "]", 
										new StringBody ( e.getValue(), Charset.forName( "UTF-8" ) ) );
					}
                } else if ( value instanceof Bitmap ) {
                } else if ( value instanceof InputStream ) {
                }
            }
            postRequest.setEntity( reqEntity );
        }
    }

    /**
     * Returns true whenever the response had a body, which ends the retry loop in run whatever the
     * outcome; it returns false only when there was no entity.
     */
    private boolean processConnectionResponse( HttpClient httpClient, HttpUriRequest httpRequest ) throws IOException, JSONException {
		HttpResponse 	response 	= httpClient.execute( httpRequest );
        Log.i( TAG, "HTTP response status: " + response.getStatusLine() );
			
        HttpEntity		entity 		= response.getEntity();
        boolean 		finished 	= false;
        if ( entity != null ) {
        	String errorDescription 	= null;
        	InputStream inputStream 	= entity.getContent();
            Header contentEncoding 		= response.getFirstHeader( "Content-Encoding" );
            // Decoding depends only on the server's Content-Encoding header, not on whether gzip
            // was requested.
            if ( contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase( "gzip" ) ) {
                inputStream 			= new GZIPInputStream( inputStream );
            }
            
            // Image responses are not parsed. The open stream goes into mResponse under getimg, so
            // the callback must read it before consumeContent is called after the callback
            // returns.
            if ( mService != null && mService.equals( SERVICE_GET_IMAGE ) ) {
            	mResponse 				= new JSONObject();
            	mResponse.put( "getimg", inputStream );
            }  else {
	            try {
                    // A parse failure continues with errorDescription set, which selects the final
                    // branch below.
                    mResponse = new JSONObject( convertInputStreamToString( inputStream ) );
	            } catch ( JSONException e ) {
	                Log.e( TAG, "Error during parsing JSON response: " + e.getLocalizedMessage() );
	            	errorDescription 	= e.getLocalizedMessage();
	            }
            }
	            
            if ( errorDescription == null ) {
                // Any error key, whatever its value, counts as a failure.
                final boolean resultOk 	= !mResponse.has( "error" );
                if ( resultOk ) {
					// A callback that fails to read the answer does not make the request fail or
					// send it again.
					try {
						onRunRequestFinished( -1, null );
					} catch ( JSONException e ) {
						Log.e( TAG, "Error while handling the response: " + e.getLocalizedMessage() );
					}
					entity.consumeContent();
					finished = true;
                } else {
					int errorCode 		= 0;
                    try {
                        if ( mResponse.has( "error" ) ) {
                            Object o = mResponse.get( "error" );
                            // An error object supplies error_code and error_msg; any other error
                            // value reports error_description with code 0. If those keys are
                            // missing, the finally block still reports whatever was read so far.
                            if ( o instanceof JSONObject ) {
                                errorDescription = mResponse.getJSONObject( "error" ).getString( "error_msg" );
                                errorCode = mResponse.getJSONObject( "error" ).getInt( "error_code" );
                            } else {
                                errorDescription = mResponse.getString( "error_description" );
                                errorCode = 0;
                            }
                        }
                        Log.d( TAG, "Error response from server: " + errorCode + " : " + errorDescription );
                    } catch ( JSONException e ) {
                        Log.d( TAG, "Error during parsing JSON response: " + e.getLocalizedMessage() );
                    } finally {
                        onRunRequestFinished( errorCode, errorDescription );
                        entity.consumeContent();
                        finished = true;
                    }
                }
            } else {
				onRunRequestFinished( -1, errorDescription );
				entity.consumeContent();
				finished = true;
			}
        }
        return finished;
    }

    /**
     * Reads the stream as UTF-8 line by line and then closes it. Every line, including the last,
     * ends in \n, so "ab\r\ncd" becomes "ab\ncd\n". Null input gives null.
     */
    public static String convertInputStreamToString( InputStream inputStream ) throws IOException {
        String result 			= null;
        if ( inputStream != null ) {
            StringBuilder sb	= new StringBuilder();
            try {
                BufferedReader reader 	= new BufferedReader( new InputStreamReader( inputStream, "UTF-8" ) );
                String line;
                while ( ( line = reader.readLine() ) != null ) {
                    sb.append( line ).append( "\n" );
                }		
            } finally {
                inputStream.close();
            }
            result = sb.toString();
        }
        return result;
    }

}
