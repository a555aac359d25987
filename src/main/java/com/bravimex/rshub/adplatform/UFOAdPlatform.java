/*
 * Builds the ad platform's entry point from a context, an optional vendor, country and package
 * name. Missing vendor and package values are filled from the device brand and the app's own
 * package. It then creates one Delivery and one Offers that shares that Delivery, and starts a
 * background thread to set up the device identifiers. Callers reach the two features only through
 * getDeliveryApi and getOffersApi.
 */
package com.bravimex.rshub.adplatform;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bravimex.rshub.adplatform.api.Delivery;
import com.bravimex.rshub.adplatform.api.DeliveryApi;
import com.bravimex.rshub.adplatform.api.Offers;
import com.bravimex.rshub.adplatform.api.OffersApi;
import com.bravimex.rshub.adplatform.util.Utils;

public class UFOAdPlatform {
    private Context mContext;
    private Delivery mDelivery;
    private Offers mOffers;

    /**
     * Each overload builds a new platform, with its own Delivery and Offers, on every call. Being
     * synchronized only makes the constructions run one at a time.
     */
    public static synchronized UFOAdPlatform newInstance(Context context, String vendor, String country, String packageName) {
        return new UFOAdPlatform(context, vendor, country, packageName);
    }

    /**
     * Leaves the package name null, so it falls back to the app's own package.
     */
    public static synchronized UFOAdPlatform newInstance(Context context, String vendor, String country) {
        return new UFOAdPlatform(context, vendor, country, null);
    }

    /**
     * Uses the app's package, the device brand as vendor, and a null country.
     */
    public static synchronized UFOAdPlatform newInstance(Context context) {
        return new UFOAdPlatform(context, null, null, null);
    }

    private UFOAdPlatform(Context context, String vendor, String country, String packageName) {
        this.mContext = context;
        // Empty or null values fall back: packageName to the context's package, and vendor to
        // Build.BRAND, so vendor "" becomes the device brand. Country is passed on unchanged, even
        // when null.
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        if (TextUtils.isEmpty(vendor)) {
            vendor = Build.BRAND;
        }
        // Delivery has to be built first because Offers receives it.
        this.mDelivery = new Delivery(this.mContext, vendor, country, packageName);
        this.mOffers = new Offers(this.mContext, vendor, country, packageName, this.mDelivery);
        initGoogleIds();
    }

    private void initGoogleIds() {
        // Runs on a new thread so the constructor returns at once, and the caller may get the
        // instance before both ids are set up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utils.initAndroidId(UFOAdPlatform.this.mContext);
                Utils.initGoogleAdId(UFOAdPlatform.this.mContext);
            }
        }).start();
    }

    public DeliveryApi getDeliveryApi() {
        // Throws IllegalStateException rather than returning null when the feature is missing.
        if (this.mDelivery == null) {
            throw new IllegalStateException("Delivery feature is not initialized!");
        }
        return this.mDelivery;
    }

    public OffersApi getOffersApi() {
        if (this.mOffers == null) {
            throw new IllegalStateException("Offers feature is not initialized!");
        }
        return this.mOffers;
    }
}
