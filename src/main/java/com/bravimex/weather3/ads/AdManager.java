/*
 * Loads one ad into a container by trying ad tasks built from an ordered config list and keeping
 * the first one that succeeds. loadAd rebuilds the task queue from mAdData and then starts tasks
 * from its head through scheduleNextTask. Every task reports to one TaskCallback created for that
 * load. Its first success is passed to the caller's AdCallback, and the other running tasks are
 * cancelled. After an error, the next queued task is started only once every other running task
 * has finished. The caller gets an error only when the queue is empty.
 */
package com.bravimex.weather3.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bravimex.weather3.ads.task.AdMobNativeAdvancedTask;
import com.bravimex.weather3.ads.task.AdMobNativeTask;
import com.bravimex.weather3.ads.task.FacebookNativeTask;
import com.bravimex.weather3.ads.task.JDBannerTask;
import com.bravimex.weather3.ads.task.RsHubNativeTask;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class AdManager {
    private static final String TAG = "AdManager";
    private static final String INVALID_AD_ID = "invalid_id";
    private AdCallback mCallback;
    /**
     * A new instance is created for each load that has tasks. Callbacks compare themselves with
     * it, so results that arrive from an earlier load are dropped.
     */
    private TaskCallback mTaskCallback;
    private AdType mAdType = AdType.None;
    private ArrayList<AdObject> mAdData;
    private Context mContext;
    private ViewGroup mContainer;
    private int mViewWidth;
    private String mAdId;
    /**
     * Becomes true at the first success in the current load. After that, later successes are
     * destroyed and later errors are only logged.
     */
    private boolean requestAdSuccess = false;

    /**
     * Tasks built for this load but not yet started, in config order.
     */
    final ArrayDeque<AdTask> mTasks = new ArrayDeque<AdTask>();
    /**
     * Tasks started in this load. They stay here until the next load's initData runs, so onDestroy
     * and isVideoFullScreen can still reach them.
     */
    final List<AdTask> mRunningTasks = new ArrayList<>();

    public AdManager(Context context, ViewGroup container, int width, ArrayList<AdObject> data) {
        this.mContext = context;
        this.mContainer = container;
        this.mViewWidth = width;
        this.mAdData = data;
    }

    public void setAdsCallback(AdCallback callback) {
        this.mCallback = callback;
    }

    public void loadAd() {
        loadAd(mCallback);
    }

    /**
     * With a null callback, nothing else is done. Missing config data and an empty task list (for
     * example, when every id is empty or "invalid_id") are both reported at once as PARAMS_ERROR.
     */
    public void loadAd(AdCallback callback) {
        this.mCallback = callback;
        if (null == mCallback) {
            Log.d(TAG, "[loadAd] : callback is null");
            return;
        }

        if (null == mAdData) {
            Log.d(TAG, "[loadAd] : no config data");
            callback.onError(AdErrorCode.PARAMS_ERROR, "no config data");
            return;
        }

        initViewWidth();
        initData();

        if (mTasks.size() < 1) {
            Log.d(TAG, "[loadAd] : no task execute");
            callback.onError(AdErrorCode.PARAMS_ERROR, "no task execute");
        } else {
            this.requestAdSuccess = false;
            mTaskCallback = new TaskCallback();
            scheduleNextTask();
        }
    }

    /**
     * Starts the head task. If that task's class did not succeed last time, it also starts the
     * following task at the same moment. Example: queue [A (failed last time), B (succeeded), C]
     * starts A and B, and leaves C queued. It returns false only when the queue was already empty,
     * which onError reads as "nothing left to try".
     */
    private synchronized boolean scheduleNextTask() {
        boolean ret = false;
        final AdTask task = mTasks.poll();

        if (task != null) {
            ret = true;
            task.requestAd(mTaskCallback);
            Log.d(TAG, "request ad type = " + task.getAdType().name() + "  ad id = " + task.getAdId());
            mRunningTasks.add(task);
        }

        // If this task failed last time, start the next one in parallel
        if (task != null && !task.isLastTaskSuccess()) {
            scheduleNextTask();
        }
        return ret;
    }

    private void initData() {
        // Releases and forgets the tasks of a previous load. onDestroy then only reaches tasks
        // from this load.
        onDestroy();
        mRunningTasks.clear();
        mTaskCallback = null;
        this.mAdType = AdType.None;
        fillAdTask();
    }

    /**
     * When no width was given, the width is worked out on the container's next global layout as
     * its width minus its horizontal padding. fillAdTask copies whatever mViewWidth holds when it
     * runs.
     */
    private void initViewWidth() {
        if (mViewWidth <= 0 && mContainer != null) {
            mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(
                            this);
                    mViewWidth = mContainer.getWidth() - mContainer.getPaddingLeft()
                            - mContainer.getPaddingRight();
                }
            });
        }
    }

    private void fillAdTask() {
        if (mTasks.size() > 0) {
            mTasks.clear();
        }
        for (AdObject adObject : mAdData) {
            AdType type = adObject.getType();
            AdTask task = getTaskByType(type, adObject.getAdId());

            if (task != null) {
                task.setViewWidth(mViewWidth);
                mTasks.offer(task);
            }
        }
    }

    /**
     * Returns null for an empty id, for "invalid_id", and for types with no case here, such as
     * None or RsHubOpenScreen. Those config entries are skipped. The id is trimmed before use.
     */
    private AdTask getTaskByType(AdType type, String adId) {
        AdTask task = null;
        if (TextUtils.isEmpty(adId) || INVALID_AD_ID.equals(adId)) {
            return null;
        }
        switch (type) {
            case FacebookNative:
                task = new FacebookNativeTask(mContext, adId.trim());
                break;
            case AdMobNative:
                task = new AdMobNativeTask(mContext, adId.trim());
                break;
            case RsHubNative:
                task = new RsHubNativeTask(mContext, adId.trim());
                break;
            case AdMobNativeAdvanced:
                task = new AdMobNativeAdvancedTask(mContext, adId.trim());
                break;
            case AdJDBanner:
                task = new JDBannerTask(mContext, adId.trim());
                break;
            default:
                break;
        }
        return task;
    }

    public AdType getAdType() {
        return mAdType;
    }

    public void onDestroy() {
        if (mRunningTasks != null && mRunningTasks.size() > 0) {
            for (AdTask task : mRunningTasks) {
                task.onDestroy();
            }
        }
    }

    /**
     * Answers only after a success, by asking the running task whose id matches the winning id.
     */
    public boolean isVideoFullScreen() {
        if (requestAdSuccess) {
            for (AdTask task : mRunningTasks) {
                if (task.getAdId().equals(mAdId)) {
                    return task.isVideoFullScreen();
                }
            }
        }
        return false;
    }

    private class TaskCallback implements AdTaskCallback {
        @Override
        public void onSuccess(View view, AdTask adTask) {
            Log.d(TAG, "[TaskCallback] onSuccess: " + adTask.getAdType().name());
            // This callback belongs to an earlier load, so the ad it produced is released instead
            // of being shown.
            if (this != mTaskCallback) {
                adTask.onDestroy();
                return;
            }
            if (!requestAdSuccess) {
                AdManager.this.requestAdSuccess = true;
                mAdType = adTask.getAdType();
                mAdId = adTask.getAdId();

                if (mCallback != null) {
                    Log.d(TAG, "[TaskCallback] success return view : " + mAdType.name());
                    // Gives the winning task the caller's callback so it can report clicks and
                    // closing later.
                    adTask.setAdCallback(mCallback);
                    mCallback.onSuccess(view);
                }

                // Other running tasks are matched by ad id, so a task that shares the winner's id
                // is not cancelled.
                for (AdTask task : mRunningTasks) {
                    if (!adTask.getAdId().equals(task.getAdId())) {
                        task.onCancel();
                    }
                }
            } else {
                adTask.onDestroy();
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage, AdTask adTask) {
            Log.d(TAG, "[TaskCallback] onError: " + adTask.getAdType().name() + " errorCode = " + errorCode + " errorMessage = " + errorMessage);
            if (this != mTaskCallback) {
                return;
            }
            if (!requestAdSuccess) {
                // Example: A and B are running and A fails while B has not finished, so this
                // waits. When B then fails, A counts as finished, the next queued task starts, and
                // B's error reaches the caller only when the queue is empty.
                for (AdTask task : mRunningTasks) {
                    if (!adTask.getAdId().equals(task.getAdId())) {
                        if (!task.isFinish()) {
                            Log.d(TAG, "[TaskCallback] onError: wait other task finish");
                            return;
                        }
                    }
                }

                if (!scheduleNextTask() && mCallback != null) {
                    mCallback.onError(errorCode, errorMessage);
                }
            } else {
                Log.d(TAG, "[TaskCallback] onError: has success return");
            }

        }
    }

}
