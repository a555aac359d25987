/*
 * Locates and downloads this app's network config in two requests: first a package-specific index
 * of config URLs keyed by country, brand and model, then the best-matching config, whose "data"
 * array goes to the listener as a JSON string. A successful parse also stores in shared
 * preferences whether this device reads gray values. The URL is resolved inside doInBackground,
 * and mResponseCode carries the status from one step to the next.
 */
package com.bravimex.configtask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.networkconfig.BaseConfigs;
import com.bravimex.networkconfig.NWConfigs;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRequestTask extends NetWorkRequestTask {
	
	private static final String DATA_KEY = "data";
	private static final String DEBUG_FOLDER = "debug";
	private static final String RELEASE_FOLDER = "config";
	private static final String SEPERATOR = "/";
	
	/**
	 * Top-level key of the config response; its number is compared with the last two decimal
	 * digits of the device id.
	 */
	private static final String GRAY_VALUE_KEY = "gray_ratio";

	private Context mContext;
	private String mBaseUrl;
	private String mCountryId;
	private String mBrand;
	private String mModel;
	private String mAndroidId;

	public ConfigRequestTask(Context context, String baseUrl,
			String countryId, NWRequestListener listener) {
		// No URL yet: mUrl is resolved in doInBackground from the config index.
		super(null, listener);
		mContext = context;
		mBaseUrl = baseUrl;
		mCountryId = countryId;
	}

	@Override
	protected String doInBackground(Void... params) {
		String retData = "";
		// Brand and model are normalized to the form used in index keys before the lookup.
		mBrand = format2UrlStr(BaseConfigs.getBrand());
		mModel = format2UrlStr(Build.MODEL);
		mUrl = getConfigsUrl();
		Log.i(TAG, "ConfigRequestTask, mUrl:" + mUrl);
		if (mUrl != null) {
			// doGet sets mResponseCode; only a 200 leads to parsing.
			String content = doGet(mUrl, getAndroidIdStr());
			if (mResponseCode == HttpURLConnection.HTTP_OK) {
				retData = parseContent(content);
				// A body without a usable "data" array is reported as 204, and the listener gets
				// null.
				if (retData == null) {
					mResponseCode = HttpURLConnection.HTTP_NO_CONTENT;
				}
			}
		}
		Log.i(TAG, "ConfigRequestTask, retData:" + retData);
		return retData;
	}
	
	@Override
	protected String parseContent(String content) {
		String data = null;
		try {
			JSONObject jsonObject = new JSONObject(content);
			JSONArray jsa = jsonObject.getJSONArray(DATA_KEY);
			if (jsa != null) {
				data = jsa.toString();
			}
			// Without "gray_ratio" the ratio stays at MAX_GRAY_VALUE, which turns gray values off.
			int grayRatio = NWConfigs.MAX_GRAY_VALUE;
			if (jsonObject.has(GRAY_VALUE_KEY)) {
				grayRatio = jsonObject.getInt(GRAY_VALUE_KEY);
			}
			// The stored flag changes only when data was found, so a failed parse keeps the
			// previous flag.
			if (!TextUtils.isEmpty(data)) {
				setIsUseGrayValue(grayRatio);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * For example, " Galaxy S9 " becomes "GALAXY_S9".
	 */
	private String format2UrlStr(String originStr) {
		String str = originStr.trim().toUpperCase(Locale.ENGLISH);
		return str.replace(' ', '_');
	}
	
	/**
	 * Tries country, brand and model, each with "default" as fallback; country varies slowest and
	 * model fastest, giving eight keys from most to least specific, and the first hit wins. Keys
	 * are plain concatenations, such as "FR"+"BRAND"+"default". An empty index returns null and
	 * keeps the status of the index request; a non-empty index with no match sets 404.
	 */
	private String getConfigsUrl() {
		HashMap<String, String> allConfigsMap = getAllConfigRecords();
		String url = null;
		if (allConfigsMap.size() > 0) {
			String[] regionList = { mCountryId, DEFAULT_TAG };
			String[] brandList = { mBrand, DEFAULT_TAG };
			String[] modelList = { mModel, DEFAULT_TAG };
			for (String region : regionList) {
				for (String brand : brandList) {
					for (String model : modelList) {
						String key = region + brand + model;
						url = allConfigsMap.get(key);
						if (url != null) {
							break;
						}
					}
					if (url != null) {
						break;
					}
				}
				if (url != null) {
					break;
				}
			}
			if (url == null) {
				mResponseCode = HttpURLConnection.HTTP_NOT_FOUND;
			}
		}
		return url;
	}

	/**
	 * Fetches <baseUrl>/debug or /config, then /<package name>/config.json, and maps r+b+m of each
	 * record to its "u" URL.
	 */
	private HashMap<String, String> getAllConfigRecords() {
		HashMap<String, String> allConfigsMap = new HashMap<String, String>();
		boolean isTinnoMobile = BaseConfigs.isTinnoMobile();
		StringBuilder url = new StringBuilder(mBaseUrl);
		if (BaseConfigs.g_isDebug) {
			url.append(SEPERATOR).append(DEBUG_FOLDER);
		} else {
			url.append(SEPERATOR).append(RELEASE_FOLDER);
		}
		url.append(SEPERATOR).append(mContext.getPackageName());
		url.append(SEPERATOR).append("config.json");

		String content = doGet(url.toString(), getAndroidIdStr());
		if (mResponseCode == HttpURLConnection.HTTP_OK && content != null) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				JSONArray jsa = jsonObject.getJSONArray(DATA_KEY);
				JSONObject jObject = null;
				String key = null, value = null;
				boolean isTinnoRecord = false;
				for (int i = 0; i < jsa.length(); i++) {
					jObject = jsa.getJSONObject(i);
					key = jObject.getString("r")
							+ jObject.getString("b")
							+ jObject.getString("m");
					value = jObject.getString("u");
					// records without a "v" entry belong to Tinno devices
					isTinnoRecord = jObject.has("v") ? false
							: true;
					// A record is kept only where its lack of a "v" entry agrees with the device
					// flag; a later duplicate key overwrites an earlier one.
					if (isTinnoMobile) {
						if (isTinnoRecord) {
							allConfigsMap.put(key, value);
						}		
					} else {
						if (!isTinnoRecord) {
							allConfigsMap.put(key, value);
						}
					}

				}
			} catch (JSONException e) {
				// A parse error keeps the records added so far.
				e.printStackTrace();
			}
		}
		return allConfigsMap;
	}
	
	/**
	 * The device is in gray release when its id mod 100 is below the ratio: with ratio 30, id 1229
	 * gives 29 and is in, and id 1234 gives 34 and is out.
	 */
	private void setIsUseGrayValue(int grayRatio) {
		long androidIdValue = BaseConfigs.getAndroidId(mContext);
		boolean isInGrayRelease = false;
		if (grayRatio != NWConfigs.MAX_GRAY_VALUE) {
			if ((androidIdValue % 100L) < grayRatio) {
				isInGrayRelease = true;
			}
		}
		// False is written as well as true, so a lowered ratio moves a device back out; commit
		// writes synchronously on this worker thread.
		SharedPreferences sp = mContext.getSharedPreferences(NWConfigs.PREFERENCES_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(NWConfigs.IS_USE_GRAY_VALUE, isInGrayRelease);
		editor.commit();
	}
	
	/**
	 * Read once and cached in mAndroidId for both requests.
	 */
	private String getAndroidIdStr() {
		if (mAndroidId == null) {
			mAndroidId = Settings.System.getString(mContext.getContentResolver(), Settings.System.ANDROID_ID);
		}
		return mAndroidId;
	}
}
