package com.bravimex.weather3.core.service.common;

import android.util.Log;

/**
 * Log helper of the weather data layer. The message is a String.format pattern when arguments
 * follow it, else it is printed as given.
 */
public class Logger {
    private static final String TAG = "WeatherLog";

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    /**
     * Records one line of the data layer's trace log.
     */
    public static void write(String message) {
        Log.i(TAG, message);
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        return String.format(format, args);
    }
}
