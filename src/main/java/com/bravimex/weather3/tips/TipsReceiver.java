/*
 * Forwards each received alarm action to SmartNotifyTask on the thread pool executor, so the
 * weather lookup and notification work run off the main thread.
 */
package com.bravimex.weather3.tips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

public class TipsReceiver extends BroadcastReceiver {
    private static final String TAG = TipsReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG,"nthpower[onReceive]action:" + intent.getAction());
        new SmartNotifyTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intent.getAction());
    }
}
