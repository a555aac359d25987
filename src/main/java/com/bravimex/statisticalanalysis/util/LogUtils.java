/*
 * Passes a tag and message straight to Android's Log.d.
 */
package com.bravimex.statisticalanalysis.util;

import android.util.Log;

public class LogUtils {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
