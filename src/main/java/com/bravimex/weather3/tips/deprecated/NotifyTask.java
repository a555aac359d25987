/*
 * Decides, off the main thread, whether to post a weather tip notification for the located or
 * current city's stored weather. It finds the city and its WeatherInfo, requires that the data was
 * updated today, then branches on the action string passed to execute. The day action posts a
 * sudden-weather tip on any day but Friday. The weekend action posts a weekend tip only on
 * Fridays. Each branch stores the time it posted in TipPreferences, so a later run on the same
 * calendar day is skipped.
 */
package com.bravimex.weather3.tips.deprecated;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.tips.TipAlarmManager;
import com.bravimex.weather3.tips.TipPreferences;
import com.bravimex.weather3.tips.TipsNotification;

import java.util.Calendar;
import java.util.Locale;

public class NotifyTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = NotifyTask.class.getName();

    private Context mContext;

    private TipsNotification mTipsNotification;
    private TipPreferences mTipPreferences;

    private WeatherManager mWeatherManager;

    /**
     * When true, the same-day freshness check and the per-day stamp checks are bypassed, and the
     * matching tip posts on every run without updating any stamp.
     */
    private boolean mDebug;

    public NotifyTask(Context context) {
        this(context, false);
    }

    public NotifyTask(Context context, boolean debug) {
        mContext = context;
        mTipsNotification = new TipsNotification(mContext);
        mTipPreferences = TipPreferences.getInstance(mContext);
        mWeatherManager = WeatherManager.getInstance();

        mDebug = debug;
    }

    @Override
    protected Void doInBackground(String... params) {
        // params[0] is read without a length check, so execute must be given at least one string,
        // the alarm action.
        Log.i(TAG, "nthpower[doInBackground]params:" + params[0]);

        WeatherInfo weatherInfo = null;
        // The located city wins over the current city. If both are null, weatherInfo stays null
        // and the task does nothing.
        WeatherCity city = mWeatherManager.getLocatedCity();
        if (city == null) {
            city = mWeatherManager.getCurrentCity();
        }
        if (city != null) {
            weatherInfo = mWeatherManager.getWeatherInfo(city.getCityId());
        }

        if (weatherInfo != null) {
            long update;

            // lDate is parsed as epoch milliseconds. An empty value counts as updated now, so the
            // freshness check below always passes.
            if(!TextUtils.isEmpty(weatherInfo.getCondition().lDate)) {
                update = Long.valueOf(weatherInfo.getCondition().lDate);
            } else {
                update = System.currentTimeMillis();
            }

            //update
            Calendar c_update = Calendar.getInstance(Locale.getDefault());
            c_update.setTimeInMillis(update);
            int update_DofY = c_update.get(Calendar.DAY_OF_YEAR);

            String action = params[0];

            Calendar now = Calendar.getInstance(Locale.getDefault());
            int now_DofY = now.get(Calendar.DAY_OF_YEAR);
            int now_DofW = now.get(Calendar.DAY_OF_WEEK);

            // Only the day of year is compared here. The stamp checks below compare the year as
            // well.
            if (!mDebug && now_DofY != update_DofY) {
                Log.i(TAG, "nthpower[doInBackground]Today is not updated weather data!");
            } else if (TipAlarmManager.ACTION_ALARM_DAY.equals(action)) {
                if (mDebug) {
                    mTipsNotification.tipsSuddenNotify(weatherInfo);;
                } else {
                    // Holds the time in milliseconds of the last sudden tip shown; 0 means none
                    // has been recorded yet.
                    long dirty = mTipPreferences.getSuddenDirty();
                    if (dirty != 0) {
                        Calendar calendar = Calendar.getInstance(Locale.getDefault());
                        calendar.setTimeInMillis(dirty);
                        int dirty_DofY = calendar.get(Calendar.DAY_OF_YEAR);

                        // Posts only if the last stamp falls on another day and today is not
                        // Friday. For example, day 40 of one year against day 40 of the next
                        // differs by year, so the tip shows.
                        if ((dirty_DofY != now_DofY || calendar.get(Calendar.YEAR) != now.get(Calendar.YEAR)) && now_DofW != Calendar.FRIDAY) {
                            mTipsNotification.tipsSuddenNotify(weatherInfo);
                            // Stamping after posting makes any further day alarm on the same date
                            // take the else branch.
                            mTipPreferences.setSuddenDirty(System.currentTimeMillis());

                            Log.i(TAG, "nthpower[doInBackground]At this time, show sudden weather notification!");
                        } else {
                            Log.i(TAG, "nthpower[doInBackground]Already out of date, Cancel sudden weather notification!");
                        }
                    } else if (dirty == 0 && now_DofW != Calendar.FRIDAY) {
                        mTipsNotification.tipsSuddenNotify(weatherInfo);
                        mTipPreferences.setSuddenDirty(System.currentTimeMillis());

                        Log.i(TAG, "nthpower[doInBackground]At this time, show sudden weather notification!");
                    }
                }
            } else if (TipAlarmManager.ACTION_ALARM_WEEKEND.equals(action)) {
                if (mDebug) {
                    mTipsNotification.tipsWeekendNotify(weatherInfo);;
                } else {
                    // Mirrors the sudden branch with its own stamp, except that it requires Friday
                    // rather than excluding it.
                    long dirty = mTipPreferences.getWeekendDirty();
                    if (dirty != 0) {
                        Calendar calendar = Calendar.getInstance(Locale.getDefault());
                        calendar.setTimeInMillis(dirty);
                        int dirty_DofY = calendar.get(Calendar.DAY_OF_YEAR);

                        if ((dirty_DofY != now_DofY || calendar.get(Calendar.YEAR) != now.get(Calendar.YEAR)) && now_DofW == Calendar.FRIDAY) {
                            mTipsNotification.tipsWeekendNotify(weatherInfo);
                            mTipPreferences.setWeekendDirty(System.currentTimeMillis());

                            Log.i(TAG, "nthpower[doInBackground]At this time, show weekend weather notification!");
                        } else {
                            Log.i(TAG, "nthpower[doInBackground]Already out of date, Cancel weekend weather notification!");
                        }
                    } else if (dirty == 0 && now_DofW == Calendar.FRIDAY) {
                        mTipsNotification.tipsWeekendNotify(weatherInfo);
                        mTipPreferences.setWeekendDirty(System.currentTimeMillis());

                        Log.i(TAG, "nthpower[doInBackground]At this time, show weekend weather notification!");
                    } else {
                        Log.i(TAG, "nthpower[doInBackground]Already out of date, Cancel weekend weather notification!");
                    }
                }
            }
        }

        // The task produces no result.
        return null;
    }
}
