/*
 * Measures the first session of each local date, from the first activity resume on a date that
 * differs from the stored one until no tracked activity remains started. onActivityResumed starts
 * recording and collects activity class names; onActivityStopped removes them. When the list
 * empties it sends a FirstUseTimeEvent with both timestamps and stores the date in default
 * SharedPreferences, so later resumes that day start no new recording.
 */
package com.bravimex.weather3.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravimex.weather3.statistics.event.FirstUseTimeEvent;
import com.bravimex.weather3.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifeCallback implements Application.ActivityLifecycleCallbacks {

    private Context mContext;

    /**
     * Simple class names of activities resumed while recording, each name at most once, so two
     * live instances of one class share one entry.
     */
    private List<String> mActivityList;

    private boolean mIsNeedRecord = false;

    private long mFirstUseStartTime;

    private static final String FIRST_USE_TIME = "first_use_time";

    public ActivityLifeCallback(Context ctx){
        mContext = ctx;
        mActivityList = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(!mIsNeedRecord){
            String lastUseTime = getLastUseTime();
            String curUseTime = TimeUtils.toLocalDate();
            // Example: no stored date, or a stored date unlike today's, starts recording now; an
            // equal stored date skips it.
            if(TextUtils.isEmpty(lastUseTime) || !lastUseTime.equals(curUseTime)){
                mIsNeedRecord = true;
                mFirstUseStartTime = System.currentTimeMillis();
            }
        }

        if(mIsNeedRecord){
            String activityName = activity.getClass().getSimpleName();
            if(!mActivityList.contains(activityName)){
                mActivityList.add(activityName);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

        if(mIsNeedRecord){
            String activityName = activity.getClass().getSimpleName();
            mActivityList.remove(activityName);
            // Example: A and B resumed, then A stopped, leaves [B]; B stopped empties the list and
            // ends the session.
            if(mActivityList.size() < 1){
                FirstUseTimeEvent obj = new FirstUseTimeEvent(
                        mContext,
                        mFirstUseStartTime,
                        System.currentTimeMillis());
                obj.sendEvent();
                // Saves the date at stop time, which becomes the value compared on the next
                // resume.
                saveLastUseTime(TimeUtils.toLocalDate());
                mIsNeedRecord = false;
                mFirstUseStartTime = 0l;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(
            Activity activity,
            Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(
            Activity activity) {

    }

    private String getLastUseTime(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getString(FIRST_USE_TIME, "");
    }

    private void saveLastUseTime(String time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FIRST_USE_TIME, time);
        editor.commit();
    }
}
