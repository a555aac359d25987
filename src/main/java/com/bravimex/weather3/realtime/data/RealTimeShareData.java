/*
 * Stores and reads one boolean flag in the app's default SharedPreferences: setNewRealtime writes
 * it and isNewRealtime reads it back.
 */
package com.bravimex.weather3.realtime.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences data
 */
public class RealTimeShareData {
    private static final String NEW_REALTIME = "new_realtime";

    public static void setNewRealtime(Context context, boolean newRealtime) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(NEW_REALTIME, newRealtime);
        // commit writes to storage synchronously on the calling thread before returning.
        editor.commit();
    }

    public static boolean isNewRealtime(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads true until setNewRealtime has stored a value.
        return preferences.getBoolean(NEW_REALTIME, true);
    }
}
