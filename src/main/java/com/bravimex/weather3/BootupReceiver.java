/*
 * Reacts to two system broadcasts. After boot it schedules a repeating alarm that starts
 * LocationUpdateService. On a connectivity change with a connected network, it starts the hot-city
 * update service, and also LocationUpdateService if WeatherManager holds no located city yet.
 */
package com.bravimex.weather3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.services.HotCityUpdateService;

public class BootupReceiver extends BroadcastReceiver
{
	private static final String TAG = "BootupReceiver";
	private AlarmManager mAlarmManager;
	/**
	 * Alarm period in milliseconds: 1000 * 60 * 60 = 3,600,000, one hour.
	 */
	private static final int UPDATE_LOCATION_INTERVAL = 1000 * 60 * 60;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "action=" + action);
		if(Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			startLocationService(context);
		}
		if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			WeatherCity locatedCity =  WeatherManager.getInstance().getLocatedCity();
			// A location refresh needs both a connection and no known city; the hot-city refresh
			// below needs only the connection.
			if (isNetWorkConnected(context) && locatedCity == null) {
				Intent it = new Intent(context, LocationUpdateService.class);
				context.startService(it);
			}
			if (isNetWorkConnected(context)) {
				Intent it = new Intent(context, HotCityUpdateService.class);
				context.startService(it);
			}
		}
	}

	private void startLocationService(Context context) {
		Intent it = new Intent(context, LocationUpdateService.class);
		// FLAG_CANCEL_CURRENT replaces any existing PendingIntent for this service and request
		// code 0, and the cancel below clears an older alarm, so repeated boots do not stack
		// alarms.
		PendingIntent pendingIntent= PendingIntent.getService(context
				, 0, it, PendingIntent.FLAG_CANCEL_CURRENT);
		mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		mAlarmManager.cancel(pendingIntent);
		try
		{
			// RTC with trigger time 0 lies in the past, so the first run fires at once and then
			// hourly; RTC alarms do not wake a sleeping device.
			mAlarmManager.setRepeating(AlarmManager.RTC, 0,
                    UPDATE_LOCATION_INTERVAL, pendingIntent);
		}
		catch (Exception e)
		{
			// On failure the trace is printed and no alarm is set.
			e.printStackTrace();
		}
	}

	private boolean isNetWorkConnected(Context context) {
		
		ConnectivityManager connectManager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectManager.getActiveNetworkInfo();
		// True only when an active network exists, reports available and is in the CONNECTED
		// state.
		return null != info && info.isAvailable() 
				&& info.getState() == NetworkInfo.State.CONNECTED;
	}

}
