/*
 * Interface a caller implements to receive an ad view, load failures, clicks and closing.
 */
package com.bravimex.weather3.ads;

import android.view.View;

public interface AdCallback {
    void onSuccess(View view);

    void onError(int errorCode, String message);

    void onClicked();

    void onClose();
}
