/*
 * Ad kinds a config entry can name. None means nothing has been loaded.
 */
package com.bravimex.weather3.ads;

public enum AdType {
    None,
    FacebookNative,
    AdMobNative,
    RsHubNative,
    AdMobNativeAdvanced,
    AdJDBanner,
    RsHubOpenScreen;
}
