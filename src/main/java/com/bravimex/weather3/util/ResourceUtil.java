package com.bravimex.weather3.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ResourceUtil {

    /**
     * The colour value of a colour resource, on every API level.
     */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
