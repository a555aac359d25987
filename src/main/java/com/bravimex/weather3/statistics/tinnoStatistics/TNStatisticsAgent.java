/*
 * Logs one line about the device, limited to once a day, using a timestamp kept in a private
 * preferences file. CommonUtils.isNextDay compares the stored time with now. The new time is saved
 * only after the line is written.
 */
package com.bravimex.weather3.statistics.tinnoStatistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.utils.CommonUtils;

/**
 * Device statistics: records the device's brand, model, Android version and app version in the
 * program's log once a day.
 */
public class TNStatisticsAgent {
    private static final String PREFS = "tn_statistics";
    private static final String KEY_LAST_TIME = "device_time";

    public static void statisticsDevice(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // A missing key defaults to 0, so the first run compares against the epoch.
        if (!CommonUtils.isNextDay(prefs.getLong(KEY_LAST_TIME, 0), now)) {
            return;
        }
        Logger.write("[TNStatisticsAgent.statisticsDevice], brand:" + Build.BRAND
                + ", model:" + Build.MODEL + ", sdk:" + Build.VERSION.SDK_INT
                + ", version:" + CommonUtils.getVersionCode(context));
        // commit writes synchronously. If the logging above throws, the time stays unchanged and
        // the next call tries again.
        prefs.edit().putLong(KEY_LAST_TIME, now).commit();
    }
}
