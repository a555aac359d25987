/*
 * Resolves the device's country in two GET requests: the first response names a lookup URL under
 * "ip2localUrl", and the second returns JSON whose "data.country_id" goes to the listener in upper
 * case. The result is null when the lookup answers with a nonzero "code" or when either body fails
 * to parse.
 */
package com.bravimex.configtask;

import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationRequestTask extends NetWorkRequestTask {
	private static final String IP2LOCAL_URL_TAG = "ip2localUrl";
	
	public LocationRequestTask(String url, NWRequestListener listener) {
		super(url, listener);
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String content = doGet(mUrl);
		String contentUrl = parseUrlFromContent(content);
		Log.d(TAG, "LocationRequestTask, content:" + content);
		String content2 = doGet(contentUrl);
		String result = parseContent(content2);
		Log.d(TAG, "LocationRequestTask, content2:" + content2);
		return result;
	}
	
	/**
	 * Returns null when the body is not JSON or lacks the key.
	 */
	private String parseUrlFromContent(String content) {
		String urlStr = null;
		try {
			JSONObject jsonObject = new JSONObject(content);
			urlStr = jsonObject.getString(IP2LOCAL_URL_TAG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return urlStr;
	}

	@Override
	protected String parseContent(String content) {
		String countryId = null;
		try {
			JSONObject jsonObject = new JSONObject(content);
			int code = jsonObject.getInt("code");
			// Only code 0 counts as success; any other code yields null.
			if (code == 0) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				countryId = dataObject.getString("country_id");
				countryId = countryId.toUpperCase(Locale.ENGLISH);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return countryId;
	}
	
}
