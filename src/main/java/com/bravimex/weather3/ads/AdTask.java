/*
 * Base for one ad request that AdManager drives. requestAd reports through an AdTaskCallback, and
 * AdManager reads isFinish to decide whether to wait for this task. The outcome of the previous
 * request is stored in shared preferences so the manager can start a task that failed last time
 * alongside the next one.
 */
package com.bravimex.weather3.ads;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class AdTask {
    private static final String DATA_TABLE = "ads_config";

    protected int mViewWidth;
    protected String mAdId;
    protected Context mContext;
    protected AdCallback mAdCallback;

    /**
     * AdManager's onError reads this flag and waits until it is true. Only subclasses can set it.
     */
    private boolean mIsFinish = false;

    protected AdTask(Context context, String adId) {
        this.mAdId = adId;
        this.mContext = context;
    }

    public String getAdId() {
        return mAdId;
    }

    public boolean isFinish() {
        return mIsFinish;
    }

    protected void setFinish(boolean finish) {
        this.mIsFinish = finish;
    }

    public abstract AdType getAdType();

    public abstract void requestAd(AdTaskCallback callback);

    public abstract void onCancel();

    public void setAdCallback(AdCallback callback) {
        this.mAdCallback = callback;
    }

    public void setViewWidth(int width) {
        this.mViewWidth = width;
    }

    /**
     * The flag is keyed by the subclass's simple name, so all tasks of one subclass share it
     * whatever their ad id. It is true if nothing has been recorded yet.
     */
    public boolean isLastTaskSuccess() {
        SharedPreferences sp = mContext.getSharedPreferences(DATA_TABLE, Context.MODE_PRIVATE);
        return sp.getBoolean(getClass().getSimpleName(), true);
    }

    public void setLastTaskResult(boolean result) {
        SharedPreferences sp = mContext.getSharedPreferences(DATA_TABLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(getClass().getSimpleName(), result);
        // commit writes the value synchronously before returning.
        editor.commit();
    }

    public abstract boolean isVideoFullScreen();

    public abstract void onDestroy();

}
