/*
 * Stand-in for the Baidu location SDK's BDLocation (not served): called members only. A fix of this
 * stand-in never has coordinates or an address; LocationClient hands out only "no fix" results.
 */
package com.baidu.location;

public class BDLocation {
    /** Result type of a failed location request. */
    public static final int TypeServerError = 167;

    private int mLocType = TypeServerError;
    private double mLatitude = Double.MIN_VALUE;
    private double mLongitude = Double.MIN_VALUE;

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getCoorType() {
        return "bd09ll";
    }

    public String getCountry() {
        return null;
    }

    public String getCountryCode() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getStreetNumber() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }

    public int getLocationWhere() {
        return 0;
    }
}
