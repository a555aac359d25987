package com.bravimex.weather3.core.field;

import android.net.Uri;

/**
 * Each nested class pairs a content URI under the authority com.bravimex.weather3.provider with the
 * column names used for that table. Uri.parse does not reject a malformed string, so a mistyped
 * authority or path only shows when a query resolves nothing.
 */
public class DBField {

    /**
     * Table of saved cities. FORECAST0 through FORECAST9 are ten columns whose text differs only
     * in the final digit, so for an index i from 0 to 9 the string "forecast" + i equals the
     * matching constant; i = 3 gives "forecast3", the text of FORECAST3.
     */
    public static final class City {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.bravimex.weather3.provider/city");
        
        /**
         * The text "city_id" is declared again, as a separate constant, in BaseWeather, Forecast,
         * WeatherSummary, WeatherHourly and HotCity; editing one of the six leaves the other five
         * unchanged.
         */
        public static final String CITY_ID = "city_id";
        /**
         * Constant names and their text differ here: CITY_NAME holds "name" and TIMEZONE holds the
         * mixed-case "timeZone". Only the text reaches a query, so it must be copied exactly.
         */
        public static final String CITY_NAME = "name";
        public static final String TIMEZONE = "timeZone";
        public static final String SORT_ID = "sort_id";
        public static final String WEATHER_ID = "weather_id";
        public static final String FORECAST0 = "forecast0";
        public static final String FORECAST1 = "forecast1";
        public static final String FORECAST2 = "forecast2";
        public static final String FORECAST3 = "forecast3";
        public static final String FORECAST4 = "forecast4";
        public static final String FORECAST5 = "forecast5";
        public static final String FORECAST6 = "forecast6";
        public static final String FORECAST7 = "forecast7";
        public static final String FORECAST8 = "forecast8";
        public static final String FORECAST9 = "forecast9";
    }
    
    /**
     * A second table with its own URI and just two columns; unlike most nested classes here it
     * declares no CITY_ID.
     */
    public static final class CityFlags {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.bravimex.weather3.provider/city_flags");

        public static final String CURRENT_CITY = "current_city";
        public static final String LOCATED_CITY = "located_city";
    }
    
    /**
     * Holds only static column names. Being private and abstract, it cannot be named outside
     * DBField and is never instantiated; its constants reach callers through Weather and
     * WeatherNew, where an inherited name such as Weather.CONDITION resolves to the field declared
     * here.
     */
    private static abstract class BaseWeather {
        public static final String CITY_ID = "city_id";
        public static final String UPDATE_MILLIS = "update_millis";
        public static final String TEMPERATURE = "temperature";
        public static final String CONDITION = "condition";
        public static final String HUMIDITY = "humidity";
        public static final String VISIBILITY = "visibility";
        public static final String PRESSURE = "pressure";
        /**
         * The text joins two words with no separator, "pressurelocalized_text", while the constant
         * name spells it PRESSURELOCALIZED_TEXT.
         */
        public static final String PRESSURELOCALIZED_TEXT = "pressurelocalized_text";
        public static final String PRESSURE_CODE = "pressure_code";
        public static final String WIND_DIRECTION = "wind_direction";
        public static final String WIND_SPEED = "wind_speed";
        public static final String WINDGUST_VALUE = "windgust_value";
        public static final String WINDGUST_UNIT = "windgust_unit";
        public static final String LOGO = "logo";
        public static final String SUNRISE = "sunrise";
        public static final String SUNSET = "sunset";
        public static final String CONDITION_LINK = "condition_link";
        public static final String HOURLY_LINK = "hourly_link";
        public static final String SUGGESTION_LINK = "suggestion_link";
        public static final String LOGO_TEXT = "logo_text";
        public static final String LOGO_IMAGE = "logo_image";
        public static final String FORECAST_DATE = "forecast_date";
        public static final String PCPN = "pcpn";
        public static final String PHRASE = "phrase";
        public static final String CEILING_VALUE = "ceiling_value";
        public static final String CEILING_UNIT = "ceiling_unit";
        public static final String REALFEEL_VALUE = "realfeel_value";
        public static final String CLOUD_COVER = "cloud_cover";
        public static final String DEWPOINT_VALUE = "dewpoint_value";
        public static final String FL = "fl";
        public static final String ACC_CODE = "acc_code";
        public static final String HEADLINE_TEXT = "headline_text";
        public static final String ALERT_TEXT = "alert_text";
        public static final String UVINDEX = "uvindex";
        public static final String UVINDEX_TEXT = "uvindex_text";
        /**
         * Adding or renaming a constant in this class changes the column set of both Weather and
         * WeatherNew at once.
         */
        public static final String PAST24_VALUE = "past24_value";
        
    }

    /**
     * Declares only its URI; every column comes from BaseWeather, so Weather.TEMPERATURE and
     * WeatherNew.TEMPERATURE are one field holding "temperature".
     */
    public static final class Weather extends BaseWeather {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.bravimex.weather3.provider/weather");
    }
    
    /**
     * Same column names as Weather, reached at the separate path weather_new.
     */
    public static final class WeatherNew extends BaseWeather {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.bravimex.weather3.provider/weather_new");
    }

    /**
     * Most daily columns come in pairs with D_ and N_ prefixes, and their text uses shortened
     * forms; D_RAINPROBABILITY holds "d_rainpr" and N_WINDSPEEDVALUE holds "n_windspdval". Queries
     * must use the constant or its exact text, not a spelling rebuilt from the constant name.
     */
    public static final class Forecast {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.bravimex.weather3.provider/forecast");

        public static final String CITY_ID = "city_id";
        public static final String CONDITION = "condition";
        public static final String LOW = "low";
        public static final String HIGH = "high";
        public static final String SHORT_PHRASE = "short_phrase";
        public static final String LONG_PHRASE = "long_phrase";
        public static final String LINK = "link";
        public static final String SUN_RISE = "sun_rise";
        public static final String SUN_SET = "sun_set";
        /**
         * The wind and gust constants use no spaces around = but their text follows the same d_/n_
         * pattern as the rest.
         */
        public static final String D_WINDDIRECTIONLOCALIZED="d_winddirloc";
        public static final String D_WINDDIRECTIONDEGREES="d_winddirdeg";
        public static final String D_WINDSPEEDVALUE="d_windspdval";
        public static final String D_WINDGUSTDIRECTIONLOCALIZED="d_windgustdirloc";
        public static final String D_WINDGUSTDIRECTIONDEGREES="d_windgustdirdeg";
        public static final String D_WINDGUSTSPEEDVALUE="d_windgustspdval";
        public static final String N_WINDDIRECTIONLOCALIZED="n_winddirloc";
        public static final String N_WINDDIRECTIONDEGREES="n_winddirdeg";
        public static final String N_WINDSPEEDVALUE = "n_windspdval";
        public static final String N_WINDGUSTDIRECTIONLOCALIZED = "n_windgustdirloc";
        public static final String N_WINDGUSTDIRECTIONDEGREES = "n_windgustdirdeg";
        public static final String N_WINDGUSTSPEEDVALUE = "n_windgustspdval";
        public static final String REALFEEL_MINVALUE = "realfeel_minvalue";
        public static final String REALFEEL_MAXVALUE = "realfeel_maxvalue";
        public static final String DATE = "date";
        public static final String DAYOFWEEK = "dayofweek";
        public static final String ACC_CODE = "acc_code";
        /**
         * Name and text disagree here: COND_N holds "code_n", not "cond_n".
         */
        public static final String COND_N="code_n";
        public static final String N_ICONPHRASE="n_iconphrase";
        public static final String N_LONGPHRASE = "n_longphrase";
        public static final String D_HOURSOFRAIN = "d_hoursofrain";
        public static final String D_HOURSOFSNOW = "d_hoursofsnow";
        public static final String D_RAINPROBABILITY = "d_rainpr";
        public static final String D_SNOWPROBABILITY = "d_snowpr";
        public static final String D_RAINVALUE = "d_rainvalue";
        public static final String D_SNOWVALUE = "d_snowvalue";
        public static final String D_CLOUDCOVER = "d_cloudcover";
        public static final String N_HOURSOFRAIN = "n_hoursofrain";
        public static final String N_HOURSOFSNOW = "n_hoursofsnow";
        public static final String N_RAINPROBABILITY = "n_rainpr";
        public static final String N_SNOWPROBABILITY = "n_snowpr";
        public static final String N_RAINVALUE = "n_rainvalue";
        public static final String N_SNOWVALUE = "n_snowvalue";
        public static final String N_CLOUDCOVER = "n_cloudcover";
        public static final String N_SHORTPHRASE = "n_shortphrase";
        /**
         * CODE_PHRASE has no D_ or N_ prefix, so it has no day and night pair in this class.
         */
        public static final String CODE_PHRASE = "code_phrase";
    }

    /**
     * Most columns come as _BRF and _TXT pairs sharing a prefix (cw, comf, drsg, flu, sport, trav,
     * uv), and two flag-like columns sit before the groups they precede.
     */
    public static final class WeatherSummary {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.bravimex.weather3.provider/summary");

        public static final String CITY_ID = "city_id";
        /**
         * SEXIST holds "suggestion_exist" and AEXIST further down holds "aqi_exist"; the constant
         * names are shortened and do not spell their text.
         */
        public static final String SEXIST = "suggestion_exist";
        public static final String CW_BRF="cw_brf";
        public static final String CW_TXT = "cw_txt";
        public static final String COMF_BRF = "comf_brf";
        public static final String COMF_TXT = "comf_txt";
        public static final String DRSG_BRF = "drsg_brf";
        public static final String DRSG_TXT = "drsg_txt";
        public static final String FLU_BRF = "flu_brf";
        public static final String FLU_TXT = "flu_txt";
        public static final String SPORT_BRF = "sport_brf";
        public static final String SPORT_TXT = "sport_txt";
        public static final String TRAV_BRF = "trav_brf";
        public static final String TRAV_TXT = "trav_txt";
        public static final String UV_BRF = "uv_brf";
        public static final String UV_TXT = "uv_txt";
        public static final String AEXIST = "aqi_exist";
        public static final String QLTY = "qlty";
        /**
         * SO2, NO2, CO and O3 keep upper-case text while PM10 and PM25 hold lower-case "pm10" and
         * "pm25"; each string is used exactly as written.
         */
        public static final String SO2 = "SO2";
        public static final String NO2 = "NO2";
        public static final String PM10 = "pm10";
        public static final String PM25 = "pm25";
        public static final String CO="CO";
        public static final String O3="O3";
    }
    
    /**
     * Some texts here match ones in BaseWeather, such as "uvindex", "acc_code", "condition" and
     * "realfeel_value", but they are separate constants, so changing one class does not change the
     * other.
     */
    public static final class WeatherHourly {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.bravimex.weather3.provider/hourly");
        
        public static final String CITY_ID = "city_id";
        public static final String DATE = "date";
        public static final String UVINDEX = "uvindex";
        public static final String UVINDEX_TEXT = "uvindex_text";
        public static final String ACC_CODE = "acc_code";
        public static final String TMP = "tmp";
        public static final String WIND_DIR = "wind_dir";
        public static final String WIND_SPD = "wind_spd";
        public static final String CONDITION = "condition";
        public static final String REALFEEL_VALUE = "realfeel_value";
        public static final String VISIBILITY_VALUE = "visibility_value";
        public static final String CEILING_VALUE = "ceiling_value";
        public static final String DEWPOINT_VALUE = "dewpoint_value";
        /**
         * WIND_DEG and WIND_SC follow the short style of TMP, PRES and HUM, unlike the longer
         * RAIN_PROBABILITY and WINDGUSTSPEED_VALUE names below.
         */
        public static final String WIND_DEG = "wind_deg";
        public static final String WIND_SC = "wind_sc";
        public static final String PRES = "pres";
        public static final String HUM = "hum";
        public static final String POP = "pop";
        public static final String RAIN_PROBABILITY = "rain_probability";
        public static final String SNOW_PROBABILITY = "snow_probability";
        public static final String RAIN_VALUE = "rain_value";
        public static final String SNOW_VALUE = "snow_value";
        public static final String CLOUD_COVER = "cloud_cover";
        public static final String PHRASE = "phrase";
        public static final String WINDGUSTDIRECTION_LOCALIZED = "windgustdirection_localized";
        public static final String WINDGUSTDIRECTION_DEGREES = "windgustdirection_degrees";
        public static final String WINDGUSTSPEED_VALUE = "windgustspeed_value";
    }
    
    /**
     * Declares a URI and no column names, so this class supplies only the path city_view.
     */
    public static final class CityView {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.bravimex.weather3.provider/city_view");
    }
    
    /**
     * Shares the text "city_id" and "name" with City, but through its own constants, so these
     * columns do not follow renames made in City.
     */
    public static final class HotCity {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.bravimex.weather3.provider/hot_city");
        public static final String CITY_ID = "city_id";
        public static final String NAME = "name";
        public static final String COUNTRY = "country";
        public static final String TYPE = "type";
        public static final String LANGUAGE = "language";
        
    }
    
    /**
     * COUNTRY and LANGUAGE hold the same text as the HotCity columns, "country" and "language", as
     * separate constants; renaming one leaves the other unchanged.
     */
    public static final class HotCityUpdate {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.bravimex.weather3.provider/hot_city_update");
        /**
         * Of the columns here, only UPDATE_TIME has no same-text counterpart in HotCity.
         */
        public static final String UPDATE_TIME = "update_time";
        public static final String COUNTRY = "country";
        public static final String LANGUAGE = "language";
    }
}
