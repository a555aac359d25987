/*
 * Static access to one private SharedPreferences file. Every setter commits before returning, so a
 * read right after sees the value. Every getter returns an empty string for a key that was never
 * written. The three install values are written in one edit and read back together as an
 * InstallInfo.
 */
package com.common.upgrade.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.upgrade.bean.InstallInfo;

/**
 * The upgrade library's own stored values: the version the server marks as a must, the version the
 * user chose not to be asked about again, and the upgrade being installed.
 */
public class Preferences {

	private static final String PREFERENCES_NAME = "common_upgrade";
	private static final String KEY_MUST_UPDATE_VERSION = "must_update_version";
	private static final String KEY_NOT_ASK_VERSION = "not_ask_version";
	private static final String KEY_INSTALL_KEY = "install_key";
	private static final String KEY_INSTALL_ORIGIN_VERSION = "install_origin_version";
	private static final String KEY_INSTALL_VERSION = "install_version";

	private static SharedPreferences getPreferences(Context context) {
		// MODE_PRIVATE limits the file to this app.
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void setMustUpdateVersion(Context context, String version) {
		getPreferences(context).edit().putString(KEY_MUST_UPDATE_VERSION, version).commit();
	}

	public static String getMustUpdateVersion(Context context) {
		return getPreferences(context).getString(KEY_MUST_UPDATE_VERSION, "");
	}

	public static void setNotAskVersion(Context context, String version) {
		getPreferences(context).edit().putString(KEY_NOT_ASK_VERSION, version).commit();
	}

	public static String getNotAskVersion(Context context) {
		return getPreferences(context).getString(KEY_NOT_ASK_VERSION, "");
	}

	public static void setInstallInfo(Context context, String key, String originVersion, String version) {
		// One edit holds all three values, so a single commit stores them together.
		getPreferences(context).edit().putString(KEY_INSTALL_KEY, key)
				.putString(KEY_INSTALL_ORIGIN_VERSION, originVersion)
				.putString(KEY_INSTALL_VERSION, version).commit();
	}

	public static InstallInfo getInstallInfo(Context context) {
		SharedPreferences prefs = getPreferences(context);
		return new InstallInfo(prefs.getString(KEY_INSTALL_KEY, ""),
				prefs.getString(KEY_INSTALL_ORIGIN_VERSION, ""), prefs.getString(KEY_INSTALL_VERSION, ""));
	}
}
