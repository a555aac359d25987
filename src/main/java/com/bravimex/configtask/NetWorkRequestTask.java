/*
 * Base AsyncTask for HTTP GET requests: doInBackground fetches mUrl on a worker thread,
 * parseContent turns the body into the result, and onPostExecute hands the result to the listener
 * on the main thread. Subclasses override doInBackground or parseContent; mResponseCode is the
 * shared status that doGet writes and isNotFound reads after completion.
 */
package com.bravimex.configtask;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetWorkRequestTask extends AsyncTask<Void, Void, String> {

    /**
     * Receives the parsed result, which can be null or empty when a request or a parse fails.
     */
    public interface NWRequestListener {
        void requestFinish(String data);
    }
    
	protected static final String TAG = "NetworkConfigs";
	protected static final String DEFAULT_TAG = "default";
	protected static final int REQUEST_TIMEOUT = 10 * 1000;
	protected static final int SO_TIMEOUT = 10 * 1000;
	protected String mUrl;
	/**
	 * Holds the last HTTP status, or 404 or 204 set for exceptions; each doGet overwrites it.
	 */
	protected int mResponseCode = 0;
	protected NWRequestListener mListener;
	
	public NetWorkRequestTask(String url, NWRequestListener listener) {
		mUrl = url;
		mListener = listener;
	}
	
	@Override
    protected void onPostExecute(String content) {
		if (mListener != null) {
			mListener.requestFinish(content);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String content = doGet(mUrl);
		String result = parseContent(content);
		Log.d(TAG, "NetWorkRequestTask, content:" + content);
		Log.d(TAG, "NetWorkRequestTask, result:" + result);
		return result;
	}

	protected String doGet(String urlStr) {
		return doGet(urlStr, null);
	}
	
	/**
	 * Appends androidId as a query parameter when one is given, so "host/a.json" becomes
	 * "host/a.json?androidId=abc". Each body line is followed by "\n".
	 */
	protected String doGet(String urlStr, String androidId) {
		HttpURLConnection conn = null;
        InputStream is = null;
        StringBuilder resultData = new StringBuilder("");
        if (!TextUtils.isEmpty(androidId)) {
        	String parameter = "androidId=" + androidId;
        	if (urlStr.indexOf('?') == -1) {
        		urlStr += '?';
        	}
        	
        	urlStr += parameter;
        }
        try {
			URL url = new URL(urlStr);
			Log.d(TAG, "HttpURLConnection, url:" + urlStr);
			conn = (HttpURLConnection) url.openConnection();

			// Both timeouts are 10 seconds; an expiry ends up in the generic catch as 204.
			conn.setConnectTimeout(REQUEST_TIMEOUT);
			conn.setReadTimeout(SO_TIMEOUT);
	
			conn.setDoInput(true);
	        conn.setUseCaches(false);
	        conn.setRequestMethod("GET");
			
	        conn.connect();
	        is = conn.getInputStream();
	        InputStreamReader isr = new InputStreamReader(is);
	        mResponseCode = conn.getResponseCode();
	        if (mResponseCode == HttpURLConnection.HTTP_OK) {
	        	BufferedReader buffer = new BufferedReader(isr);
	            String inputLine  = null;
	            while (((inputLine = buffer.readLine()) != null)) {
	                resultData.append(inputLine);
	                resultData.append("\n");
	            }
	            Log.i(TAG, "NetWorkRequestTask success, data:" + resultData);
	        } else {
	        	Log.i(TAG, "NetWorkRequestTask doGet, network request error: " + mResponseCode);
	        }		
		} catch (FileNotFoundException e) {
			// HttpURLConnection throws this from getInputStream for a 404 response, so it is
			// recorded as 404.
			e.printStackTrace();
			mResponseCode = HttpURLConnection.HTTP_NOT_FOUND;
		} catch (Exception e) {
			e.printStackTrace();
 			mResponseCode = HttpURLConnection.HTTP_NO_CONTENT;
 			Log.i(TAG, "NetWorkRequestTask, request error, e:" + e);
		} finally {
			// The stream and the connection are closed on every path.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
        // Always returns a string, empty on failure; callers check mResponseCode.
        return resultData.toString();
    }
	
	/**
	 * By default the body passes through unchanged; subclasses parse it.
	 */
	protected String parseContent(String content) {
		return content;
	}
	
	/**
	 * Runs on the shared thread pool instead of the default serial executor, so several tasks can
	 * run at once.
	 */
	public AsyncTask<Void, Void, String> executeOnPool() {
		return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new Void[] {});
	}

	/**
	 * Meaningful only after the task has run, since mResponseCode starts at 0.
	 */
	public boolean isNotFound() {
		return (mResponseCode == HttpURLConnection.HTTP_NOT_FOUND);
	}
}
