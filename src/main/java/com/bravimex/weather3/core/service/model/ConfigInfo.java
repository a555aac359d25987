/*
 * Plain holder of two strings with no checks; both stay null until they are set.
 */
package com.bravimex.weather3.core.service.model;

/**
 * The weather server's domain and source type.
 */
public class ConfigInfo {
    private String mDomain;
    private String mSourceType;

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
}
