/*
 * Watches package-removal broadcasts and, when the removed package is this app itself, kills the
 * current process. Other actions and other packages are only logged.
 */
package com.bravimex.weather3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RemovePackageReceiver extends BroadcastReceiver {
    private static final String TAG = "RemovePackageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive action=" + intent.getAction());
        String action = intent.getAction();

        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // The intent data is a package URI whose scheme-specific part is the package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            Log.d(TAG, "packageName=" + packageName);
            if (context.getPackageName().equals(packageName)) {
                Log.d(TAG, "weather has been removed -> killProcess");
                android.os.Process.killProcess(android.os.Process.myPid());    //获取PID 
            }
        }

    }

}
