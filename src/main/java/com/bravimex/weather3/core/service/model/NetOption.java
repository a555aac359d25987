/*
 * Mutable bag of request settings that callers fill through setters before a request is made;
 * nothing is validated here. Only the source and request type start from NetUtil constants. Every
 * other field is null until it is set, so readers must treat null as not given.
 */
package com.bravimex.weather3.core.service.model;

import com.bravimex.weather3.core.service.NetUtil;

/**
 * The settings of one city or weather request. The request type starts unknown (4096) and the
 * source type "unknown", which BaseTask.checkArguments tells apart.
 */
public class NetOption {
    private String mDomain;
    /**
     * Starts as NetUtil.SERVICE_UNKNOWN, not null, so a caller that never sets it can be found by
     * comparing with that constant.
     */
    private String mSourceType = NetUtil.SERVICE_UNKNOWN;
    private int mRequestType = NetUtil.REQUEST_UNKNOWN;
    private String mLanguage;
    private String mDeviceId;
    /**
     * City name, id and coordinates are separate ways to name a place; none is required here and
     * nothing checks that they agree.
     */
    private String mCityName;
    private String mCityId;
    /**
     * Latitude and longitude are kept as strings and passed on as given, with no parsing or range
     * check.
     */
    private String mGeoLat;
    private String mGeoLong;
    private String mCityType;
    private String mCountryCode;

    public String getDomain() {
        return mDomain;
    }

    public void setDomain(String domain) {
        this.mDomain = domain;
    }

    public String getSourceType() {
        return mSourceType;
    }

    public void setSourceType(String sourceType) {
        this.mSourceType = sourceType;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public void setRequestType(int requestType) {
        this.mRequestType = requestType;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        this.mCityName = cityName;
    }

    public String getCityId() {
        return mCityId;
    }

    public void setCityId(String cityId) {
        this.mCityId = cityId;
    }

    public String getGeoLat() {
        return mGeoLat;
    }

    public void setGeoLat(String geoLat) {
        this.mGeoLat = geoLat;
    }

    public String getGeoLong() {
        return mGeoLong;
    }

    public void setGeoLong(String geoLong) {
        this.mGeoLong = geoLong;
    }

    public String getCityType() {
        return mCityType;
    }

    public void setCityType(String cityType) {
        this.mCityType = cityType;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }
}
