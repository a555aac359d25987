/*
 * Plain data holder for remote configuration values, each kept as a BooleanElement, StringElement
 * or LongElement wrapper instead of a raw value. It has no logic: every field has one getter and
 * one setter, nothing is validated or given a default, and each getter returns the reference last
 * set, or null if its setter was never called.
 */
package com.bravimex.weather3.config;

import com.bravimex.configelment.BooleanElement;
import com.bravimex.configelment.LongElement;
import com.bravimex.configelment.StringElement;

public class NWConfigsData {
    /**
     * Flags are held as BooleanElement wrappers; a null field means the value was never set, which
     * is not the same as false.
     */
    private BooleanElement isShowAds;
    private BooleanElement isShowACLink;

    /**
     * Identifier and URL strings are stored exactly as given, without trimming, checking or
     * fallback.
     */
    private StringElement adMobNativeId;
    private StringElement fbNativeId;
    private StringElement adMobId;
    /**
     * Durations are held as LongElement wrappers; this class fixes no unit and applies no range
     * check.
     */
    private LongElement blockAdDurAfterClick;
    private StringElement jdCheckUrl;
    /**
     * adsOrder and adsOrderList are separate fields; neither is derived from or kept in step with
     * the other here.
     */
    private StringElement adsOrder;
    private StringElement adsOrderList;

    private StringElement rsHubNativeId;

    private BooleanElement useUMengStatistics;
    private BooleanElement useUMengCrash;
    private BooleanElement useUMengCustom;

    private StringElement openScreenAdList;

    /**
     * Setting this object here does not write the stored notification duration in WeatherConfig;
     * the two are independent unless a caller copies one to the other.
     */
    private LongElement notificationDur;

    public BooleanElement getIsShowAds() {
        return isShowAds;
    }

    public void setIsShowAds(BooleanElement isShowAds) {
        this.isShowAds = isShowAds;
    }

    public BooleanElement getIsShowACLink() {
        return isShowACLink;
    }

    public void setIsShowACLink(BooleanElement isShowACLink) {
        this.isShowACLink = isShowACLink;
    }

    public StringElement getFbNativeId() {
        return fbNativeId;
    }

    public void setFbNativeId(StringElement fbNativeId) {
        this.fbNativeId = fbNativeId;
    }

    public StringElement getAdMobId() {
        return adMobId;
    }

    public void setAdMobId(StringElement adMobId) {
        this.adMobId = adMobId;
    }

    public LongElement getBlockAdDurAfterClick() {
        return blockAdDurAfterClick;
    }

    public void setBlockAdDurAfterClick(LongElement blockAdDurAfterClick) {
        this.blockAdDurAfterClick = blockAdDurAfterClick;
    }

    public StringElement getJdCheckUrl() {
        return jdCheckUrl;
    }

    public void setJdCheckUrl(StringElement jdCheckUrl) {
        this.jdCheckUrl = jdCheckUrl;
    }

    public StringElement getAdMobNativeId() {
        return adMobNativeId;
    }

    public void setAdMobNativeId(StringElement adMobNativeId) {
        this.adMobNativeId = adMobNativeId;
    }

    public StringElement getAdsOrder() {
        return adsOrder;
    }

    public void setAdsOrder(StringElement adsOrder) {
        this.adsOrder = adsOrder;
    }

    public StringElement getAdsOrderList() {
        return adsOrderList;
    }

    public void setAdsOrderList(StringElement adsOrderList) {
        this.adsOrderList = adsOrderList;
    }

    public StringElement getRsHubNativeId() {
        return rsHubNativeId;
    }

    public void setRsHubNativeId(StringElement rsHubNativeId) {
        this.rsHubNativeId = rsHubNativeId;
    }

    public BooleanElement getUseUMengStatistics() {
        return useUMengStatistics;
    }

    public void setUseUMengStatistics(BooleanElement useUMengStatistics) {
        this.useUMengStatistics = useUMengStatistics;
    }

    public BooleanElement getUseUMengCrash() {
        return useUMengCrash;
    }

    public void setUseUMengCrash(BooleanElement useUMengCrash) {
        this.useUMengCrash = useUMengCrash;
    }

    public BooleanElement getUseUMengCustom() {
        return useUMengCustom;
    }

    public void setUseUMengCustom(BooleanElement useUMengCustom) {
        this.useUMengCustom = useUMengCustom;
    }

    public StringElement getOpenScreenAdList() {
        return openScreenAdList;
    }

    public void setOpenScreenAdList(StringElement openScreenAdList) {
        this.openScreenAdList = openScreenAdList;
    }

    public LongElement getNotificationDur() {
        return notificationDur;
    }

    public void setNotificationDur(LongElement notificationDur) {
        this.notificationDur = notificationDur;
    }
}
