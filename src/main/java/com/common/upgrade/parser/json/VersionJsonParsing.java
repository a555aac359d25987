/*
 * Turns a JSON array of version answers into UpgradeInfo objects, one for each element that is a
 * JSON object, keeping the array's order; other elements are skipped. Missing keys come back from
 * optString as empty strings. readJsonArray does not set the error code or the origin version, so
 * both stay null.
 */
package com.common.upgrade.parser.json;

import com.common.upgrade.bean.UpgradeInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionJsonParsing {

	public static final String KEY_RESULT = "result";
	public static final String KEY_KEY = "key";
	public static final String KEY_VERSION = "version";
	public static final String KEY_VERSION_NAME = "versionName";
	public static final String KEY_MUST_UPDATE = "mustUpdate";
	public static final String KEY_URL = "url";
	public static final String KEY_DESCRIPTION = "description";

	public ArrayList<UpgradeInfo> readJsonArray(JSONArray jsonArray) {
		ArrayList<UpgradeInfo> list = new ArrayList<UpgradeInfo>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.optJSONObject(i);
			if (object == null) {
				continue;
			}
			UpgradeInfo info = new UpgradeInfo();
			info.setResult(object.optString(KEY_RESULT));
			info.setKey(object.optString(KEY_KEY));
			info.setVersion(object.optString(KEY_VERSION));
			info.setVersionName(object.optString(KEY_VERSION_NAME));
			info.setMustUpdate(object.optString(KEY_MUST_UPDATE));
			info.setUrl(object.optString(KEY_URL));
			info.setDescription(object.optString(KEY_DESCRIPTION));
			list.add(info);
		}
		return list;
	}
}
