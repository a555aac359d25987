/*
 * Plain record of a saved city: a numeric row id, the string city id and name, a sort position, a
 * time zone, flags for current and located, and an hourly timestamp. The weatherId and forecast0
 * to forecast9 ints are marked deprecated and have only plain accessors. Every member is a direct
 * getter or setter with no checks, and the flags and timestamp start at false and zero.
 */
package com.bravimex.weather3.core.data;

public class WeatherCity {
    /**
     * Numeric id returned by getId, separate from the string cityId.
     */
    private int _id;
    private String cityId;
    private String cityName;
    /**
     * Like the other deprecated forecast ints below, it defaults to 0 when never set.
     */
    @Deprecated
    private int forecast0;
    @Deprecated
    private int forecast1;
    @Deprecated
    private int forecast2;
    @Deprecated
    private int forecast3;
    @Deprecated
    private int forecast4;
    @Deprecated
    private int forecast5;
    @Deprecated
    private int forecast6;
    @Deprecated
    private int forecast7;
    @Deprecated
    private int forecast8;
    @Deprecated
    private int forecast9;
    /**
     * Stored and returned unchanged; this class does no ordering or validation of it.
     */
    private int sortId;
    private String timeZone;
    @Deprecated
    private int weatherId;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean isCurrent = false;
    private boolean isLocated = false;
    /**
     * Starts at zero until setHourlyTime is called.
     */
    private long hourlyTime = 0L;

    /**
     * Returns the numeric _id, whereas CityInfo.getId returns the string city id.
     */
    public int getId() {
        return this._id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public String getCityId() {
        return this.cityId;
    }

    public void setCityId(String id) {
        this.cityId = id;
    }

    public String getCityName() {
        return this.cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getTimeZone() {
        return this.timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isCurrent() {
        return this.isCurrent;
    }

    public void setCurrent(boolean current) {
        this.isCurrent = current;
    }

    public boolean isLocated() {
        return this.isLocated;
    }

    public void setLocated(boolean located) {
        this.isLocated = located;
    }

    /**
     * Deprecated accessor kept alongside the deprecated field, reading 0 when never set.
     */
    @Deprecated
    public int getWeatherId() {
        return this.weatherId;
    }

    @Deprecated
    public void setWeatherId(int id) {
        this.weatherId = id;
    }

    @Deprecated
    public int getForecast0() {
        return this.forecast0;
    }

    @Deprecated
    public void setForecast0(int id) {
        this.forecast0 = id;
    }

    @Deprecated
    public int getForecast1() {
        return this.forecast1;
    }

    @Deprecated
    public void setForecast1(int id) {
        this.forecast1 = id;
    }

    @Deprecated
    public int getForecast2() {
        return this.forecast2;
    }

    @Deprecated
    public void setForecast2(int id) {
        this.forecast2 = id;
    }

    @Deprecated
    public int getForecast3() {
        return this.forecast3;
    }

    @Deprecated
    public void setForecast3(int id) {
        this.forecast3 = id;
    }

    @Deprecated
    public int getForecast4() {
        return this.forecast4;
    }

    @Deprecated
    public void setForecast4(int id) {
        this.forecast4 = id;
    }

    @Deprecated
    public int getForecast5() {
        return this.forecast5;
    }

    @Deprecated
    public void setForecast5(int id) {
        this.forecast5 = id;
    }

    @Deprecated
    public int getForecast6() {
        return this.forecast6;
    }

    @Deprecated
    public void setForecast6(int id) {
        this.forecast6 = id;
    }

    @Deprecated
    public int getForecast7() {
        return this.forecast7;
    }

    @Deprecated
    public void setForecast7(int id) {
        this.forecast7 = id;
    }

    @Deprecated
    public int getForecast8() {
        return this.forecast8;
    }

    @Deprecated
    public void setForecast8(int id) {
        this.forecast8 = id;
    }

    @Deprecated
    public int getForecast9() {
        return this.forecast9;
    }

    @Deprecated
    public void setForecast9(int id) {
        this.forecast9 = id;
    }

    /**
     * Returns the value last given to setHourlyTime, or zero if it was never called.
     */
    public long getHourlyTime() {
        return this.hourlyTime;
    }

    public void setHourlyTime(long time) {
        this.hourlyTime = time;
    }
}
