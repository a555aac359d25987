package com.bravimex.weather3.utils;

import android.os.Build;

public class VersionUtils {

    /**
     * Matches VERSION_CODES.LOLLIPOP, Android 5.0.
     */
    public static final int ANDROID_L_VERSION = 21;

    /**
     * get the version of android sys
     */
    public static int getSdkVersion(){
        return Build.VERSION.SDK_INT;
    }
}
