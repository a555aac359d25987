/*
 * Checks and requests Android runtime permissions in groups chosen by an rpType code: location,
 * storage, phone state, or all of them. getPermissions maps a code to permission names, and both
 * needRequestPerms and requestPermissions build on it. The same code is passed as the request
 * code, so the activity's permission result can be matched to its group. Below Android 6.0 (API
 * 23) every check reports granted and no request is made.
 */
package com.bravimex.weather3.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
	/** 所有权限 */
	public static final int REQUEST_APP_PERMISSIONS_ALL = 0;
	/** 位置权限 */
	public static final int REQUEST_APP_PERMISSIONS_LOCATION = 1;
	/** 存储权限 */
	public static final int REQUEST_APP_PERMISSIONS_STORAGE = 2;
	/** 获取手机识别码权限 */
	public static final int REQUEST_APP_PERMISSIONS_PHONE = 4;

	/** 所需请求权限列表 */
	private static final String[] REQUEST_PERMISSIONS = new String[] {
			//位置信息
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			// 存储权限
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			// 电话权限
			Manifest.permission.READ_PHONE_STATE,
	};

	 /**
     * 是否需要请求权限
     */
	public static boolean needRequestPermissions(Context context)
	{
		return needRequestPerms(context, REQUEST_APP_PERMISSIONS_ALL);
	}

    /**
     * 是否需要请求权限
     */
	public static boolean needRequestPermissions(Context context, int rpType)
	{
		return needRequestPerms(context, rpType);
	}

    /**
     * 是否需要请求权限
     */
	private static boolean needRequestPerms(Context context, int rpType)
	{
		boolean ret = false;

		if (VERSION.SDK_INT >= VERSION_CODES.M)
		{
			// For the ALL code this list already holds only ungranted permissions, while
			// single-group codes list their permissions regardless, so the loop below is what
			// decides for them.
			List<String> permList = getPermissions(context, rpType);
			// An unknown rpType gives an empty list and thus false.
			if (permList == null || permList.isEmpty())
			{
				return false;
			}

			for (String perm : permList)
			{
				if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
				{
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	 /**
     * 请求权限
     */
	public static void requestPermissions(Activity activity, int rpType) {
		if (VERSION.SDK_INT >= VERSION_CODES.M) {
			List<String> permList = getPermissions(activity, rpType);
			if (permList != null && !permList.isEmpty()) {
				String[] perms = new String[permList.size()];
				perms = permList.toArray(perms);
				// rpType doubles as the request code delivered back with the results; the call
				// returns at once and the answer arrives asynchronously.
				activity.requestPermissions(perms, rpType);
			}
		}
	}

	/**
     * 获取权限
     */
	private static List<String> getPermissions(Context context, int rpType) {
		List<String> permList = new ArrayList<String>();

		// The array indices below must match the order of REQUEST_PERMISSIONS: 0-1 location, 2-3
		// storage, 4 phone state.
		switch (rpType) {
		case REQUEST_APP_PERMISSIONS_ALL:
			for (String perm : REQUEST_PERMISSIONS) {
				if (checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
					permList.add(perm);
				}
			}
			break;
		case REQUEST_APP_PERMISSIONS_LOCATION:
			permList.add(REQUEST_PERMISSIONS[0]);
			permList.add(REQUEST_PERMISSIONS[1]);
			break;

		case REQUEST_APP_PERMISSIONS_PHONE:
			permList.add(REQUEST_PERMISSIONS[4]);
			break;

		case REQUEST_APP_PERMISSIONS_STORAGE:
			permList.add(REQUEST_PERMISSIONS[2]);
			permList.add(REQUEST_PERMISSIONS[3]);
			break;

		default:
			break;
		}

		return permList;
	}

	 /**
     * 是否应该显示请求权限
     */
	public static boolean shouldShowRequestPermission(Activity activity, String perm) {
		boolean ret = false;

		if (VERSION.SDK_INT >= VERSION_CODES.M) {
			// True only when no rationale is due and the permission is still missing, which on
			// Android happens before the first request and after the user chose not to be asked
			// again.
			if (!activity.shouldShowRequestPermissionRationale(perm)) {
				if (checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
					ret = true;
				} else {
					ret = false;
				}
			} else {
				ret = false;
			}
		}

		return ret;
	}

	 /**
     * 检查权限
     */
	public static int checkSelfPermission(Context context, String perm) {
		// Before API 23 permissions are granted at install, so granted is reported without asking
		// the system.
		int ret = PackageManager.PERMISSION_GRANTED;

		if (Build.VERSION.SDK_INT >= VERSION_CODES.M) {
			ret = context.checkSelfPermission(perm);
		}

		return ret;
	}
}
