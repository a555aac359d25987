/*
 * Schedules repeating wake-up alarms that broadcast tip actions to TipsReceiver: a daily smart
 * alert at 06:00, a daily smart forecast at 17:00, a daily alarm at 17:00 and a weekly alarm on
 * Friday at 16:00. Each alarm is a broadcast PendingIntent keyed by its own request code and
 * action. Setting an alarm replaces the previous alarm of that kind, and cancelling rebuilds the
 * same key to remove it. The single instance is created on the first getInstance call and keeps
 * that call's context. SmartNotifyTask compares against the smart action strings to choose its
 * branch.
 */
package com.bravimex.weather3.tips;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bravimex.weather3.core.service.common.Logger;

import java.util.Calendar;
import java.util.Locale;

/**
 * Control all alarm operations.<br>
 * Using Pending Intent and
 * 
 * @see android.app.AlarmManager to deal with alarm triggers
 */
public class TipAlarmManager {
    /**
     * Millisecond units: MINUTE is 60,000, HOUR 3,600,000, DAY 86,400,000 and WEEK 604,800,000.
     */
    public final static long MINUTE = 60 * 1000;

    public final static long HOUR = 60 * MINUTE;

    public final static long DAY = 24 * HOUR;

    public final static long WEEK = 7 * DAY;

    // Default notification interval
    public static final long DEFAULT_FORECAST_INTERVAL = 2 * DAY;

    /**
     * Broadcast actions carried by the alarm intents; TipsReceiver forwards them unchanged to
     * SmartNotifyTask.
     */
    public static final String ACTION_ALARM_DAY = "com.bravimex.weather3.tips.ACTION_ALARM_DAY";

    public static final String ACTION_ALARM_WEEKEND = "com.bravimex.weather3.tips.ACTION_ALARM_WEEKEND";

    // Smart Alert & Forecast
    public static final String ACTION_SMART_ALERT = "com.bravimex.weather3.tips.ACTION_SMART_ALERT";

    public static final String ACTION_SMART_FORECAST = "com.bravimex.weather3.tips.ACTION_SMART_FORECAST";

    /**
     * Distinct request codes keep the four PendingIntents apart even though they all target the
     * same receiver.
     */
    private static final int REQUEST_DAY_ALARM = 0x1001;

    private static final int REQUEST_WEEKEND_ALARM = 0x1002;

    // Smart Alert & Forecast
    private static final int REQUEST_SMART_ALERT = 0x1003;

    private static final int REQUEST_SMART_FORECAST = 0x1004;

    private static final String TAG = TipAlarmManager.class.getName();

    private static TipAlarmManager sTipAlarmManager = null;

    private Context mContext;

    private AlarmManager mAlarmManager;

    /**
     * The PendingIntents of the alarms set. The cancel methods rebuild them from request code and
     * action, so an alarm set by an earlier process is cancelled too.
     */
    private PendingIntent mDayPendingIntent = null;

    private PendingIntent mWeekPendingIntent = null;

    private Calendar mTodayCalendar;

    private Calendar mWeekCalendar;

    // Smart Alert & Forecast
    private PendingIntent mAlertPendingIntent = null;

    private PendingIntent mForecastPendingIntent = null;

    private TipAlarmManager(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Creates the instance lazily; a context passed on any later call is ignored because the first
     * one is stored.
     */
    public static TipAlarmManager getInstance(Context context) {
        if (sTipAlarmManager == null) {
            sTipAlarmManager = new TipAlarmManager(context);
        }
        return sTipAlarmManager;
    }

    public void setSmartAlertAlarm() {
        Logger.i(TAG, "set smart alert tip alarm");
        // Cancels the alarm this instance set earlier. AlarmManager also replaces an alarm whose
        // PendingIntent matches, so a new process that lost this field still ends up with one
        // alarm.
        if (mAlertPendingIntent != null) {
            mAlarmManager.cancel(mAlertPendingIntent);
        }

        Calendar todayCalendar = Calendar.getInstance(Locale.getDefault());
        // The start is 06:00 today. When that time has already passed, the first trigger fires
        // right away, and SmartNotifyTask's daily check then decides whether anything is posted.
        todayCalendar.set(Calendar.HOUR_OF_DAY, 6);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);

        Intent intent = new Intent(mContext, TipsReceiver.class);
        intent.setAction(ACTION_SMART_ALERT);
        // With flags 0, an existing PendingIntent with the same request code and action is reused
        // rather than a distinct one being made.
        mAlertPendingIntent = PendingIntent.getBroadcast(mContext, REQUEST_SMART_ALERT, intent, 0);

        // Scheduling failures are printed and swallowed, so the caller gets no sign that the alarm
        // was not set.
        try {
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, todayCalendar.getTimeInMillis(), DAY,
                    mAlertPendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSmartForecastAlarm() {
        Logger.i(TAG, "set smart forecast tip alarm");
        if (mForecastPendingIntent != null) {
            mAlarmManager.cancel(mForecastPendingIntent);
        }

        Calendar todayCalendar = Calendar.getInstance(Locale.getDefault());
        // The forecast runs at 17:00 every day; SmartNotifyTask's interval and Friday rules decide
        // whether a given run posts.
        todayCalendar.set(Calendar.HOUR_OF_DAY, 17);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);

        Intent intent = new Intent(mContext, TipsReceiver.class);
        intent.setAction(ACTION_SMART_FORECAST);
        mForecastPendingIntent = PendingIntent.getBroadcast(mContext, REQUEST_SMART_FORECAST, intent, 0);

        try {
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, todayCalendar.getTimeInMillis(), DAY,
                    mForecastPendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelSmartAlertAlarm() {
        Logger.i(TAG, "cancel smart alert tip alarm");
        // Rebuilding with the same receiver, action and request code yields a PendingIntent equal
        // to the scheduled one, which is what cancel matches on.
        mAlertPendingIntent = PendingIntent.getBroadcast(mContext, REQUEST_SMART_ALERT, new Intent(mContext, TipsReceiver.class).setAction(ACTION_SMART_ALERT), 0);
        if (mAlertPendingIntent != null) {
            mAlarmManager.cancel(mAlertPendingIntent);
            mAlertPendingIntent = null;
        }
    }

    public void cancelSmartForecastAlarm() {
        Logger.i(TAG, "cancel smart forecast tip alarm");
        mForecastPendingIntent = PendingIntent.getBroadcast(mContext, REQUEST_SMART_FORECAST, new Intent(mContext, TipsReceiver.class).setAction(ACTION_SMART_FORECAST), 0);
        if (mForecastPendingIntent != null) {
            mAlarmManager.cancel(mForecastPendingIntent);
            mForecastPendingIntent = null;
        }
    }

    public void setDayAlarm() {
        if (mDayPendingIntent != null) {
            mAlarmManager.cancel(mDayPendingIntent);
        }

        mTodayCalendar = Calendar.getInstance(Locale.getDefault());
        // Same 17:00 start as the smart forecast, but with its own request code and action, so the
        // two alarms coexist.
        mTodayCalendar.set(Calendar.HOUR_OF_DAY, 17);
        mTodayCalendar.set(Calendar.MINUTE, 0);
        mTodayCalendar.set(Calendar.SECOND, 0);
        mTodayCalendar.set(Calendar.MILLISECOND, 0);

        Intent intent = new Intent(mContext, TipsReceiver.class);
        intent.setAction(ACTION_ALARM_DAY);
        mDayPendingIntent = PendingIntent.getBroadcast(mContext, REQUEST_DAY_ALARM, intent, 0);

        try {
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, mTodayCalendar.getTimeInMillis(), DAY,
                    mDayPendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.i(TAG, "nthpower[setDayAlarm]set day alarm finish!");
    }

    public void setWeekAlarm() {
        if (mWeekPendingIntent != null) {
            mAlarmManager.cancel(mWeekPendingIntent);
        }

        mWeekCalendar = Calendar.getInstance(Locale.getDefault());
        // Moves the date to Friday within the calendar's current week, as bounded by the default
        // locale's week start. If that Friday 16:00 has passed, the first trigger fires at once
        // and then repeats every seven days.
        mWeekCalendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        mWeekCalendar.set(Calendar.HOUR_OF_DAY, 16);
        mWeekCalendar.set(Calendar.MINUTE, 0);
        mWeekCalendar.set(Calendar.SECOND, 0);
        mWeekCalendar.set(Calendar.MILLISECOND, 0);

        Intent intent = new Intent(mContext, TipsReceiver.class);
        intent.setAction(ACTION_ALARM_WEEKEND);
        mWeekPendingIntent = PendingIntent.getBroadcast(mContext, REQUEST_WEEKEND_ALARM, intent, 0);

        try {
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, mWeekCalendar.getTimeInMillis(), WEEK,
                    mWeekPendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.i(TAG, "nthpower[setWeekAlarm]set week alarm finish!");
    }

    public void cancelDayAlarm() {
        mDayPendingIntent = PendingIntent.getBroadcast(mContext, REQUEST_DAY_ALARM, new Intent(mContext, TipsReceiver.class).setAction(ACTION_ALARM_DAY), 0);
        if (mDayPendingIntent != null) {
            mAlarmManager.cancel(mDayPendingIntent);
            mDayPendingIntent = null;
            Logger.i(TAG, "nthpower[cancelDayAlarm]day alarm has been cancelled!");
        }
    }

    public void cancelWeekAlarm() {
        mWeekPendingIntent = PendingIntent.getBroadcast(mContext, REQUEST_WEEKEND_ALARM, new Intent(mContext, TipsReceiver.class).setAction(ACTION_ALARM_WEEKEND), 0);
        if (mWeekPendingIntent != null) {
            mAlarmManager.cancel(mWeekPendingIntent);
            mWeekPendingIntent = null;
            Logger.i(TAG, "nthpower[cancelWeekAlarm]week alarm has been cancelled!");
        }
    }
}
