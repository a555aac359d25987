/*
 * Holds shared constants for the weather service layer: request type ids, result codes with a
 * lookup from code to name, time spans in milliseconds, location and retry settings, and format
 * templates for the REST URLs.
 */
package com.bravimex.weather3.core.service;

public class NetUtil {
    public static final String SERVICE_UNKNOWN = "unknown";
    public static final String SERVICE_MASTER = "yahoo";

    /**
     * Time units are in milliseconds: MINUTE is 60,000 and HOUR is 3,600,000.
     */
    public static final int SECOND = 1000;
    public static final int MINUTE = 60 * SECOND;
    public static final int HOUR = 3600 * SECOND;

    /**
     * Request type ids are consecutive from 4096 and tell a result callback which request it
     * answers, as NetLocation does with REQUEST_LOCATED_CITY.
     */
    public static final int REQUEST_UNKNOWN = 4096;
    public static final int REQUEST_CITY_BY_NAME = 4097;
    public static final int REQUEST_CITY_BY_WOEID = 4098;
    public static final int REQUEST_CITY_BY_GEO = 4099;
    public static final int REQUEST_HOT_CITY = 4100;
    public static final int REQUEST_WEATHER_BY_WOEID = 4101;
    public static final int REQUEST_LOCATED_CITY = 4102;

    /**
     * Returns the name of a known result code, such as LOCATION_UNAVAILABLE for -1003, and null
     * for any other value; the switch can use constants declared further down because they are
     * compile-time constants.
     */
    public static String parserError(int errorId) {
        String error = null;

        switch (errorId) {
            case RESULT_OK:                     error ="OK"; break;
            case RESULT_CANCEL:                 error ="CANCEL"; break;
            case RESULT_UNKNOWN_ERROR:          error ="UNKNOWN"; break;
            case RESULT_NETWORK_ERROR:          error ="NETWORK_ERROR"; break;
            case RESULT_LOCATION_UNAVAILABLE:   error ="LOCATION_UNAVAILABLE"; break;

            case RESULT_ILLEGAL_ARGUMENT:       error ="ILLEGAL_ARGUMENT"; break;
            case RESULT_ENCODING_ERROR:         error ="ENCODING_ERROR"; break;
            case RESULT_NETWORK_ON_MAIN_THREAD: error ="NETWORK_ON_MAIN_THREAD"; break;
            case RESULT_PARSER_YAHOO_ERROR:     error ="PARSER_YAHOO_ERROR"; break;
            default: break;
        }

        return error;
    }

    // Request result
    public static final int RESULT_OK = 1000;
    /**
     * RESULT_OK is the only positive result code; every failure code is negative.
     */
    public static final int RESULT_CANCEL = -1001;
    public static final int RESULT_UNKNOWN_ERROR = -1000;
    public static final int RESULT_NETWORK_ERROR = -1002;
    public static final int RESULT_LOCATION_UNAVAILABLE = -1003;

    public static final int RESULT_ILLEGAL_ARGUMENT = -2000;
    public static final int RESULT_ENCODING_ERROR = -2001;
    public static final int RESULT_NETWORK_ON_MAIN_THREAD = -2002;
    public static final int RESULT_PARSER_YAHOO_ERROR = -2003;

    // Temperature unit
    public static final String TEMPERATURE_UNIT_CELSIUS = "c";
    public static final String TEMPERATURE_UNIT_FAHRENHEIT = "f";

    // Location update setting
    public static final long LOCATION_TIME_UPDATES_MIN = 1 * SECOND * 60;
    /**
     * Paired with LOCATION_TIME_UPDATES_MIN (60,000 ms) as the minimum time and distance, in
     * metres, between location updates.
     */
    public static final float LOCATION_DISTANCE_UPDATES_MIN = 200f;
    public static final long LOCATION_TIME_SAVING = 2 * MINUTE;

    // Geo location
    public static final String GEO_LATITUDE_DEFAULT = String.valueOf(Double.MIN_VALUE);
    /**
     * Both defaults are the string form of Double.MIN_VALUE, the value NetLocation rejects as a
     * coordinate.
     */
    public static final String GEO_LONGITUDE_DEFAULT = String.valueOf(Double.MIN_VALUE);

    // Located retry
    public static final int LOCATION_RETRY_MAX_TIME_NETWORK = 5;
    public static final int LOCATION_RETRY_MAX_TIME_BAIDU = 2;
    public static final int LOCATION_RETRY_MAX_TIME_GPS = 3;
    /**
     * A cap of 0 makes any retry report failure at once, since the attempt count is already at
     * least 1 when the retry runs.
     */
    public static final int LOCATION_RETRY_MAX_TIME_UNKNOWN = 0;
    /**
     * 30 * 60,000 = 1,800,000 ms between a failed location attempt and its retry.
     */
    public static final long LOCATION_TIME_RETRY_DELAY = 30 * MINUTE;

    // hot city update period
    public static final long HOT_CITY_TIME_UPDATES = 24 * HOUR;

    // Request URL, the first %s is the domain
    private static final String BASE_URL_V2 = "%s/WeatherRest/v2";
    /**
     * Passed as the first format argument to every URL template below, since BASE_URL_V2 begins
     * with its placeholder.
     */
    public static final String DOMAIN = "http://weather.example";

    /**
     * Each template is formatted with the domain first, then the query values in order. For
     * example, URL_REQUEST_CITY_BY_GEO takes five arguments: domain, lat, lon, lang and the
     * Android ID.
     */
    public static final String URL_REQUEST_CITY_BY_NAME = BASE_URL_V2 + "/queryCityByText?text=%s&lang=%s";
    public static final String URL_REQUEST_CITY_BY_WOEID = BASE_URL_V2 + "/queryCityByWoeid?woeid=%s&lang=%s";
    public static final String URL_REQUEST_CITY_BY_GEO = BASE_URL_V2 + "/queryCityByLonAndLat?lat=%s&lon=%s&lang=%s&androidid=%s";
    public static final String URL_REQUEST_HOT_CITY = BASE_URL_V2 + "/loadHotCityInfo?lang=%s&cityType=%s&countryCode=%s";
    public static final String URL_REQUEST_WEATHER_BY_WOEID = BASE_URL_V2 + "/queryForecastByWoeid?woeid=%s&&language=%s";
}
