/*
 * A process-wide store of four tip timestamps, one key per tip kind, kept in a private preferences
 * file. Each getter reads its key with 0 as the default. Each setter writes with commit, so the
 * value is saved before the call returns. The instance is reached only through getInstance; its
 * constructor is private.
 */
package com.bravimex.weather3.tips;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the times (millis, 0 = never) at which each kind of tip was last shown.
 */
public class TipPreferences {
    private static final String PREFS_NAME = "tip_preferences";
    private static final String KEY_SMART_ALERT_DIRTY = "smart_alert_dirty";
    private static final String KEY_SMART_FORECAST_DIRTY = "smart_forecast_dirty";
    private static final String KEY_SUDDEN_DIRTY = "sudden_dirty";
    private static final String KEY_WEEKEND_DIRTY = "weekend_dirty";

    private static TipPreferences sInstance;
    private SharedPreferences mPreferences;

    private TipPreferences(Context context) {
        // Opened through the application context, so the singleton keeps no activity alive.
        mPreferences = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads making the first call can't build two instances. Later
     * calls ignore their context and return the existing store.
     */
    public static synchronized TipPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TipPreferences(context);
        }
        return sInstance;
    }

    public long getSmartAlertDirty() {
        return mPreferences.getLong(KEY_SMART_ALERT_DIRTY, 0);
    }

    /**
     * commit blocks the calling thread until the write finishes; the other three setters do the
     * same.
     */
    public void setSmartAlertDirty(long time) {
        mPreferences.edit().putLong(KEY_SMART_ALERT_DIRTY, time).commit();
    }

    public long getSmartForecastDirty() {
        return mPreferences.getLong(KEY_SMART_FORECAST_DIRTY, 0);
    }

    public void setSmartForecastDirty(long time) {
        mPreferences.edit().putLong(KEY_SMART_FORECAST_DIRTY, time).commit();
    }

    public long getSuddenDirty() {
        return mPreferences.getLong(KEY_SUDDEN_DIRTY, 0);
    }

    public void setSuddenDirty(long time) {
        mPreferences.edit().putLong(KEY_SUDDEN_DIRTY, time).commit();
    }

    public long getWeekendDirty() {
        return mPreferences.getLong(KEY_WEEKEND_DIRTY, 0);
    }

    public void setWeekendDirty(long time) {
        mPreferences.edit().putLong(KEY_WEEKEND_DIRTY, time).commit();
    }
}
