/*
 * Callback reporting whether an open-screen ad loaded and when it was clicked.
 */
package com.bravimex.rshub.adplatform.api;

public interface OnOpenScreenLoadedCallback {
    public void onOpenScreenLoaded(boolean success);

    public void onOpenScreenAdClicked();
}
