/*
 * Turns XML responses into lists of value objects using Android's pull parser. One method builds
 * YahooWeatherInfo entries from weather feeds and the other builds YahooPlaceInfo entries from
 * place lookups. Each walks the event stream once, filling a single working object from element
 * attributes or element text as start tags arrive. On each record's closing tag, it copies that
 * object into a new instance and appends it to the result only when a key field is non-empty.
 * Nested forecast and hourly records are gathered in local holders and attached to the working
 * weather object when their own closing tag is reached. The weather method lets parse errors
 * propagate after logging, while the place method catches them and returns an empty list.
 */
package com.bravimex.weather3.core.service.yahoo;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Both entry points are static and keep their parser, working object and result list in locals, so
 * the class itself carries no state between calls; the constants below are the element and
 * attribute names the two methods match against.
 */
public class YahooParser 
{
    /**
     * Log tag passed to every Log.d call in this class.
     */
    private static final String TAG = "YahooParser";

    /**
     * Element that brackets one weather record: its start tag triggers clear() on the working
     * object, and its end tag decides whether a copy of that object is appended to the result.
     */
    private static final String YWEATHER_CHANNEL_TAG = "channel";
    /**
     * Attributes of the location element; the country value read here is the field that later
     * decides whether the enclosing channel is kept or dropped.
     */
    private static final String YWEATHER_LOCATION_TAG = "location";

    private static final String YWEATHER_LOCATION_KEY_COUNTRY = "country";
    private static final String YWEATHER_LOCATION_KEY_REGION = "region";
    private static final String YWEATHER_LOCATION_KEY_CITY = "city";

    /**
     * Attribute keys of the units element; the "speed" key has the same text as the wind speed
     * key, which is harmless because each is only read while the parser sits on its own element.
     */
    private static final String YWEATHER_UNITS_TAG = "units";
    private static final String YWEATHER_UNITS_KEY_TEMPERATURE = "temperature";
    private static final String YWEATHER_UNITS_KEY_DISTANCE = "distance";
    private static final String YWEATHER_UNITS_KEY_PRESSURE = "pressure";
    private static final String YWEATHER_UNITS_KEY_SPEED = "speed";

    private static final String YWEATHER_WIND_TAG = "wind";
    private static final String YWEATHER_WIND_KEY_CHILL = "chill";
    private static final String YWEATHER_WIND_KEY_DIRECTION = "direction";
    private static final String YWEATHER_WIND_KEY_SPEED = "speed";

    /**
     * Attribute keys of the atmosphere element; "pressure" also appears as a units key, but the
     * two are read on different start tags and stored in different sub-objects.
     */
    private static final String YWEATHER_ATMOSPHERE_TAG = "atmosphere";
    private static final String YWEATHER_ATMOSPHERE_KEY_HUMIDITY = "humidity";
    private static final String YWEATHER_ATMOSPHERE_KEY_VISIBILITY = "visibility";
    private static final String YWEATHER_ATMOSPHERE_KEY_PRESSURE = "pressure";
    private static final String YWEATHER_ATMOSPHERE_KEY_RISING = "rising";
    private static final String YWEATHER_ATMOSPHERE_KEY_PCPN = "pcpn";
    private static final String YWEATHER_ATMOSPHERE_KEY_FL = "fl";

    private static final String YWEATHER_ASTRONOMY_TAG = "astronomy";
    private static final String YWEATHER_ASTRONOMY_KEY_SUNRISE = "sunrise";
    private static final String YWEATHER_ASTRONOMY_KEY_SUNSET = "sunset";

    /**
     * Attribute keys read from the condition element; values from weatherIcon through logoPic are
     * stored on the same condition object, except mobileLink, which is stored under
     * link.condition.
     */
    private static final String YWEATHER_CONDITION_TAG = "condition";
    private static final String YWEATHER_CONDITION_KEY_TEMP = "temp";
    private static final String YWEATHER_CONDITION_KEY_DATE = "date";
    private static final String YWEATHER_CONDITION_KEY_CODE = "code";
    private static final String YWEATHER_CONDITION_KEY_TEXT = "text";
    private static final String YWEATHER_CONDITION_KEY_LOC = "loc";
    private static final String YWEATHER_CONDITION_KEY_UTC = "utc";
    private static final String YWEATHER_CONDITION_KEY_ACC_CODE = "weatherIcon";
    private static final String YWEATHER_CONDITION_KEY_PHRASE = "weatherText";
    private static final String YWEATHER_CONDITION_KEY_ALERT_TEXT = "alertText";
    private static final String YWEATHER_CONDITION_KEY_LINK = "mobileLink";  
    private static final String YWEATHER_CONDITION_KEY_LOGO = "logoLink";  
    private static final String YWEATHER_CONDITION_KEY_LOGO_TEXT = "logoText";  
    private static final String YWEATHER_CONDITION_KEY_LOGO_IMAGE = "logoPic";  

    /**
     * Element that adds further fields to the same condition object; its field set does not
     * overlap the one filled from condition, so the two elements can arrive in either order
     * without overwriting each other.
     */
    private static final String YWEATHER_CONDITION_WEATHER_TAG = "condition_weather";
    private static final String YWEATHER_CONDITION_WEATHER_KEY_REAL_FEEL_VALUE = "realFeelValue";
    private static final String YWEATHER_CONDITION_WEATHER_KEY_UVINDEX = "uVIndex";  
    private static final String YWEATHER_CONDITION_WEATHER_KEY_UVINDEX_TEXT = "uVIndexText";  
    private static final String YWEATHER_CONDITION_WEATHER_KEY_PRESSURE_CODE = "pressureCode";  
    private static final String YWEATHER_CONDITION_WEATHER_KEY_HEADLINE_TEXT = "headlineText";  
    private static final String YWEATHER_CONDITION_WEATHER_KEY_DEWPOINT_VALUE = "dewPointValue"; 
    private static final String YWEATHER_CONDITION_WEATHER_KEY_WINDGUST_VALUE = "windGustValue"; 
    private static final String YWEATHER_CONDITION_WEATHER_KEY_WINDGUST_UNIT = "windGustUnit"; 
    private static final String YWEATHER_CONDITION_WEATHER_KEY_CLOUD_COVER = "cloudCover"; 
    private static final String YWEATHER_CONDITION_WEATHER_KEY_CEILING_VALUE = "ceilingValue"; 
    private static final String YWEATHER_CONDITION_WEATHER_KEY_CEILING_UNIT = "ceilingUnit"; 
    private static final String YWEATHER_CONDITION_WEATHER_KEY_PAST24_VALUE = "past24Value"; 
    private static final String YWEATHER_CONDITION_WEATHER_KEY_PRESSURE_LOCALIZED_TEXT = "pressureLocalizedText"; 

    /**
     * These two are element names whose text content, not an attribute, holds the coordinate.
     */
    private static final String GEO_LAT_TAG = "lat";
    private static final String GEO_LONG_TAG = "long";

    /**
     * Attribute keys of the forecast element, one per forecast record; "date" and "code" share
     * their text with the condition keys but are only read on forecast start tags.
     */
    private static final String YWEATHER_FORECAST_TAG = "forecast";
    private static final String YWEATHER_FORECAST_KEY_DATE = "date";
    private static final String YWEATHER_FORECAST_KEY_CODE = "code";
    private static final String YWEATHER_FORECAST_KEY_TEXT = "text";
    private static final String YWEATHER_FORECAST_KEY_HIGH = "high";
    private static final String YWEATHER_FORECAST_KEY_LOW = "low";
    private static final String YWEATHER_FORECAST_KEY_DAY = "day";
    private static final String YWEATHER_FORECAST_KEY_NCODE = "code_n";
    private static final String YWEATHER_FORECAST_KEY_NTXT = "txt_n";

    /**
     * Element describing the daytime part of a forecast; the rainProbability through cloudCover
     * keys below are shared with forecast_night.
     */
    private static final String YWEATHER_FORECAST_DAY_TAG = "forecast_day";
    private static final String YWEATHER_FORECAST_DAY_NIGHT_KEY_RAIN_PROBABILITY = "rainProbability";
    private static final String YWEATHER_FORECAST_DAY_NIGHT_KEY_SNOW_PROBABILITY = "snowProbability";
    private static final String YWEATHER_FORECAST_DAY_NIGHT_KEY_WIND_SPEED_VALUE = "windSpeedValue";
    private static final String YWEATHER_FORECAST_DAY_NIGHT_KEY_WIND_DIRECTION_DEGREES = "windDirectionDegrees";
    private static final String YWEATHER_FORECAST_DAY_NIGHT_KEY_WIND_DIRECTION_LOCALIZED = "windDirectionLocalized";
    private static final String YWEATHER_FORECAST_DAY_NIGHT_KEY_WINDGUST_SPEED_VALUE = "windGustSpeedValue";
    private static final String YWEATHER_FORECAST_DAY_NIGHT_KEY_WINDGUST_DIRECTION_DEGREES = "windGustDirectionDegrees";
    private static final String YWEATHER_FORECAST_DAY_NIGHT_KEY_WINDGUST_DIRECTION_LOCALIZED = "windGustDirectionLocalized";
    private static final String YWEATHER_FORECAST_DAY_NIGHT_KEY_RAIN_VALUE = "rainValue";
    private static final String YWEATHER_FORECAST_DAY_NIGHT_KEY_SNOW_VALUE = "snowValue";
    private static final String YWEATHER_FORECAST_DAY_NIGHT_KEY_HOURS_OF_RAIN = "hoursOfRain";
    private static final String YWEATHER_FORECAST_DAY_NIGHT_KEY_HOURS_OF_SNOW = "hoursOfSnow";
    private static final String YWEATHER_FORECAST_DAY_NIGHT_KEY_CLOUD_COVER = "cloudCover";

    /**
     * Element for the night part of a forecast; the keys that follow are read on the forecast
     * element itself, and the three phrase keys are also read on forecast_night.
     */
    private static final String YWEATHER_FORECAST_NIGHT_TAG = "forecast_night";
    private static final String YWEATHER_FORECAST_KEY_REAL_FEEL_MAX_VALUE = "realFeelMaxValue";
    private static final String YWEATHER_FORECAST_KEY_REAL_FEEL_MIN_VALUE = "realFeelMinValue";
    private static final String YWEATHER_FORECAST_KEY_ACC_CODE = "icon";
    private static final String YWEATHER_FORECAST_KEY_CODE_PHRASE = "iconPhrase";
    private static final String YWEATHER_FORECAST_KEY_SHORT_PHRASE = "shortPhrase";
    private static final String YWEATHER_FORECAST_KEY_LONG_PHRASE = "longPhrase";
    private static final String YWEATHER_FORECAST_KEY_LINK = "mobileLink";
    private static final String YWEATHER_FORECAST_KEY_SUN_RISE = "sunRise";
    private static final String YWEATHER_FORECAST_KEY_SUN_SET = "sunSet";

    /**
     * Attribute keys of the aqi element; every value, including the existence flag, is stored as
     * the raw attribute string without conversion.
     */
    private static final String YWEATHER_AQI_TAG = "aqi";
    private static final String YWEATHER_AQI_EXIST = "aqi_exist";
    private static final String YWEATHER_AQI_PM25 = "pm25";
    private static final String YWEATHER_AQI_PM10 = "pm10";
    private static final String YWEATHER_AQI_SO2 = "so2";
    private static final String YWEATHER_AQI_NO2 = "no2";
    private static final String YWEATHER_AQI_CO = "co";
    private static final String YWEATHER_AQI_O3 = "o3";
    private static final String YWEATHER_AQI_QLTY = "qlty";

    /**
     * The suggestion element carries only an existence flag and a link; each category is its own
     * element (comf, drsg, uv, cw, trav, flu, sport) read with the shared brf and txt keys, and
     * the element name picks the target fields.
     */
    private static final String YWEATHER_SUGGESTION_TAG = "suggestion";
    private static final String YWEATHER_SUGGESTION_EXIST = "suggestion_exist";
    private static final String YWEATHER_SUGGESTION_COMF_TAG = "comf";
    private static final String YWEATHER_SUGGESTION_DRSG_TAG = "drsg";
    private static final String YWEATHER_SUGGESTION_UV_TAG = "uv";
    private static final String YWEATHER_SUGGESTION_CW_TAG = "cw";
    private static final String YWEATHER_SUGGESTION_TRAV_TAG = "trav";
    private static final String YWEATHER_SUGGESTION_FLU_TAG = "flu";
    private static final String YWEATHER_SUGGESTION_SPORT_TAG = "sport";
    private static final String YWEATHER_SUGGESTION_BRF = "brf";
    private static final String YWEATHER_SUGGESTION_TXT = "txt";
    private static final String YWEATHER_SUGGESTION_LINK = "mobileLink";

    /**
     * The hourly_forecast element only supplies a link; each hourly record is an hourly element,
     * with hour_wind and hour_weather adding fields to the record still open.
     */
    private static final String YWEATHER_HOURLY_FORECAST_TAG = "hourly_forecast";
    private static final String YWEATHER_HOURLY_FORECAST_HOURLY_TAG = "hourly";
    private static final String YWEATHER_HOURLY_FORECAST_WIND_TAG = "hour_wind";
    private static final String YWEATHER_HOURLY_FORECAST_WEATHER_TAG = "hour_weather";
    private static final String YWEATHER_HOURLY_DATE = "date";
    private static final String YWEATHER_HOURLY_TMP = "tmp";
    private static final String YWEATHER_HOURLY_POP = "pop";
    private static final String YWEATHER_HOURLY_HUM = "hum";
    private static final String YWEATHER_HOURLY_PRES = "pres";
    private static final String YWEATHER_HOURLY_CODE = "code";
    private static final String YWEATHER_HOURLY_TXT = "txt";
    private static final String YWEATHER_HOURLY_ACC_CODE = "weatherIcon";
    private static final String YWEATHER_HOURLY_PHRASE = "iconPhrase";
    private static final String YWEATHER_HOURLY_WIND_SPD = "spd";
    private static final String YWEATHER_HOURLY_WIND_SC = "sc";
    private static final String YWEATHER_HOURLY_WIND_DEG = "deg";
    private static final String YWEATHER_HOURLY_WIND_DIR = "dir";
    private static final String YWEATHER_HOURLY_LINK = "mobileLink";
    private static final String YWEATHER_HOURLY_REAL_FEEL_VALUE = "realFeelValue";
    private static final String YWEATHER_HOURLY_UVINDEX = "uVIndex";  
    private static final String YWEATHER_HOURLY_UVINDEX_TEXT = "uVIndexText";  
    private static final String YWEATHER_HOURLY_RAIN_PROBABILITY = "rainProbability"; 
    private static final String YWEATHER_HOURLY_SNOW_PROBABILITY = "snowProbability"; 
    private static final String YWEATHER_HOURLY_RAIN_VALUE = "rainValue"; 
    private static final String YWEATHER_HOURLY_SNOW_VALUE = "snowValue"; 
    private static final String YWEATHER_HOURLY_DEWPOINT_VALUE = "dewPointValue"; 
    private static final String YWEATHER_HOURLY_WINDGUST_SPEED_VALUE = "windGustSpeedValue"; 
    private static final String YWEATHER_HOURLY_WINDGUST_DIRECTION_DEGREES = "windGustDirectionDegrees"; 
    private static final String YWEATHER_HOURLY_WINDGUST_DIRECTION_LOCALIZED = "windGustDirectionLocalized"; 
    private static final String YWEATHER_HOURLY_VISIBILITY_VALUE = "visibilityValue"; 
    private static final String YWEATHER_HOURLY_CEILING_VALUE = "ceilingValue"; 
    private static final String YWEATHER_HOURLY_CLOUD_COVER = "cloudCover"; 

    /**
     * Element names in the place response; most are read as element text, and "woeid" is used both
     * as an element name and, below, as an attribute key on the admin, country and locality
     * elements.
     */
    private static final String PLACE_WOEID_TAG = "woeid";
    private static final String PLACE_PLACETYPENAME_TAG = "placeTypeName";
    private static final String PLACE_NAME_TAG = "name";
    private static final String PLACE_COUNTRY_TAG = "country";
    private static final String PLACE_ADMIN1_TAG = "admin1";
    private static final String PLACE_ADMIN2_TAG = "admin2";
    private static final String PLACE_ADMIN3_TAG = "admin3";
    private static final String PLACE_LOCALITY1_TAG = "locality1";
    private static final String PLACE_LOCALITY2_TAG = "locality2";
    private static final String PLACE_CENTROID_TAG = "centroid";
    private static final String PLACE_TIMEZONE_TAG = "timezone";
    private static final String PLACE_LATITUDE_TAG = "latitude";
    private static final String PLACE_LONGITUDE_TAG = "longitude";
    private static final String PLACE_KEY_WOEID = "woeid";
    private static final String PLACE_KEY_TYPE = "type";
    private static final String PLACE_KEY_CODE = "code";
    /**
     * Attribute on the query element giving the number of results; a value of exactly "0" ends
     * parsing early.
     */
    private static final String PLACE_QUERY_COUNT_KEY = "yahoo:count";
    private static final String PLACE_QUERY_TAG = "query";
    private static final String PLACE_PLACE_TAG = "place";
    
    /**
     * Parses a weather response into one YahooWeatherInfo per channel that has a non-empty
     * location country; the result list is in document order. XmlPullParserException and
     * IOException propagate to the caller, so a malformed document yields no list at all rather
     * than a partial one. The reader is not closed here.
     */
    public static ArrayList<YahooWeatherInfo> parseYWeatherResponse(Reader in) throws XmlPullParserException, IOException 
    {
        ArrayList<YahooWeatherInfo> weatherInfoList = new ArrayList<YahooWeatherInfo>();
        // Single working object reused for every channel; entries added to the result are separate
        // instances filled from it by copyFrom, so resetting it for the next channel does not
        // replace objects already in the list.
        YahooWeatherInfo yahooWeatherInfo = new YahooWeatherInfo();
        XmlPullParser parser = Xml.newPullParser();

        try
        {
            parser.setInput(in);

            int event;
            String name;
            // Holders for the forecast or hourly record currently being assembled; each stays null
            // between records and is created on demand by the first start tag that needs it.
            YahooWeatherInfo.Forecast forecast = null;
            YahooWeatherInfo.Hourly hourly = null;

            // The parser begins at START_DOCUMENT, which matches neither case below, so the first
            // pass only advances to the first real event.
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) 
            {
                switch (event) 
                {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        
                        if (YWEATHER_CHANNEL_TAG.equals(name))
                        {
                            // Called at each channel start, before any of that channel's elements
                            // are read, so values from a previous channel are not meant to leak
                            // into the next record.
                            yahooWeatherInfo.clear();
                        } 
                        else if (YWEATHER_LOCATION_TAG.equals(name)) 
                        {
                            // getAttributeValue returns null for an absent attribute, so a
                            // location element lacking country leaves country null, and the
                            // channel is then dropped at its end tag.
                            yahooWeatherInfo.location.country = parser.getAttributeValue(null,
                                    YWEATHER_LOCATION_KEY_COUNTRY);
                            yahooWeatherInfo.location.region = parser.getAttributeValue(null,
                                    YWEATHER_LOCATION_KEY_REGION);
                            yahooWeatherInfo.location.city = parser.getAttributeValue(null,
                                    YWEATHER_LOCATION_KEY_CITY);
                        } 
                        else if (YWEATHER_UNITS_TAG.equals(name)) 
                        {
                            yahooWeatherInfo.units.speed = parser.getAttributeValue(null,
                                    YWEATHER_UNITS_KEY_SPEED);
                            yahooWeatherInfo.units.pressure = parser.getAttributeValue(null,
                                    YWEATHER_UNITS_KEY_PRESSURE);
                            yahooWeatherInfo.units.distance = parser.getAttributeValue(null,
                                    YWEATHER_UNITS_KEY_DISTANCE);
                            yahooWeatherInfo.units.temperature = parser.getAttributeValue(null,
                                    YWEATHER_UNITS_KEY_TEMPERATURE);
                        } 
                        else if (YWEATHER_WIND_TAG.equals(name)) 
                        {
                            yahooWeatherInfo.wind.speed = parser.getAttributeValue(null,
                                    YWEATHER_WIND_KEY_SPEED);
                            yahooWeatherInfo.wind.direction = parser.getAttributeValue(null,
                                    YWEATHER_WIND_KEY_DIRECTION);
                            yahooWeatherInfo.wind.chill = parser.getAttributeValue(null,
                                    YWEATHER_WIND_KEY_CHILL);
                        } 
                        else if (YWEATHER_ATMOSPHERE_TAG.equals(name)) 
                        {
                            yahooWeatherInfo.atmosphere.pressure = parser.getAttributeValue(null,
                                    YWEATHER_ATMOSPHERE_KEY_PRESSURE);
                            yahooWeatherInfo.atmosphere.rising = parser.getAttributeValue(null,
                                    YWEATHER_ATMOSPHERE_KEY_RISING);
                            yahooWeatherInfo.atmosphere.visibility = parser.getAttributeValue(null,
                                    YWEATHER_ATMOSPHERE_KEY_VISIBILITY);
                            yahooWeatherInfo.atmosphere.humidity = parser.getAttributeValue(null,
                                    YWEATHER_ATMOSPHERE_KEY_HUMIDITY);

                            yahooWeatherInfo.atmosphere.pcpn = parser.getAttributeValue(null,
                                    YWEATHER_ATMOSPHERE_KEY_PCPN);

                            yahooWeatherInfo.atmosphere.fl = parser.getAttributeValue(null,
                                    YWEATHER_ATMOSPHERE_KEY_FL);
                        } 
                        else if (YWEATHER_ASTRONOMY_TAG.equals(name)) 
                        {
                            yahooWeatherInfo.astronomy.sunset = parser.getAttributeValue(null,
                                    YWEATHER_ASTRONOMY_KEY_SUNSET);
                            yahooWeatherInfo.astronomy.sunrise = parser.getAttributeValue(null,
                                    YWEATHER_ASTRONOMY_KEY_SUNRISE);
                        } 
                        else if (YWEATHER_CONDITION_TAG.equals(name)) 
                        {
                            // All condition attributes are read while the parser is still on this
                            // start tag, since attribute values are only available at START_TAG
                            // events.
                            yahooWeatherInfo.condition.date = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_KEY_DATE);
                            yahooWeatherInfo.condition.temp = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_KEY_TEMP);
                            yahooWeatherInfo.condition.code = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_KEY_CODE);
                            yahooWeatherInfo.condition.text = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_KEY_TEXT);
                            yahooWeatherInfo.condition.loc = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_KEY_LOC);
                            yahooWeatherInfo.condition.utc = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_KEY_UTC);

                            // These keys come from the same condition element, so a feed that
                            // omits them leaves the fields null rather than keeping older values.
                            yahooWeatherInfo.condition.acc_code = parser.getAttributeValue(null,
                                            YWEATHER_CONDITION_KEY_ACC_CODE);
                            yahooWeatherInfo.condition.phrase = parser.getAttributeValue(null,
                                            YWEATHER_CONDITION_KEY_PHRASE);
                            yahooWeatherInfo.condition.alert_text = parser.getAttributeValue(null,
                                            YWEATHER_CONDITION_KEY_ALERT_TEXT);
                            // The condition's link is stored in the shared link object, not on
                            // condition, alongside the suggestion and hourly links filled further
                            // down.
                            yahooWeatherInfo.link.condition = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_KEY_LINK);

                            yahooWeatherInfo.condition.logo = parser.getAttributeValue(null,
                                            YWEATHER_CONDITION_KEY_LOGO);
                            yahooWeatherInfo.condition.logo_text = parser.getAttributeValue(null,
                                            YWEATHER_CONDITION_KEY_LOGO_TEXT);
                            yahooWeatherInfo.condition.logo_image = parser.getAttributeValue(null,
                                            YWEATHER_CONDITION_KEY_LOGO_IMAGE);
                        } 
                        else if (YWEATHER_CONDITION_WEATHER_TAG.equals(name)) 
                        {
                            // The condition_weather element extends the same condition object;
                            // none of these fields is set by the condition branch above.
                            yahooWeatherInfo.condition.realfeel_value = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_WEATHER_KEY_REAL_FEEL_VALUE);
                            yahooWeatherInfo.condition.uvindex = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_WEATHER_KEY_UVINDEX);
                            yahooWeatherInfo.condition.uvindex_text = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_WEATHER_KEY_UVINDEX_TEXT);
                            yahooWeatherInfo.condition.pressurelocalized_text = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_WEATHER_KEY_PRESSURE_LOCALIZED_TEXT);
                            yahooWeatherInfo.condition.pressure_code = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_WEATHER_KEY_PRESSURE_CODE);
                            yahooWeatherInfo.condition.dewpoint_value = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_WEATHER_KEY_DEWPOINT_VALUE);
                            yahooWeatherInfo.condition.windgust_value = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_WEATHER_KEY_WINDGUST_VALUE);
                            yahooWeatherInfo.condition.windgust_unit = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_WEATHER_KEY_WINDGUST_UNIT);
                            yahooWeatherInfo.condition.cloud_cover = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_WEATHER_KEY_CLOUD_COVER);
                            yahooWeatherInfo.condition.ceiling_value = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_WEATHER_KEY_CEILING_VALUE);
                            yahooWeatherInfo.condition.ceiling_unit = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_WEATHER_KEY_CEILING_UNIT);
                            yahooWeatherInfo.condition.past24_value = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_WEATHER_KEY_PAST24_VALUE);
                            
                            yahooWeatherInfo.condition.headline_text = parser.getAttributeValue(null,
                                        YWEATHER_CONDITION_WEATHER_KEY_HEADLINE_TEXT);
                        } 
                        else if (GEO_LAT_TAG.equals(name)) 
                        {
                            // nextText reads the element's text and leaves the parser on the
                            // matching END_TAG, so the next() at the bottom of the loop moves past
                            // lat; nextText throws XmlPullParserException if the element contains
                            // child elements.
                            yahooWeatherInfo.geoLat = parser.nextText();
                        } 
                        else if (GEO_LONG_TAG.equals(name)) 
                        {
                            yahooWeatherInfo.geoLong = parser.nextText();
                        } 
                        else if (YWEATHER_FORECAST_TAG.equals(name)) 
                        {
                            // Reuses a holder already created by an earlier forecast_day or
                            // forecast_night start tag, so those parts stay in the same record
                            // when they come before the forecast element in the stream.
                            if (forecast == null)
                            {
                                forecast = new YahooWeatherInfo.Forecast();
                            }

                            // Every forecast attribute is assigned on each forecast start tag, so
                            // a second forecast start before the closing tag overwrites the first
                            // one's values with the new attributes or null.
                            forecast.date = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_DATE);
                            forecast.code = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_CODE);
                            forecast.text = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_TEXT);
                            forecast.high = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_HIGH);
                            forecast.low = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_LOW);
                            
                            forecast.day = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_DAY);
                            forecast.code_n = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_NCODE);
                            forecast.txt_n = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_NTXT);
                            
                            forecast.acc_code = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_ACC_CODE);
                            forecast.code_phrase = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_CODE_PHRASE);
                            forecast.short_phrase = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_SHORT_PHRASE);
                            forecast.long_phrase = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_LONG_PHRASE);
                            forecast.link = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_LINK);
                            forecast.sun_rise = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_SUN_RISE); 
                            forecast.sun_set = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_SUN_SET);
                            
                            forecast.realfeel_minvalue = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_REAL_FEEL_MIN_VALUE);
                            forecast.realfeel_maxvalue = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_REAL_FEEL_MAX_VALUE);
                        } 
                        else if (YWEATHER_FORECAST_DAY_TAG.equals(name)) 
                        {
                            // Lazily creates the record if forecast_day arrives before any
                            // forecast start tag; the day part is only attached to the weather
                            // info when a forecast end tag follows.
                            if (forecast == null) 
                            {
                                forecast = new YahooWeatherInfo.Forecast();
                            }                            
                            
                            // A fresh DayForecast replaces any earlier one in the same record, so
                            // if two forecast_day elements occur inside one forecast, only the
                            // last one's values remain.
                            forecast.day_forecast = new YahooWeatherInfo.DayForecast();
                            forecast.day_forecast.rain_probability = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_RAIN_PROBABILITY); 
                            forecast.day_forecast.snow_probability = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_SNOW_PROBABILITY);
                            forecast.day_forecast.windspeed_value = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_WIND_SPEED_VALUE); 
                            forecast.day_forecast.winddirection_degrees = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_WIND_DIRECTION_DEGREES); 
                            forecast.day_forecast.winddirection_localized = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_WIND_DIRECTION_LOCALIZED);
                            forecast.day_forecast.windgustspeed_value = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_WINDGUST_SPEED_VALUE); 
                            forecast.day_forecast.windgustdirection_degrees = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_WINDGUST_DIRECTION_DEGREES); 
                            forecast.day_forecast.windgustdirection_localized = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_WINDGUST_DIRECTION_LOCALIZED);
                            forecast.day_forecast.rain_value = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_RAIN_VALUE);
                            forecast.day_forecast.snow_value = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_SNOW_VALUE);
                            forecast.day_forecast.hoursof_rain = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_HOURS_OF_RAIN);
                            forecast.day_forecast.hoursof_snow = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_HOURS_OF_SNOW);
                            forecast.day_forecast.cloud_cover = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_CLOUD_COVER);
                        }        
                        else if (YWEATHER_FORECAST_NIGHT_TAG.equals(name)) 
                        {
                            if (forecast == null) 
                            {
                                forecast = new YahooWeatherInfo.Forecast();
                            }                                                                            
                            
                            // As with the day part, a new NightForecast replaces any earlier one
                            // in the current record.
                            forecast.night_forecast = new YahooWeatherInfo.NightForecast();
                            forecast.night_forecast.rain_probability = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_RAIN_PROBABILITY); 
                            forecast.night_forecast.snow_probability = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_SNOW_PROBABILITY);
                            forecast.night_forecast.windspeed_value = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_WIND_SPEED_VALUE); 
                            forecast.night_forecast.winddirection_degrees = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_WIND_DIRECTION_DEGREES); 
                            forecast.night_forecast.winddirection_localized = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_WIND_DIRECTION_LOCALIZED);
                            forecast.night_forecast.windgustspeed_value = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_WINDGUST_SPEED_VALUE); 
                            forecast.night_forecast.windgustdirection_degrees = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_WINDGUST_DIRECTION_DEGREES); 
                            forecast.night_forecast.windgustdirection_localized = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_WINDGUST_DIRECTION_LOCALIZED);
                            forecast.night_forecast.rain_value = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_RAIN_VALUE);
                            forecast.night_forecast.snow_value = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_SNOW_VALUE);
                            forecast.night_forecast.hoursof_rain = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_HOURS_OF_RAIN);
                            forecast.night_forecast.hoursof_snow = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_HOURS_OF_SNOW);
                            forecast.night_forecast.cloud_cover = parser.getAttributeValue(null, YWEATHER_FORECAST_DAY_NIGHT_KEY_CLOUD_COVER);
                            // Night records also take the phrase attributes, read with the same
                            // keys the forecast element uses for its own phrase fields.
                            forecast.night_forecast.code_phrase = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_CODE_PHRASE);
                            forecast.night_forecast.short_phrase = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_SHORT_PHRASE);
                            forecast.night_forecast.long_phrase = parser.getAttributeValue(null, YWEATHER_FORECAST_KEY_LONG_PHRASE);
                        }   
                        else if (YWEATHER_AQI_TAG.equals(name)) 
                        {
                            // All AQI values, including the existence flag, are copied as strings;
                            // a missing aqi element leaves whatever clear() left in these fields.
                            yahooWeatherInfo.aqi.exist = parser.getAttributeValue(null, YWEATHER_AQI_EXIST);
                            yahooWeatherInfo.aqi.pm25 = parser.getAttributeValue(null, YWEATHER_AQI_PM25); 
                            yahooWeatherInfo.aqi.pm10 = parser.getAttributeValue(null, YWEATHER_AQI_PM10);
                            yahooWeatherInfo.aqi.so2 = parser.getAttributeValue(null, YWEATHER_AQI_SO2); 
                            yahooWeatherInfo.aqi.no2 = parser.getAttributeValue(null, YWEATHER_AQI_NO2); 
                            yahooWeatherInfo.aqi.co = parser.getAttributeValue(null, YWEATHER_AQI_CO);
                            yahooWeatherInfo.aqi.o3 = parser.getAttributeValue(null, YWEATHER_AQI_O3); 
                            yahooWeatherInfo.aqi.qlty = parser.getAttributeValue(null, YWEATHER_AQI_QLTY); 
                        }
                        else if (YWEATHER_SUGGESTION_TAG.equals(name)) 
                        {
                            // The suggestion element only provides the existence flag and link;
                            // the advice texts come from the category elements handled next, in
                            // any order.
                            yahooWeatherInfo.suggestion.exist = parser.getAttributeValue(null, YWEATHER_SUGGESTION_EXIST); 
                            yahooWeatherInfo.link.suggestion = parser.getAttributeValue(null, YWEATHER_SUGGESTION_LINK); 
                        }
                        else if (YWEATHER_SUGGESTION_COMF_TAG.equals(name)) 
                        {
                            // Each category branch writes a brief (brf) and long (txt) pair into
                            // its own fields; a repeated category element overwrites the earlier
                            // pair.
                            yahooWeatherInfo.suggestion.comf_brf = parser.getAttributeValue(null, YWEATHER_SUGGESTION_BRF); 
                            yahooWeatherInfo.suggestion.comf_txt = parser.getAttributeValue(null, YWEATHER_SUGGESTION_TXT);                             
                        }
                        else if (YWEATHER_SUGGESTION_DRSG_TAG.equals(name)) 
                        {
                            yahooWeatherInfo.suggestion.drsg_brf = parser.getAttributeValue(null, YWEATHER_SUGGESTION_BRF); 
                            yahooWeatherInfo.suggestion.drsg_txt = parser.getAttributeValue(null, YWEATHER_SUGGESTION_TXT);                             
                        }   
                        else if (YWEATHER_SUGGESTION_UV_TAG.equals(name)) 
                        {
                            yahooWeatherInfo.suggestion.uv_brf = parser.getAttributeValue(null, YWEATHER_SUGGESTION_BRF); 
                            yahooWeatherInfo.suggestion.uv_txt = parser.getAttributeValue(null, YWEATHER_SUGGESTION_TXT);                             
                        }
                        else if (YWEATHER_SUGGESTION_CW_TAG.equals(name)) 
                        {
                            yahooWeatherInfo.suggestion.cw_brf = parser.getAttributeValue(null, YWEATHER_SUGGESTION_BRF); 
                            yahooWeatherInfo.suggestion.cw_txt = parser.getAttributeValue(null, YWEATHER_SUGGESTION_TXT);                             
                        }
                        else if (YWEATHER_SUGGESTION_TRAV_TAG.equals(name)) 
                        {
                            yahooWeatherInfo.suggestion.trav_brf = parser.getAttributeValue(null, YWEATHER_SUGGESTION_BRF); 
                            yahooWeatherInfo.suggestion.trav_txt = parser.getAttributeValue(null, YWEATHER_SUGGESTION_TXT);                             
                        }
                        else if (YWEATHER_SUGGESTION_FLU_TAG.equals(name)) 
                        {
                            yahooWeatherInfo.suggestion.flu_brf = parser.getAttributeValue(null, YWEATHER_SUGGESTION_BRF); 
                            yahooWeatherInfo.suggestion.flu_txt = parser.getAttributeValue(null, YWEATHER_SUGGESTION_TXT);                             
                        }
                        else if (YWEATHER_SUGGESTION_SPORT_TAG.equals(name)) 
                        {
                            yahooWeatherInfo.suggestion.sport_brf = parser.getAttributeValue(null, YWEATHER_SUGGESTION_BRF); 
                            yahooWeatherInfo.suggestion.sport_txt = parser.getAttributeValue(null, YWEATHER_SUGGESTION_TXT);                             
                        }                         
                        else if (YWEATHER_HOURLY_FORECAST_HOURLY_TAG.equals(name)) 
                        {
                            // The hourly start tag fills the core fields; hour_wind and
                            // hour_weather, if present before the hourly end tag, add wind and
                            // extra weather fields to the same holder.
                            if (hourly == null)
                            {
                                hourly = new YahooWeatherInfo.Hourly();
                            }
                            
                            hourly.date = parser.getAttributeValue(null, YWEATHER_HOURLY_DATE);
                            hourly.tmp = parser.getAttributeValue(null, YWEATHER_HOURLY_TMP);
                            hourly.pop = parser.getAttributeValue(null, YWEATHER_HOURLY_POP);
                            hourly.hum = parser.getAttributeValue(null, YWEATHER_HOURLY_HUM);
                            hourly.pres = parser.getAttributeValue(null, YWEATHER_HOURLY_PRES);
                            hourly.code = parser.getAttributeValue(null, YWEATHER_HOURLY_CODE);
                            hourly.txt = parser.getAttributeValue(null, YWEATHER_HOURLY_TXT);
                                    
                            hourly.acc_code = parser.getAttributeValue(null, YWEATHER_HOURLY_ACC_CODE);
                            hourly.phrase = parser.getAttributeValue(null, YWEATHER_HOURLY_PHRASE);     
                        }
                        else if (YWEATHER_HOURLY_FORECAST_WIND_TAG.equals(name)) 
                        {
                            // Creating the holder here as well means wind data still forms a
                            // record when it appears before the hourly start tag, as long as an
                            // hourly end tag follows.
                            if (hourly == null)
                            {
                                hourly = new YahooWeatherInfo.Hourly();
                            }
                            
                            hourly.wind_spd = parser.getAttributeValue(null, YWEATHER_HOURLY_WIND_SPD);
                            hourly.wind_sc = parser.getAttributeValue(null, YWEATHER_HOURLY_WIND_SC);
                            hourly.wind_deg = parser.getAttributeValue(null, YWEATHER_HOURLY_WIND_DEG);
                            hourly.wind_dir = parser.getAttributeValue(null, YWEATHER_HOURLY_WIND_DIR);
                        }
                        else if (YWEATHER_HOURLY_FORECAST_WEATHER_TAG.equals(name)) 
                        {
                            // Same on-demand creation for the extended hourly weather fields.
                            if (hourly == null)
                            {
                                hourly = new YahooWeatherInfo.Hourly();
                            }
                            
                            hourly.realfeel_value = parser.getAttributeValue(null, YWEATHER_HOURLY_REAL_FEEL_VALUE);
                            hourly.visibility_value = parser.getAttributeValue(null, YWEATHER_HOURLY_VISIBILITY_VALUE);
                            hourly.uvindex = parser.getAttributeValue(null, YWEATHER_HOURLY_UVINDEX);
                            hourly.uvindex_text = parser.getAttributeValue(null, YWEATHER_HOURLY_UVINDEX_TEXT);
                            hourly.rain_probability = parser.getAttributeValue(null, YWEATHER_HOURLY_RAIN_PROBABILITY);
                            hourly.snow_probability = parser.getAttributeValue(null, YWEATHER_HOURLY_SNOW_PROBABILITY);
                            hourly.rain_value = parser.getAttributeValue(null, YWEATHER_HOURLY_RAIN_VALUE);
                            hourly.snow_value = parser.getAttributeValue(null, YWEATHER_HOURLY_SNOW_VALUE);
                            hourly.dewpoint_value = parser.getAttributeValue(null, YWEATHER_HOURLY_DEWPOINT_VALUE);
                            hourly.windgustspeed_value = parser.getAttributeValue(null, YWEATHER_HOURLY_WINDGUST_SPEED_VALUE);
                            hourly.windgustdirection_degrees = parser.getAttributeValue(null, YWEATHER_HOURLY_WINDGUST_DIRECTION_DEGREES);
                            hourly.windgustdirection_localized = parser.getAttributeValue(null, YWEATHER_HOURLY_WINDGUST_DIRECTION_LOCALIZED);
                            hourly.ceiling_value = parser.getAttributeValue(null, YWEATHER_HOURLY_CEILING_VALUE);
                            hourly.cloud_cover = parser.getAttributeValue(null, YWEATHER_HOURLY_CLOUD_COVER);
                        }
                        else if (YWEATHER_HOURLY_FORECAST_TAG.equals(name)) 
                        {
                            // Only the link is read from hourly_forecast; the hourly records are
                            // collected through the hourly branches above.
                            yahooWeatherInfo.link.hourly = parser.getAttributeValue(null, YWEATHER_HOURLY_LINK); 
                        }

                        // Start tags not named above fall through without effect, so unknown
                        // elements and their attributes are ignored.
                        break;

                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        
                        if (YWEATHER_CHANNEL_TAG.equals(name)) 
                        {
                            // TextUtils.isEmpty is true for both null and "", so a channel whose
                            // location lacks a country, or has country="", is not added to the
                            // result.
                            if (!TextUtils.isEmpty(yahooWeatherInfo.location.country))
                            {
                                // The new instance is what goes into the list; the working object
                                // stays in this loop and is cleared at the next channel start.
                                YahooWeatherInfo info = new YahooWeatherInfo();
                                info.copyFrom(yahooWeatherInfo);
                                weatherInfoList.add(info); 
                            }
                        } 
                        else if (YWEATHER_FORECAST_TAG.equals(name)) 
                        {
                            // Commits the assembled forecast to the working weather object and
                            // resets the holder, so the next forecast element starts a new record;
                            // for example, five forecast elements in one channel produce five
                            // addForecast calls in document order.
                            if (forecast != null) 
                            {
                                yahooWeatherInfo.addForecast(forecast);
                                forecast = null;
                            }
                        } 
                        else if (YWEATHER_HOURLY_FORECAST_HOURLY_TAG.equals(name)) 
                        {
                            // Same commit-and-reset step for an hourly record; an hourly end tag
                            // with no holder open adds nothing.
                            if (hourly != null) 
                            {
                                yahooWeatherInfo.addHourly(hourly);
                                hourly = null;
                            }
                        } 

                        break;
                }

                // Advances to the next event; the END_TAG reached by an earlier nextText call is
                // skipped here without entering the END_TAG case.
                event = parser.next();
            }
        }
        finally
        {
            // Runs on both normal completion and failure, so the list built so far is logged even
            // when an exception then leaves the method and that list is never returned.
            Log.d(TAG, "==*yahooWeatherInfo*==: " + weatherInfoList.toString());
        }

        return weatherInfoList;
    }
    
    /**
     * Parses a place response into one YahooPlaceInfo per place element that has a non-empty
     * woeid, in document order. It returns an empty list when the query count is "0" and also when
     * parsing fails, because every exception is caught below instead of reaching the caller.
     */
    public static ArrayList<YahooPlaceInfo> parseYPlaceResponse(Reader in) throws XmlPullParserException, IOException 
    {
        ArrayList<YahooPlaceInfo> placeInfoList = new ArrayList<YahooPlaceInfo>();
        // Single working object for the place being read; each accepted place is copied into a new
        // instance before it is added.
        YahooPlaceInfo yahooPlaceInfo = new YahooPlaceInfo();

        XmlPullParser parser = Xml.newPullParser();

        try 
        {
            parser.setInput(in);

            int event;
            String name;

            event = parser.getEventType();
            
            while (event != XmlPullParser.END_DOCUMENT) 
            {
                switch (event) 
                {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (PLACE_QUERY_TAG.equals(name)) 
                    {
                        // The count is looked up by the literal attribute name given in the
                        // constant.
                        String count = parser.getAttributeValue(null, PLACE_QUERY_COUNT_KEY);
                        // Only the exact string "0" stops parsing; a missing attribute gives null,
                        // so parsing continues and places are collected as usual.
                        if ("0".equals(count))
                        {
                            Log.d(TAG, "parseYPlaceResponse count == 0");
                            // Returning here also skips the logging loop at the end of the method.
                            return placeInfoList;
                        }
                    } 
                    else if (PLACE_PLACE_TAG.equals(name)) 
                    {
                        // Cleared at each place start so the previous place's values are not
                        // reused for this one.
                        yahooPlaceInfo.clear();
                    } 
                    else if (PLACE_WOEID_TAG.equals(name)) 
                    {
                        // Element text becomes the woeid, which later decides whether the place is
                        // kept.
                        yahooPlaceInfo.woeid = parser.nextText();
                    } 
                    else if (PLACE_PLACETYPENAME_TAG.equals(name)) 
                    {
                        // The code attribute has to be read before nextText, which moves the
                        // parser to the END_TAG where attributes are no longer available.
                        yahooPlaceInfo.placeTypeName.code = parser.getAttributeValue(null, PLACE_KEY_CODE);
                        String text = parser.nextText();
                        yahooPlaceInfo.placeTypeName.name = text; 
                    } 
                    else if (PLACE_NAME_TAG.equals(name)) 
                    {
                        yahooPlaceInfo.name = parser.nextText();
                    } 
                    else if (PLACE_COUNTRY_TAG.equals(name)) 
                    {
                        // Country, admin1, admin2 and admin3 all use the same pattern: code, woeid
                        // and type attributes first, then the element text as the name.
                        yahooPlaceInfo.country.code = parser.getAttributeValue(null, PLACE_KEY_CODE);
                        yahooPlaceInfo.country.woeid = parser.getAttributeValue(null, PLACE_KEY_WOEID);
                        yahooPlaceInfo.country.type = parser.getAttributeValue(null, PLACE_KEY_TYPE);
                        String text = parser.nextText();
                        yahooPlaceInfo.country.name= text; 
                    } 
                    else if (PLACE_ADMIN1_TAG.equals(name)) 
                    {
                        yahooPlaceInfo.admin1.code = parser.getAttributeValue(null, PLACE_KEY_CODE);
                        yahooPlaceInfo.admin1.woeid = parser.getAttributeValue(null, PLACE_KEY_WOEID);
                        yahooPlaceInfo.admin1.type = parser.getAttributeValue(null, PLACE_KEY_TYPE);
                        String text = parser.nextText();
                        yahooPlaceInfo.admin1.name= text; 
                    } 
                    else if (PLACE_ADMIN2_TAG.equals(name)) 
                    {
                        yahooPlaceInfo.admin2.code = parser.getAttributeValue(null, PLACE_KEY_CODE);
                        yahooPlaceInfo.admin2.woeid = parser.getAttributeValue(null, PLACE_KEY_WOEID);
                        yahooPlaceInfo.admin2.type = parser.getAttributeValue(null, PLACE_KEY_TYPE);
                        String text = parser.nextText();
                        yahooPlaceInfo.admin2.name= text; 
                    } 
                    else if (PLACE_ADMIN3_TAG.equals(name)) 
                    {
                        yahooPlaceInfo.admin3.code = parser.getAttributeValue(null, PLACE_KEY_CODE);
                        yahooPlaceInfo.admin3.woeid = parser.getAttributeValue(null, PLACE_KEY_WOEID);
                        yahooPlaceInfo.admin3.type = parser.getAttributeValue(null, PLACE_KEY_TYPE);
                        String text = parser.nextText();
                        yahooPlaceInfo.admin3.name= text; 
                    } 
                    else if (PLACE_LOCALITY1_TAG.equals(name)) 
                    {
                        // Locality elements are read without a code attribute, only woeid and
                        // type, then the text as the name.
                        yahooPlaceInfo.locality1.woeid = parser.getAttributeValue(null, PLACE_KEY_WOEID);
                        yahooPlaceInfo.locality1.type = parser.getAttributeValue(null, PLACE_KEY_TYPE);
                        String text = parser.nextText();
                        yahooPlaceInfo.locality1.name= text; 
                    } 
                    else if (PLACE_LOCALITY2_TAG.equals(name)) 
                    {
                        yahooPlaceInfo.locality2.woeid = parser.getAttributeValue(null, PLACE_KEY_WOEID);
                        yahooPlaceInfo.locality2.type = parser.getAttributeValue(null, PLACE_KEY_TYPE);
                        String text = parser.nextText();
                        yahooPlaceInfo.locality2.name= text; 
                    } 
                    else if (PLACE_CENTROID_TAG.equals(name)) 
                    {
                        // Both coordinates start null and each is set only from latitude or
                        // longitude element text, so the loop below keeps going until one element
                        // of each has been read inside or after the centroid.
                        String latitude, longitude; 
                        latitude = longitude = null;
                        // Read ahead until both coordinates of the centroid have been found
                        while (latitude==null || longitude==null) 
                        {
                            // This inner loop pulls events itself, so the outer switch never sees
                            // them, including the centroid's own END_TAG; that is harmless because
                            // no END_TAG handling exists for these names.
                            int nextEvent = parser.next();
                            switch (nextEvent) 
                            {
                            case XmlPullParser.START_TAG:
                                name = parser.getName();
                                if (PLACE_LATITUDE_TAG.equals(name)) 
                                {
                                    // nextText leaves the parser on the latitude END_TAG, so the
                                    // next inner next() call continues after it.
                                    latitude = parser.nextText();
                                    yahooPlaceInfo.latitude = latitude;
                                } 
                                else if (PLACE_LONGITUDE_TAG.equals(name)) 
                                {
                                    longitude = parser.nextText();
                                    yahooPlaceInfo.longitude = longitude;
                                }
                                // This break only leaves the inner switch; control returns to the
                                // while condition, which exits once both coordinates are non-null
                                // and hands the stream back to the outer loop.
                                break;

                            } //switch (nextEvent)
                        }
                        
                    } 
                    else if (PLACE_TIMEZONE_TAG.equals(name)) 
                    {
                        // The time zone is stored as the element's raw text.
                        yahooPlaceInfo.timeZone = parser.nextText() ;
                    } 

                    break;

                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    
                    if (PLACE_PLACE_TAG.equals(name)) 
                    {
                        // A place with no woeid text, or an empty one, is dropped; for example, a
                        // place element containing only a name adds nothing.
                        if (!TextUtils.isEmpty(yahooPlaceInfo.woeid)) 
                        {
                            YahooPlaceInfo info = new YahooPlaceInfo();
                            info.copyFrom(yahooPlaceInfo);
                            // The copy is added, not the working object, so clearing it at the
                            // next place start does not alter entries already in the list.
                            placeInfoList.add(info);
                            Log.d(TAG, "parseYPlaceResponse add info !!!");
                        }
                    } 

                    break;
                } //switch (event) 
                event = parser.next();
            } 
        } 
        catch (Exception e) 
        {
            placeInfoList.clear();
            yahooPlaceInfo.clear();
            e.printStackTrace();
            Log.d(TAG, "Exception");
        }
        
        // Logs each collected place; it runs after both a normal parse and a caught exception, in
        // which case the list is empty and nothing is logged.
        for (YahooPlaceInfo info : placeInfoList)
        {
            Log.d(TAG, "==*placeInfoList*==: " + info.toString());
        }

        return placeInfoList;
    }        
}
