/*
 * Stores and reads booleans in a private SharedPreferences file named weather_prefs, which is
 * looked up from the context on each call.
 */
package com.bravimex.weather3.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's own preferences file, apart from the settings screen's defaults.
 */
public class PreferenceUtils {
    private static final String PREFS_NAME = "weather_prefs";

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(key, value);
        // apply updates memory at once and writes to disk in the background, so a getBoolean right
        // after sees the new value, but a failed write is not reported.
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
