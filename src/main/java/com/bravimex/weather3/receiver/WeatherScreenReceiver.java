package com.bravimex.weather3.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravimex.weather3.AutoUpdateService;
import com.bravimex.weather3.LocationUpdateService;
import com.bravimex.weather3.utils.CommonUtils;

/**
 * Screen on/off listener registered by the application. AutoUpdateService and
 * LocationUpdateService skip their work while the screen is off and record that it is owed; when
 * the screen comes on this runs what is owed.
 */
public class WeatherScreenReceiver extends BroadcastReceiver {
    private static final String TAG = "WeatherScreenReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "action=" + action);
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            if (CommonUtils.isNeedUpdate(context)) {
                context.startService(new Intent(context, AutoUpdateService.class));
            }
            if (CommonUtils.isNeedLocation(context)) {
                context.startService(new Intent(context, LocationUpdateService.class));
            }
        }
    }
}
