/*
 * Receives a task's result together with the task that produced it.
 */
package com.bravimex.weather3.ads;

import android.view.View;

public interface AdTaskCallback {
    void onSuccess(View view, AdTask adTask);

    void onError(int errorCode, String errorMessage, AdTask adTask);
}
