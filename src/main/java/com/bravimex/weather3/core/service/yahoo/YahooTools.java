/*
 * Turns a "yyyy-MM-dd HH:mm" string into a Date, using the device's default locale and time zone.
 */
package com.bravimex.weather3.core.service.yahoo;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class YahooTools
{
    private static final String TAG = "YahooTools";

    public static Date cst2Date(String mdate)
    {
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        try
        {
            date = format.parse(mdate);
            Log.d(TAG, date.toString() + "; date = " + date.toString());
        }
        catch (ParseException e)
        {
            // On a parse failure the stack trace is printed and null is returned, so callers must
            // check for null.
            e.printStackTrace();
        }

        return date;
    }
}
