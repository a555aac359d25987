/*
 * Static helpers that read connection state from the system ConnectivityManager. Each one returns
 * false for a null context, a missing manager or missing NetworkInfo, so callers get a plain
 * boolean and no null checks. The connected checks accept CONNECTING as well as CONNECTED, while
 * the available checks rely on isAvailable and not on a live connection.
 */
package com.common.upgrade.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	
	/**
	 * is Network Connected
	 */
	public static boolean isNetworkConnected(Context context){
		if(context == null){
			return false;
		}
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager != null) {
			// Only the default active network is checked, whatever its type; null means no active
			// network.
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				// isAvailable, not isConnected, so a network that could be used but has no live
				// connection still returns true.
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * is Wifi connected
	 */
	public static boolean isWifiConnected(Context context) {
		boolean result = false;
		if(context == null){
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			// Looks up wifi by type even when another network is the active one.
			NetworkInfo mNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mNetworkInfo != null) {
				NetworkInfo.State WIFI = mNetworkInfo.getState();
				// CONNECTING counts, so true is returned while wifi is still joining and may never
				// finish.
				if (WIFI == NetworkInfo.State.CONNECTED || WIFI == NetworkInfo.State.CONNECTING) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * is Mobile connected
	 */
	public static boolean isMobileConnected(Context context) {
		boolean result = false;
		if(context == null){
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo mNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mNetworkInfo != null) {
				NetworkInfo.State mobile = mNetworkInfo.getState();
				if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * is Mobile available
	 */
	public static boolean isMobileAvailable(Context context) {
		boolean result = false;
		if(context == null){
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (info != null) {
				// Unlike isMobileConnected, this reports whether mobile data could be used, so it
				// can be true with no mobile connection.
				result = info.isAvailable();
			}
		}
		return result;
	}

}
