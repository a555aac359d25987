/*
 * A mutable bean describing one tips notification. Each setter stores its argument unchanged and
 * each getter returns the stored value, with no checks. Int fields start at 0, strings at null and
 * the located mark at false, so any field the builder skips reads back as that default.
 */
package com.bravimex.weather3.tips;

/**
 * What one tips notification shows: resource ids of its icons, background, title and message (0
 * when unset), or literal title and message text, plus the city and its located mark.
 */
public class TipSummary {
    /**
     * Held as a string; nothing here checks it against a set of known types.
     */
    private String mWeatherType;

    /**
     * The large icon and the small icon below are separate ids, so setting one leaves the other at
     * 0.
     */
    private int mIconRes;

    private int mSmallIconRes;

    private int mBackground;

    private int mTitleRes;

    private String mTitle;

    /**
     * This id and the literal message below are held apart; setting one does not clear the other.
     */
    private int mMessageRes;

    private String mMessage;

    /**
     * The city name is stored as given; the located mark is set separately through setLocated.
     */
    private String mCity;

    /**
     * Stays false until setLocated(true) is called.
     */
    private boolean mLocated;

    public String getWeatherType() {
        return mWeatherType;
    }

    public void setWeatherType(String weatherType) {
        mWeatherType = weatherType;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public void setIconRes(int iconRes) {
        mIconRes = iconRes;
    }

    public int getSmallIconRes() {
        return mSmallIconRes;
    }

    public void setSmallIconRes(int smallIconRes) {
        mSmallIconRes = smallIconRes;
    }

    public int getBackground() {
        return mBackground;
    }

    public void setBackground(int background) {
        mBackground = background;
    }

    public int getTitleRes() {
        return mTitleRes;
    }

    public void setTitleRes(int titleRes) {
        mTitleRes = titleRes;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getMessageRes() {
        return mMessageRes;
    }

    public void setMessageRes(int messageRes) {
        mMessageRes = messageRes;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public boolean isLocated() {
        return mLocated;
    }

    public void setLocated(boolean located) {
        mLocated = located;
    }
}
