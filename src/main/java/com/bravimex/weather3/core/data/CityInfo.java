/*
 * Serializable holder for one city's location data: names and ids for the country and three admin
 * levels, coordinates and time zone as strings, the source type, the city type and a located flag.
 * Apart from plain accessors, getFullName builds a display label from the name, first admin level
 * and country, and clear, copyFrom and toString each cover every field except isLocated.
 */
package com.bravimex.weather3.core.data;

import android.text.TextUtils;

import java.io.Serializable;

public class CityInfo implements Serializable {
    /**
     * Fixed so instances serialized before a compatible field change can still be read back.
     */
    private static final long serialVersionUID = -4719465896719941478L;
    private String admin1;
    private String admin1ID;
    private String admin2;
    private String admin2ID;
    private String admin3;
    private String admin3ID;
    private String cityId;
    private String cityType;
    private String country;
    private String countryCode;
    private String countryID;
    /**
     * Left out of clear, copyFrom and toString, so it keeps its value through those calls and must
     * be set separately.
     */
    private boolean isLocated;
    private String latitude;
    private String longitude;
    private String mSourceType;
    private String name;
    private String timeZone;




    public boolean isLocated() {
        return isLocated;
    }

    public void setIsLocated(boolean isLocated) {
        this.isLocated = isLocated;
    }

    /**
     * Writes cityId, the field that both getId and getCityId return.
     */
    public void setId(String id) {
        cityId = id;
    }

    public void setSourceType(String sourceType) {
        mSourceType = sourceType;
    }

    public String getName() {
        return name;
    }

    /**
     * Skips null or empty parts, but a separator follows name and admin1 even when nothing comes
     * after them. "Paris", "Ile-de-France", "France" gives "Paris , Ile-de-France , France"; with
     * no country it gives "Paris , Ile-de-France , "; with all three empty it gives "".
     */
    public String getFullName() {
        StringBuilder cityname = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            cityname.append(name);
            cityname.append(" , ");
        }
        if (!TextUtils.isEmpty(admin1)) {
            cityname.append(admin1);
            cityname.append(" , ");
        }
        if (!TextUtils.isEmpty(country)) {
            cityname.append(country);
        }
        return cityname.toString();
    }

    public String getCityId() {
        return cityId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryID(String countryID) {
        this.countryID = countryID;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setAdmin1(String admin1) {
        this.admin1 = admin1;
    }

    public void setAdmin1ID(String admin1ID) {
        this.admin1ID = admin1ID;
    }

    public void setAdmin2(String admin2) {
        this.admin2 = admin2;
    }

    public void setAdmin2ID(String admin2ID) {
        this.admin2ID = admin2ID;
    }

    public void setAdmin3(String admin3) {
        this.admin3 = admin3;
    }

    public void setAdmin3ID(String admin3ID) {
        this.admin3ID = admin3ID;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longtitude) {
        this.longitude = longtitude;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getId() {
        return cityId;
    }

    public String getSourceType() {
        return mSourceType;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryID() {
        return countryID;
    }

    public String getAdmin1() {
        return admin1;
    }

    public String getAdmin1ID() {
        return admin1ID;
    }

    public String getAdmin2() {
        return admin2;
    }

    public String getAdmin2ID() {
        return admin2ID;
    }

    public String getAdmin3() {
        return admin3;
    }

    public String getAdmin3ID() {
        return admin3ID;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getCityType() {
        return cityType;
    }

    public void setCityType(String cityType) {
        this.cityType = cityType;
    }

    /**
     * Sets fields to empty strings rather than null, so getFullName returns "" afterwards and
     * toString shows blanks instead of "null".
     */
    public void clear() {
        cityId = "";
        mSourceType = "";
        name = "";
        country = "";
        countryID = "";
        countryCode = "";
        admin1 = "";
        admin1ID = "";
        admin2 = "";
        admin2ID = "";
        admin3 = "";
        admin3ID = "";
        latitude = "";
        longitude = "";
        timeZone = "";
        cityType = "";
    }

    /**
     * Copies field references from info, and a null info throws NullPointerException.
     */
    public void copyFrom(CityInfo info) {
        cityId = info.cityId;
        mSourceType = info.mSourceType;
        name = info.name;
        country = info.country;
        countryID = info.countryID;
        countryCode = info.countryCode;
        admin1 = info.admin1;
        admin1ID = info.admin1ID;
        admin2 = info.admin2;
        admin2ID = info.admin2ID;
        admin3 = info.admin3;
        admin3ID = info.admin3ID;
        latitude = info.latitude;
        longitude = info.longitude;
        timeZone = info.timeZone;
        cityType = info.cityType;
    }

    /**
     * Fields that were never set print as "null".
     */
    public String toString() {
        return ("cityId = " + cityId)
                + ("; SourceType = " + mSourceType)
                + ("; name = " + name)
                + ("; country = " + country)
                + ("; countryID = " + countryID)
                + ("; countryCode = " + countryCode)
                + ("; admin1 = " + admin1)
                + ("; admin1ID = " + admin1ID)
                + ("; admin2 = " + admin2)
                + ("; admin2ID = " + admin2ID)
                + ("; admin3 = " + admin3)
                + ("; admin3ID = " + admin3ID)
                + ("; latitude = " + latitude)
                + ("; longitude = " + longitude)
                + ("; timezone = " + timeZone)
                + ("; cityType = " + cityType);
    }
}
