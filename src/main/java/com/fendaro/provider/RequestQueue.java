/*
 * Builds one shared Apache HttpClient over a thread-safe connection pool plus two background
 * handler threads, and spreads submitted requests over the two threads in turn. Each runRequest
 * call posts to the thread picked by mNextId and then flips that index, so consecutive calls
 * alternate between threads. Sequential requests join the end of a thread's queue, possibly after
 * a delay, while the others jump to its front. cancelRequest clears a request from both queues
 * because the chosen thread is not recorded. shutdown stops both threads and then the connection
 * manager, so it comes last.
 */
package com.fendaro.provider;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class RequestQueue {
	private static final String TAG = "*** RequestQueue";
	
	private HandlerThread mExecutor1;
	private HandlerThread mExecutor2;
	private Handler mRequestsHandler1;
	private Handler mRequestsHandler2;
	/**
	 * Public so code outside the class can reach the one pooled client.
	 */
	public HttpClient mHttpClient;
	/**
	 * Index of the thread that gets the next request; it stays 0 or 1 because each runRequest sets
	 * it to 1 minus itself.
	 */
	private int mNextId;
	
	public RequestQueue() {
		HttpParams params = new BasicHttpParams();		
	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(params, "utf-8");
	    params.setBooleanParameter("http.protocol.expect-continue", true);
	    // Socket read timeout of 2000 ms.
	    params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 2000);
	    // Maximum wait of 2000 ms for a free connection from the pool.
	    params.setParameter("http.connection-manager.timeout", 2000);
	    params.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, false);
	    params.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false);

	    SchemeRegistry registry = new SchemeRegistry();
	    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
	    sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	    registry.register(new Scheme("https", sslSocketFactory, 443));

	    ClientConnectionManager mgr = new ThreadSafeClientConnManager(params, registry);
	    
	    mHttpClient = new DefaultHttpClient(mgr, params);
	    
	    mNextId = 0;
	    mExecutor1 = new HandlerThread("RequestExecutor1");
	    mExecutor2 = new HandlerThread("RequestExecutor2");	    
	    
	    // The threads must be started before getLooper, which returns null for a thread that is
	    // not alive.
	    mExecutor1.start();
	    mExecutor2.start();
	    
	    mRequestsHandler1 = new Handler(mExecutor1.getLooper());
	    mRequestsHandler2 = new Handler(mExecutor2.getLooper());
	}
	
	public void runRequest(final GenericRequest pReq) {
		if (pReq.isSequential()) {
			if (mNextId == 0) {
				mRequestsHandler1.post(pReq);
			}
			else {
				mRequestsHandler2.post(pReq);
			}
		}
		else {
			if (mNextId == 0) {
				// Non-sequential requests run before anything already waiting on that thread,
				// though not before a request that is already running.
				mRequestsHandler1.postAtFrontOfQueue(pReq);
			}
			else {
				mRequestsHandler2.postAtFrontOfQueue(pReq);
			}
		}
		
		mNextId = 1 - mNextId;
	}
	
	/**
	 * pDelay applies only on the sequential branch; non-sequential requests are still put at the
	 * front at once.
	 */
	public void runRequest(final GenericRequest pReq, final long pDelay) {
		if (pReq.isSequential()) {
			if (mNextId == 0) {
				mRequestsHandler1.postDelayed(pReq, pDelay);
			}
			else {
				mRequestsHandler2.postDelayed(pReq, pDelay);
			}
		}
		else {
			if (mNextId == 0) {
				mRequestsHandler1.postAtFrontOfQueue(pReq);
			}
			else {
				mRequestsHandler2.postAtFrontOfQueue(pReq);
			}
		}
		
		mNextId = 1 - mNextId;
	}
	
	/**
	 * Each quit is followed by a join of at most 700 ms, so this call can block for about 1.4 s in
	 * total; an interrupted join is only logged.
	 */
	public void shutdown() {
		try {
			mExecutor1.quit();
			mExecutor1.join(700);
		} catch (InterruptedException e) {
			Log.w(TAG, "Error during attempt to shutdown mExecutor1: " + e.getLocalizedMessage());
		}
		finally {
			mExecutor1 = null;
		}
	
		try {
			mExecutor2.quit();
			mExecutor2.join(700);
		} catch (InterruptedException e) {
			Log.w(TAG, "Error during attempt to shutdown mExecutor2: " + e.getLocalizedMessage());
		}
		finally {
			mExecutor2 = null;
			// Sits in the finally block so the connection pool is shut down even when the second
			// join is interrupted.
			mHttpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Only removes requests still waiting in a queue; one already running is not stopped.
	 */
	public void cancelRequest(GenericRequest pReq) {
		mRequestsHandler1.removeCallbacks(pReq);
		mRequestsHandler2.removeCallbacks(pReq);
	}
}
