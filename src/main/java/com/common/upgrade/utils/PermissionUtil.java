/*
 * Checks a runtime permission, treating every permission as granted on systems older than Android
 * 6.0 and logging the result.
 */
package com.common.upgrade.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil {
	
	private static final String TAG="PermissionUtil";

	/**
	 * judge permission 
	 * @return true if has permission; false if no permission
	 */
	public static boolean checkPermission(Context context, String permission) {
		boolean ret = true;
		// Before API 23 permissions are granted at install time, so ret stays true without a
		// check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int mPermission = context.checkSelfPermission(permission);
			if (mPermission != PackageManager.PERMISSION_GRANTED) {
				ret = false;
			}
		}
		android.util.Log.d(TAG, permission + " : " + ret);
		return ret;
	}
}
