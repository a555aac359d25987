/*
 * Turns the comma-separated ad order string from config into AdObject lists. The open-screen
 * helpers read that string from the cached network config.
 */
package com.bravimex.weather3.ads;

import android.content.Context;
import android.text.TextUtils;

import com.bravimex.networkconfig.NWConfigs;
import com.bravimex.weather3.config.NWConfigsData;
import com.bravimex.weather3.core.service.common.Logger;

import java.util.ArrayList;

public class AdUtils {
    private static final String TAG = "AdUtils";

    /**
     * Expects entries like "AdMobNative:123,RsHubNative:abc". Each entry is trimmed and must split
     * into exactly two non-empty parts on ":". The type is matched to an AdType name ignoring
     * case. Entries with unknown types or extra colons, and None, are dropped. The method never
     * returns null, and null input gives an empty list.
     */
    public static ArrayList<AdObject> parseAdsOrderList(String adsOrderList) {
        ArrayList<AdObject> adObjectList = new ArrayList<AdObject>();

        if (adsOrderList != null) {
            String[] orderList = adsOrderList.split(",");
            if (orderList != null && orderList.length > 0) {
                for (String order : orderList) {
                    // Only the whole entry is trimmed, so "AdMobNative : 1" keeps a trailing space
                    // in the type and matches no type.
                    String[] adInfo = order.trim().split(":");
                    if (adInfo != null && adInfo.length == 2) {
                        String type = adInfo[0];
                        String id = adInfo[1];

                        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
                            continue;
                        }

                        if (AdType.FacebookNative.toString().equalsIgnoreCase(type)) {
                            adObjectList.add(new AdObject(AdType.FacebookNative, id));
                        } else if (AdType.AdMobNative.toString().equalsIgnoreCase(type)) {
                            adObjectList.add(new AdObject(AdType.AdMobNative, id));
                        } else if (AdType.AdMobNativeAdvanced.toString().equalsIgnoreCase(type)) {
                            adObjectList.add(new AdObject(AdType.AdMobNativeAdvanced, id));
                        } else if (AdType.RsHubNative.toString().equalsIgnoreCase(type)) {
                            adObjectList.add(new AdObject(AdType.RsHubNative, id));
                        } else if (AdType.AdJDBanner.toString().equalsIgnoreCase(type)) {
                            adObjectList.add(new AdObject(AdType.AdJDBanner, id));
                        }else if (AdType.RsHubOpenScreen.toString().equalsIgnoreCase(type)) {
                            adObjectList.add(new AdObject(AdType.RsHubOpenScreen, id));
                        }
                    }
                }
            }
        }
        return adObjectList;
    }

    /**
     * 获取开屏广告列表数据
     */
    public static ArrayList<AdObject> getOpenScreenAdList(Context context){
        // Returns null when there is no cached config, the cache is not NWConfigsData, or it has
        // no open-screen entry. Otherwise it returns the parsed list, which may be empty.
        ArrayList<AdObject> adObjectList = null;
        // Reads only what is already cached and does not request fresh config.
        NWConfigs nwConfigs = NWConfigs.getInstance(context.getApplicationContext(), NWConfigsData.class, null);
        Object cacheData = nwConfigs.getConfigValuesFromCache();

        if(cacheData != null && cacheData instanceof NWConfigsData){
            NWConfigsData cacheConfig = (NWConfigsData) cacheData;
            if (cacheConfig.getOpenScreenAdList() != null) {
                adObjectList = parseAdsOrderList(cacheConfig.getOpenScreenAdList().getValue());
                Logger.i(TAG,"adObjectList.size:"+adObjectList.size());
                if (adObjectList.size() > 0) {
                    AdObject ad = adObjectList.get(0);
                    Logger.i(TAG,"ad.type:"+ad.getType()+"ad.adId:"+ad.getAdId());
                }
            }
        }
        return adObjectList;
    }

    /**
     * 获取开屏广告列表的第一个数据
     */
    public static AdObject getOpenScreenAdObject(Context context){
        // Returns the first entry of the open-screen list, or null when that list is null or
        // empty.
        AdObject adObject = null;
        ArrayList<AdObject> adList = getOpenScreenAdList(context);
        if (adList != null && adList.size() > 0) {
            adObject = adList.get(0);
        }
        return adObject;
    }
}
