/*
 * Holds one shared handler whose handle call forwards to a single listener, when one is set. The
 * listener is replaced on each setListener call. The constructor is public, so instances made
 * directly are separate from the one getInstance returns.
 */
package com.bravimex.weather3.Handler;

import android.util.Log;

public class LocationHandler {
    private static final String TAG = "LocationHandler";
    private static LocationHandler instance = new LocationHandler();
    private Listener listener;

    public static LocationHandler getInstance(){
        return instance;
    }

    public LocationHandler() {

    }

    public void setListener(Listener listener){
        Log.d(TAG, "setListener");
        this.listener = listener;
    }

    public void handle(){
        Log.d(TAG, "handle");
        if(null != listener) {
            listener.onUpdate();
        }
    }

    /**
     * onUpdate does nothing unless a subclass overrides it.
     */
    public static class Listener{
        public void onUpdate(){

        }
    }

}
