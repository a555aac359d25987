/*
 * Holds the Activity that share helpers work with, clears it in finish, and makes subclasses
 * report whether their target app is installed.
 */
package com.bravimex.weather3.share;

import android.app.Activity;

public abstract class BaseShare {

    protected static final String TAG = "MyBaseShare";
    protected Activity mContext;

    public BaseShare(Activity activity) {
        mContext = activity;
    }

    public void finish() {
        if (mContext != null) {
            mContext = null;
        }
    }

    public abstract boolean isAppInstalled();

}
