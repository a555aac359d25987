/*
 * Declares the delivery operations the platform exposes: sending the user to an ad, showing the
 * cached open screen ad, and loading an icon or banner.
 */
package com.bravimex.rshub.adplatform.api;

import android.widget.ImageView;

import com.bravimex.rshub.adplatform.data.AppData;

public interface DeliveryApi {
    void deliver(AppData appData);

    void loadOpenScreenAds(OpenScreenAdView openScreenAdView, OnOpenScreenLoadedCallback onOpenScreenLoadedCallback);

    void downloadAndDisplay(ImageView imageView, AppData appData, String skey, int placeHolderId, ImageType imageType);

    public enum ImageType {
        APP_ICON,
        BANNER
    }
}
