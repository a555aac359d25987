/*
 * Thread-pool job that POSTs a form body describing the app and device to a subclass-supplied URL
 * and turns the JSON array reply into an UpgradeInfo. run builds the body with getData, sends it
 * with writeData, reads the whole response, parses it with VersionJsonParsing and keeps only the
 * first entry. Side effects go to Preferences (the must-update version) and, when present, the
 * report manager. Exceptions raised inside the request are caught and their message stored as the
 * returned object's error code.
 */
package com.common.upgrade.job;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.networkconfig.BaseConfigs;
import com.bravimex.upgrade.statisticsreport.manager.ReportDataManager;
import com.bravimex.util.ApeConfigParser;
import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.parser.json.VersionJsonParsing;
import com.common.upgrade.utils.PermissionUtil;
import com.common.upgrade.utils.Preferences;
import com.bravimex.weather3.core.service.common.thread.ThreadPool;
import com.bravimex.weather3.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;

public abstract class AbstractCheckNewVersionJob implements ThreadPool.Job<UpgradeInfo> {

	private static final String TAG = "AbstractVersionJob";
	private static final String FORM_AND = "&";
	private static final String FORM_EQUAL = "=";

	protected Context mContext;
	protected String mAppKey;
	/**
	 * May be null or empty at construction; getData then fills it from the installed app's version
	 * code, and run later copies it into the result as the origin version.
	 */
	protected String mVersionCode;
	/**
	 * Null when the two-argument constructor is used, in which case no query report is added.
	 */
	protected ReportDataManager mReportDataManager;

	public AbstractCheckNewVersionJob(Context context, String appKey) {
		this.mContext = context;
		this.mAppKey = appKey;
	}

	public AbstractCheckNewVersionJob(Context context, String appKey, String versionCode, ReportDataManager reportDataManager) {
		this.mContext = context;
		this.mAppKey = appKey;
		this.mVersionCode = versionCode;
		this.mReportDataManager = reportDataManager;
	}

	/**
	 * Endpoint for the POST, read once per run; a malformed value ends up as the result's error
	 * code.
	 */
	public abstract String getCheckVersionUrl();

	/**
	 * Must run after setDoOutput(true) and before getResponseCode, since the body has to be
	 * written before the reply is requested.
	 */
	private void writeData(HttpURLConnection conn, byte[] dataBuf) throws Exception {
		OutputStream output = conn.getOutputStream();
		if (null != output) {
			output.write(dataBuf);
			output.close();
		}
	}

	/**
	 * Builds key=value pairs joined by '&', e.g.
	 * appKey=K&versionCode=12&debug=false&vendor=...&model=...&clientVersion=1000&androidVersion=...,
	 * with no trailing '&' after the last pair.
	 */
	private byte[] getData(boolean showTestData) {
		StringBuffer data = new StringBuffer();

		data.append("appKey").append(FORM_EQUAL).append(mAppKey).append(FORM_AND);

		String verCode = mVersionCode;
		// Caches the looked-up code in the field so run later reports and stores the same value.
		if (TextUtils.isEmpty(mVersionCode)) {
			verCode = String.valueOf(CommonUtils.getVersionCode(mContext));
			mVersionCode = verCode;
		}

		data.append("versionCode").append(FORM_EQUAL).append(verCode).append(FORM_AND);
		data.append("debug").append(FORM_EQUAL).append(String.valueOf(showTestData)).append(FORM_AND);
		data.append("vendor").append(FORM_EQUAL).append(BaseConfigs.getBrand()).append(FORM_AND);
		data.append("model").append(FORM_EQUAL).append(android.os.Build.MODEL).append(FORM_AND);
		data.append("clientVersion").append(FORM_EQUAL).append("1000").append(FORM_AND);
		data.append("androidVersion").append(FORM_EQUAL).append(android.os.Build.VERSION.RELEASE);

		Log.d(TAG, "AbstractCheckNewVersionJob request params : " + data.toString());

		return data.toString().getBytes();
	}

	@Override
	public UpgradeInfo run(ThreadPool.JobContext jc) {
		
		Log.d(TAG, "AbstractCheckNewVersionJob : run");
		boolean showTestData = false;

		InputStream is = null;
		HttpURLConnection conn = null;
		// Debug mode is read from the external config only when storage permission is granted;
		// otherwise the request carries debug=false.
		if (PermissionUtil.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ApeConfigParser configParser = new ApeConfigParser(mContext, "/ApeUpgrade/upgrade_config.xml", false);
			showTestData = configParser.getBoolean("debug_mode");
		}
		Log.d(TAG, "[Debug mode] : " + showTestData);
		// Built up front so the non-200 and exception paths still return an object carrying an
		// error code.
		UpgradeInfo upgradeInfo = new UpgradeInfo();
		try {
			URL url = new URL(getCheckVersionUrl());
			conn = (HttpURLConnection) url.openConnection();
			// Both connect and read are limited to 15 seconds; a timeout surfaces as an
			// IOException caught below.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Accept-Encoding", "identity");

			writeData(conn, getData(showTestData));
			// Any status other than 200 skips parsing and records e.g. "responseCode == 404".
			int responseCode = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode) {
				is = conn.getInputStream();
				ByteArrayOutputStream resp = new ByteArrayOutputStream();
				int mCurrentByte;

				// Reads the body one byte at a time until end of stream; toString then decodes it
				// with the platform default charset.
				while (-1 != (mCurrentByte = is.read())) {
					resp.write(mCurrentByte);
				}
				String responseStr = resp.toString();
				Log.d(TAG, "[response str] : " + responseStr);

				// The reply must be a JSON array; any other body throws JSONException, handled by
				// the generic catch.
				JSONArray jsonArray = new JSONArray(responseStr);
				if (jsonArray != null && jsonArray.length() > 0) {
					VersionJsonParsing versionParsing = new VersionJsonParsing();
					ArrayList<UpgradeInfo> list = versionParsing.readJsonArray(jsonArray);
					if (null != list && list.size() > 0) {					
						// Only the first parsed entry is used, and it replaces the pre-built
						// result.
						upgradeInfo = list.get(0);
						if (upgradeInfo != null && !TextUtils.isEmpty(upgradeInfo.getResult())) {
							// A result other than "true" (case-insensitive) counts as no new
							// version and clears the stored must-update version.
							if (Boolean.parseBoolean(upgradeInfo.getResult())) { // result:true
								// mustUpdate equal to 1 stores the offered version as mandatory,
								// and any other number or an empty value clears it. A non-numeric
								// value throws before anything is stored.
								if (!TextUtils.isEmpty(upgradeInfo.getMustUpdate()) && 1 == Integer.valueOf(upgradeInfo.getMustUpdate())) {
									Preferences.setMustUpdateVersion(mContext, upgradeInfo.getVersion());
								} else {
									Preferences.setMustUpdateVersion(mContext, "");
								}
								// Records which installed version this offer was made against.
								upgradeInfo.setOriginVersion(mVersionCode);
								// get the new version info successful
								if (mReportDataManager != null) {
									mReportDataManager.addQueryReportData(upgradeInfo.getKey(), mVersionCode, upgradeInfo.getVersion());
								}
							} else {
								// no new version
								Preferences.setMustUpdateVersion(mContext, "");
							}
						}
					}
				}
			} else {
				upgradeInfo.setErrorCode("responseCode == " + responseCode);
			}
		} catch (MalformedURLException e) {
			Log.d(TAG, "[response error] : " + e.getMessage());
			upgradeInfo.setErrorCode(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, "[response error] : " + e.getMessage());
			upgradeInfo.setErrorCode(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Log.d(TAG, "[response error] : " + e.getMessage());
			upgradeInfo.setErrorCode(e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs on every path: the stream is closed before the connection is released.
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
		return upgradeInfo;
	}

}
