/*
 * Takes a snapshot of a BDLocation fix, with coordinates plus address parts, and uses it to decide
 * whether a new fix is in the same place as a saved one. A snapshot is built from a BDLocation or
 * restored from the DATA_NAME preferences. saveToPreferences stores it, and
 * cleanLocationPreferences invalidates it by blanking the coordinates. isSameCity first compares
 * address parts case-insensitively. When the country is empty on either side, it falls back to the
 * haversine distance from getDistance and a 200-metre threshold.
 */
package com.bravimex.weather3.data.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravimex.weather3.data.share.ShareConfig;
import com.baidu.location.BDLocation;

public class LocationCityInfo
{
    /**
     * Earth radius in metres, so getDistance returns metres.
     */
    private static final double EARTH_RADIUS = 6378137.0;
    /**
     * Threshold in metres below which two fixes count as the same place when isSameCity falls back
     * to distance.
     */
    public static final double DELTA_DISTANCE = 200.0;
    private double mLatitude;
    private double mLongitude;
    private String country;
    private String countryCode;
    private String province;
    private String city;
    private String cityCode;
    private String district;
    private String street;
    private String streetNumber;
    private String address;

    /**
     * Used only by getInstanceFromPreferences, which fills the fields directly.
     */
    private LocationCityInfo() {}

    public LocationCityInfo(BDLocation bdLocation)
    {
        mLatitude = bdLocation.getLatitude();
        mLongitude = bdLocation.getLongitude();
        country = bdLocation.getCountry();
        countryCode = bdLocation.getCountryCode();
        province = bdLocation.getProvince();
        city = bdLocation.getCity();
        cityCode = bdLocation.getCityCode();
        district = bdLocation.getDistrict();
        street = bdLocation.getStreet();
        streetNumber = bdLocation.getStreetNumber();
        address = bdLocation.getAddrStr();

    }

    /**
     * Returns true at once when country, province, city, district and street all match. City code,
     * street number and coordinates play no part in that check.
     */
    public boolean isSameCity(BDLocation bdLocation)
    {
        if (isAddrStrSame(country, bdLocation.getCountry()) &&
                isAddrStrSame(province, bdLocation.getProvince()) &&
                isAddrStrSame(city, bdLocation.getCity()) &&
                isAddrStrSame(district, bdLocation.getDistrict()) &&
                isAddrStrSame(street, bdLocation.getStreet()))
        {
            return true;
        }

        // Fall back to distance only when one of the addresses is missing
        if((!TextUtils.isEmpty(bdLocation.getCountry())) &&
                (!TextUtils.isEmpty(country)))
        {
            // Both countries are known, so a mismatch in any address part counts as a different
            // place without any distance being measured.
            return false;
        }

        // Example: two fixes on the equator 0.001 degrees of longitude apart are about 111.32 m
        // apart, which is below 200, so they count as the same place.
        double distance = getDistance(this.mLongitude,this.mLatitude,bdLocation.getLongitude(),bdLocation.getLatitude());
        if (distance < DELTA_DISTANCE)
        {
            return true;
        } else
        {
            return false;
        }

    }

    /**
     * A null on either side counts as a mismatch, so two null parts never match, while an empty
     * string does match another empty string.
     */
    private boolean isAddrStrSame(String addr1, String addr2)
    {
        if (addr1 == null || addr2 == null)
        {
            return false;
        }

        return addr1.equalsIgnoreCase(addr2);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("mLatitude:").append(this.mLatitude)
                .append(", mLongitude:").append(this.mLongitude)
                .append(", country:").append(this.country)
                .append(", countryCode:").append(this.countryCode)
                .append(", province:").append(this.province)
                .append(", city:").append(this.city)
                .append(", cityCode:").append(this.cityCode)
                .append(", district:").append(this.district)
                .append(", street:").append(this.street)
                .append(", streetNumber:").append(this.streetNumber)
                .append(", address:").append(this.address);

        return sb.toString();
    }

    /**
     * Coordinates are stored as strings via String.valueOf, and Double.valueOf parses them back on
     * restore. commit writes synchronously.
     */
    public void saveToPreferences(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(ShareConfig.DATA_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(ShareConfig.LOCATION_LATITUDE, String.valueOf(mLatitude));
        editor.putString(ShareConfig.LOCATION_LONGITUDE, String.valueOf(mLongitude));
        editor.putString(ShareConfig.LOCATION_COUNTRY, country);
        editor.putString(ShareConfig.LOCATION_COUNTRY_CODE, countryCode);
        editor.putString(ShareConfig.LOCATION_PROVINCE, province);
        editor.putString(ShareConfig.LOCATION_CITY, city);
        editor.putString(ShareConfig.LOCATION_CITY_CODE, cityCode);
        editor.putString(ShareConfig.LOCATION_DISTRICT, district);
        editor.putString(ShareConfig.LOCATION_STREET, street);
        editor.putString(ShareConfig.LOCATION_STREET_NUMBER, streetNumber);
        editor.putString(ShareConfig.LOCATION_ADDRESS, address);

        editor.commit();
    }

    /**
     * Returns null unless both coordinate strings are non-empty. The full address string is not
     * read back, so a restored snapshot leaves it null. Address keys that are absent default to
     * empty strings, and an empty stored country makes isSameCity fall back to distance.
     */
    public static LocationCityInfo getInstanceFromPreferences(Context context)
    {
        LocationCityInfo locationCityInfo = null;

        SharedPreferences preferences = context.getSharedPreferences(ShareConfig.DATA_NAME,
                Context.MODE_PRIVATE);

        String latitude = preferences.getString(ShareConfig.LOCATION_LATITUDE, "");
        String longitude = preferences.getString(ShareConfig.LOCATION_LONGITUDE, "");

        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude))
        {
            locationCityInfo = new LocationCityInfo();

            locationCityInfo.mLatitude = Double.valueOf(latitude);
            locationCityInfo.mLongitude = Double.valueOf(longitude);
            locationCityInfo.country = preferences.getString(ShareConfig.LOCATION_COUNTRY, "");
            locationCityInfo.countryCode = preferences.getString(ShareConfig.LOCATION_COUNTRY_CODE, "");
            locationCityInfo.province = preferences.getString(ShareConfig.LOCATION_PROVINCE, "");
            locationCityInfo.city = preferences.getString(ShareConfig.LOCATION_CITY, "");
            locationCityInfo.cityCode = preferences.getString(ShareConfig.LOCATION_CITY_CODE,"");
            locationCityInfo.district = preferences.getString(ShareConfig.LOCATION_DISTRICT, "");
            locationCityInfo.street = preferences.getString(ShareConfig.LOCATION_STREET, "");
            locationCityInfo.streetNumber = preferences.getString(ShareConfig.LOCATION_STREET_NUMBER, "");
        }

        return locationCityInfo;
    }

    /**
     * Blanking only the two coordinate keys is enough to make getInstanceFromPreferences return
     * null. The address keys keep their old values.
     */
    public static void cleanLocationPreferences(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(ShareConfig.DATA_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(ShareConfig.LOCATION_LATITUDE, "");
        editor.putString(ShareConfig.LOCATION_LONGITUDE, "");
        editor.commit();
    }
    

    // Great-circle distance in meters (haversine formula)
    public static double getDistance(double longitude1, double latitude1,
                                            double longitude2, double latitude2) {
        // Here a is the latitude difference and b the longitude difference, both in radians. s is
        // the central angle before it is scaled by the radius.
        double Lat1 = rad(latitude1);
        double Lat2= rad(latitude2);
        double a = Lat1 - Lat2;
        double b = rad(longitude1) - rad(longitude2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(Lat1)
                * Math.cos(Lat2) * Math.pow(Math.sin(b/2),2)));
              s = s * EARTH_RADIUS;
              // Rounds to four decimal places, so for example 111.3194908 becomes 111.3195.
              s = Math.round(s * 10000) / 10000.0;

               return s;
    }
      private static double rad(double d) {
                 return d * Math.PI / 180.0;
             }

}
