/*
 * Holds one city's weather snapshot: a city id, a source tag, a set of nested holder objects
 * (current condition, location, astronomy, atmosphere, units, air quality, suggestions, links) and
 * two lists of daily forecasts and hourly entries. The holders are created with the instance, and
 * most setters copy values field by field into them instead of replacing them, so a holder
 * obtained from a getter stays attached to this object; setLink is the one setter that swaps the
 * reference. clear() blanks the strings, sets the two exist flags to -1 and empties both lists,
 * while copyFrom() copies another instance into this one and builds new list entries for a subset
 * of their fields. The static typeSwitch translates codes of the first weather-code set into codes
 * of the second set, returned as text, and toString renders the whole state as one line of text.
 */
package com.bravimex.weather3.core.data;

import java.util.ArrayList;

/**
 * Aggregate root for the weather data; all nested types are static and expose public fields, so
 * callers may write fields directly or through the setters, and both styles reach the same
 * storage.
 */
public class WeatherInfo {

    // weather type.
    public static final int WEATHER_TYPE0_UNKNOW = 0;
    /**
     * First code set, numbered 0 to 26; these are the input keys that typeSwitch matches, and any
     * value outside the listed cases maps to unknown.
     */
    public static final int WEATHER_TYPE23_SUNNY = 23;
    public static final int WEATHER_TYPE24_SUNNY_NIGHT = 24;
    public static final int WEATHER_TYPE26_CLOUDY_NIGHT = 26;
    public static final int WEATHER_TYPE25_CLOUDY = 25;
    public static final int WEATHER_TYPE6_RAIN = 6;
    public static final int WEATHER_TYPE12_RAIN_AND_SNOW = 12;
    public static final int WEATHER_TYPE19_HAIL = 19;
    public static final int WEATHER_TYPE1_TORNADO = 1;

    public static final int WEATHER_TYPE2_TROPICAL_STORM = 2;
    public static final int WEATHER_TYPE3_HURRICANE = 3;
    public static final int WEATHER_TYPE4_BLUSTERY = 4;
    public static final int WEATHER_TYPE5_LIGHT_RAIN = 5;
    public static final int WEATHER_TYPE7_HEAVY_RAIN = 7;
    public static final int WEATHER_TYPE8_SHOWERS = 8;
    public static final int WEATHER_TYPE9_THUNDERSHOWERS = 9;
    public static final int WEATHER_TYPE10_THUNDERSTORMS = 10;
    public static final int WEATHER_TYPE11_SEVERE_THUNDERSTORMS = 11;

    public static final int WEATHER_TYPE13_RAIN_AND_HAIL = 13;
    public static final int WEATHER_TYPE14_LIGHT_SNOW = 14;
    public static final int WEATHER_TYPE15_SNOW = 15;
    public static final int WEATHER_TYPE16_HEAVY_SNOW = 16;
    public static final int WEATHER_TYPE17_SNOW_SHOWERS = 17;
    public static final int WEATHER_TYPE18_SNOW_AND_HAIL = 18;
    public static final int WEATHER_TYPE20_DUST = 20;
    public static final int WEATHER_TYPE21_FOGGY = 21;
    public static final int WEATHER_TYPE22_HAZE = 22;

    /**
     * Second code set; typeSwitch produces only a subset of it (0, 1, 6, 11, 12, 15, 18, 19, 22,
     * 25, 26, 29, 32, 33 and 38), and the remaining constants are not produced by any method here.
     */
    public static final int ACCU_WEATHER_TYPE0_UNKNOWN = 0;
    public static final int ACCU_WEATHER_TYPE6_MOSTLY_CLOUDY = 6;
    public static final int ACCU_WEATHER_TYPE7_CLOUDY = 7;
    public static final int ACCU_WEATHER_TYPE8_DREARY = 8;

    public static final int ACCU_WEATHER_TYPE11_FOG = 11;

    public static final int ACCU_WEATHER_TYPE12_SHOWERS = 12;
    public static final int ACCU_WEATHER_TYPE18_RAIN = 18;
    public static final int ACCU_WEATHER_TYPE29_RAIN_AND_SNOW = 29;
    public static final int ACCU_WEATHER_TYPE13_MOSTLY_CLOUDY_WITH_SHOWERS = 13;
    public static final int ACCU_WEATHER_TYPE14_PARTLY_SUNNY_WITH_SHOWERS = 14;
    public static final int ACCU_WEATHER_TYPE15_THUNDERSTORMS = 15;
    public static final int ACCU_WEATHER_TYPE16_MOSTLY_CLOUDY_WITH_THUNDERSTORMS = 16;
    public static final int ACCU_WEATHER_TYPE17_PARTLY_SUNNY_WITH_THUNDERSTORMS = 17;
    public static final int ACCU_WEATHER_TYPE19_FLURRIES = 19;
    public static final int ACCU_WEATHER_TYPE22_SNOW = 22;
    public static final int ACCU_WEATHER_TYPE23_MOSTLY_CLOUDY_WITH_SNOW = 23;
    public static final int ACCU_WEATHER_TYPE24_ICE = 24;
    public static final int ACCU_WEATHER_TYPE25_SLEET = 25;
    public static final int ACCU_WEATHER_TYPE26_FREEZING_RAIN = 26;
    public static final int ACCU_WEATHER_TYPE31_COLD = 31;
    public static final int ACCU_WEATHER_TYPE1_SUNNY = 1;
    public static final int ACCU_WEATHER_TYPE2_MOSTLY_SUNNY = 2;
    public static final int ACCU_WEATHER_TYPE3_PARTLY_SUNNY = 3;
    public static final int ACCU_WEATHER_TYPE4_INTERMITTENT_CLOUDS = 4;
    public static final int ACCU_WEATHER_TYPE5_HAZY_SUNSHINE = 5;
    public static final int ACCU_WEATHER_TYPE21_PARTLY_SUNNY_WITH_FLURRIES = 21;
    public static final int ACCU_WEATHER_TYPE20_MOSTLY_CLOUDY_WITH_FLURRIES = 20;
    public static final int ACCU_WEATHER_TYPE33_CLEAR = 33;
    public static final int ACCU_WEATHER_TYPE34_MOSTLY_CLEAR = 34;
    public static final int ACCU_WEATHER_TYPE35_PARTLY_CLOUDY = 35;
    public static final int ACCU_WEATHER_TYPE36_INTERMITTENT_CLOUDS = 36;
    public static final int ACCU_WEATHER_TYPE37_HAZY_MOONLIGHT = 37;
    public static final int ACCU_WEATHER_TYPE38_MOSTLY_CLOUDY = 38;
    public static final int ACCU_WEATHER_TYPE39_PARTLY_CLOUDY_WITH_SHOWERS = 39;
    public static final int ACCU_WEATHER_TYPE40_MOSTLY_CLOUDY_WITH_SHOWERS = 40;
    public static final int ACCU_WEATHER_TYPE41_PARTLY_CLOUDY_WITH_THUNDERSTORMS = 41;
    public static final int ACCU_WEATHER_TYPE42_MOSTLY_CLOUDY_WITH_THUNDERSTORMS = 42;
    public static final int ACCU_WEATHER_TYPE43_MOSTLY_CLOUDY_WITH_FLURRIES = 43;
    public static final int ACCU_WEATHER_TYPE44_MOSTLY_CLOUDY_WITH_SNOW = 44;
    public static final int ACCU_WEATHER_TYPE30_HOT = 30;
    public static final int ACCU_WEATHER_TYPE32_WINDY = 32;

    /**
     * Null on a new instance until setCityID or copyFrom runs; clear() sets it to an empty string
     * rather than null.
     */
    private String mCityId;
    /**
     * Same lifecycle as mCityId: null until set, empty string after clear().
     */
    private String mSourceType;


    /**
     * The holders are allocated at construction so the getters can return them without null
     * checks; setters and clear() mutate these same instances, which keeps references handed out
     * earlier valid.
     */
    private WeatherCondition mCondition = new WeatherCondition();
    private WeatherLocation mLocation = new WeatherLocation();
    private WeatherAstronomy mAstronomy = new WeatherAstronomy();
    private WeatherAtmosphere mAtmosphere = new WeatherAtmosphere();
    private WeatherUnits mUnits = new WeatherUnits();
    /**
     * Daily forecasts in insertion order; nothing here sorts them, but WeatherForecast compares by
     * date, so callers can order the list with Collections.sort.
     */
    private ArrayList<WeatherForecast> mListForecast = new ArrayList<WeatherForecast>();
    private WeatherAqi mAqi = new WeatherAqi();
    private WeatherSuggestion mSuggestion = new WeatherSuggestion();
    /**
     * Hourly entries in insertion order, sortable by date in the same way as the forecast list.
     */
    private ArrayList<WeatherHourly> mListHourly = new ArrayList<WeatherHourly>();
    /**
     * Unlike the other holders, this reference can be replaced through setLink, so it may end up
     * shared with whatever object the caller passed in.
     */
    private WeatherLink mLink = new WeatherLink();

    // Maps a WEATHER_TYPE* code to the matching ACCU_WEATHER_TYPE* code.
    public static String typeSwitch(int weatherType) {
        // Starts as unknown so that any code not matched below, including 0, negative values and
        // values above 26, returns "0".
        int type = ACCU_WEATHER_TYPE0_UNKNOWN;
        // Several input codes fold into one output: for example 9, 10 and 11 all give 15, and 20,
        // 21 and 22 all give 11.
        switch (weatherType) {
            // Tornado, tropical storm, hurricane and blustery are all reduced to the windy code
            // 32.
            case WEATHER_TYPE1_TORNADO:
            case WEATHER_TYPE2_TROPICAL_STORM:
            case WEATHER_TYPE3_HURRICANE:
            case WEATHER_TYPE4_BLUSTERY:
                type = ACCU_WEATHER_TYPE32_WINDY;
                break;
            case WEATHER_TYPE5_LIGHT_RAIN:
            case WEATHER_TYPE6_RAIN:
            case WEATHER_TYPE7_HEAVY_RAIN:
                type = ACCU_WEATHER_TYPE18_RAIN;
                break;
            case WEATHER_TYPE8_SHOWERS:
                type = ACCU_WEATHER_TYPE12_SHOWERS;
                break;
            case WEATHER_TYPE9_THUNDERSHOWERS:
            case WEATHER_TYPE10_THUNDERSTORMS:
            case WEATHER_TYPE11_SEVERE_THUNDERSTORMS:
                type = ACCU_WEATHER_TYPE15_THUNDERSTORMS;
                break;
            // Rain-and-snow keeps a direct counterpart, while rain-and-hail (13) is sent to
            // freezing rain (26) and hail alone (19) to sleet (25).
            case WEATHER_TYPE12_RAIN_AND_SNOW:
                type = ACCU_WEATHER_TYPE29_RAIN_AND_SNOW;
                break;
            case WEATHER_TYPE13_RAIN_AND_HAIL:
                type = ACCU_WEATHER_TYPE26_FREEZING_RAIN;
                break;
            case WEATHER_TYPE14_LIGHT_SNOW:
                type = ACCU_WEATHER_TYPE19_FLURRIES;
                break;
            case WEATHER_TYPE15_SNOW:
            case WEATHER_TYPE16_HEAVY_SNOW:
            case WEATHER_TYPE17_SNOW_SHOWERS:
            case WEATHER_TYPE18_SNOW_AND_HAIL:
                type = ACCU_WEATHER_TYPE22_SNOW;
                break;
            case WEATHER_TYPE19_HAIL:
                type = ACCU_WEATHER_TYPE25_SLEET;
                break;
            case WEATHER_TYPE20_DUST:
            case WEATHER_TYPE21_FOGGY:
            case WEATHER_TYPE22_HAZE:
                type = ACCU_WEATHER_TYPE11_FOG;
                break;
            // Day and night variants map to different outputs: 23 gives 1 and 24 gives 33, 25
            // gives 6 and 26 gives 38.
            case WEATHER_TYPE23_SUNNY:
                type = ACCU_WEATHER_TYPE1_SUNNY;
                break;
            case WEATHER_TYPE24_SUNNY_NIGHT:
                type = ACCU_WEATHER_TYPE33_CLEAR;
                break;
            case WEATHER_TYPE25_CLOUDY:
                type = ACCU_WEATHER_TYPE6_MOSTLY_CLOUDY;
                break;
            case WEATHER_TYPE26_CLOUDY_NIGHT:
                type = ACCU_WEATHER_TYPE38_MOSTLY_CLOUDY;
                break;
            default:
                break;
        }
        // Returns the decimal text of the code, so typeSwitch(7) returns "18" and an unmatched
        // code returns "0".
        return String.valueOf(type);
    }

    public void setCityID(String cityid) {
        mCityId = cityid;
    }

    public void setSourceType(String source) {
        mSourceType = source;
    }

    /**
     * Copies only temp, type, both dates, acc_code, phrase, the three logo fields and alert_text
     * into the existing holder; headline_text, realfeel_value, the uv, pressure, dewpoint, wind
     * gust, cloud, ceiling and past24 fields keep their previous values. A null argument throws
     * NullPointerException on the first read.
     */
    public void setCondition(WeatherCondition condition) {
        mCondition.temp = condition.temp;
        mCondition.type = condition.type;
        mCondition.sDate = condition.sDate;
        mCondition.lDate = condition.lDate;

        mCondition.acc_code = condition.acc_code;
        mCondition.phrase = condition.phrase;
        mCondition.logo = condition.logo;
        mCondition.logo_text = condition.logo_text;
        mCondition.logo_image = condition.logo_image;
        mCondition.alert_text = condition.alert_text;
    }

    /**
     * Stores the caller's object itself, so later changes to it show through getLink; clear,
     * copyFrom and toString dereference mLink, so the argument must not be null.
     */
    public void setLink(WeatherLink link) {
        mLink = link;
    }

    /**
     * Returns the live holder; changes made by the caller change this object.
     */
    public WeatherLink getLink() {
        return mLink;
    }

    /**
     * Copies all four location fields into the existing holder, so the argument can be reused by
     * the caller afterwards without affecting this object.
     */
    public void setLocation(WeatherLocation location) {
        mLocation.cityName = location.cityName;
        mLocation.geoLat = location.geoLat;
        mLocation.geoLong = location.geoLong;
        mLocation.timeZone = location.timeZone;
    }

    /**
     * Copies sunset and sunrise into the existing holder rather than keeping the argument.
     */
    public void setAstronomy(WeatherAstronomy astronomy) {
        mAstronomy.sunset = astronomy.sunset;
        mAstronomy.sunrise = astronomy.sunrise;
    }

    /**
     * Copies all eight atmosphere fields one by one; the argument object is not retained.
     */
    public void setAtmosphere(WeatherAtmosphere atmosphere) {
        mAtmosphere.windSpeed = atmosphere.windSpeed;
        mAtmosphere.windDirection = atmosphere.windDirection;
        mAtmosphere.chill = atmosphere.chill;
        mAtmosphere.pressure = atmosphere.pressure;
        mAtmosphere.visibility = atmosphere.visibility;
        mAtmosphere.humidity = atmosphere.humidity;
        mAtmosphere.pcpn = atmosphere.pcpn;
        mAtmosphere.fl = atmosphere.fl;
    }

    /**
     * Copies the four unit strings into the existing holder.
     */
    public void setUnits(WeatherUnits units) {
        mUnits.temperature = units.temperature;
        mUnits.speed = units.speed;
        mUnits.pressure = units.pressure;
        mUnits.distance = units.distance;
    }

    /**
     * Copies the exist flag and all seven pollutant and quality fields; the argument is not
     * retained.
     */
    public void setAqi(WeatherAqi aqi) {
        mAqi.exist = aqi.exist;
        mAqi.pm25 = aqi.pm25;
        mAqi.pm10 = aqi.pm10;
        mAqi.so2 = aqi.so2;
        mAqi.no2 = aqi.no2;
        mAqi.co = aqi.co;
        mAqi.o3 = aqi.o3;
        mAqi.qlty = aqi.qlty;
    }

    /**
     * Copies the exist flag and all fourteen brief and text pairs into the existing holder.
     */
    public void setSuggestion(WeatherSuggestion suggestion) {
        mSuggestion.exist = suggestion.exist;
        mSuggestion.comf_brf = suggestion.comf_brf;
        mSuggestion.comf_txt = suggestion.comf_txt;
        mSuggestion.drsg_brf = suggestion.drsg_brf;
        mSuggestion.drsg_txt = suggestion.drsg_txt;
        mSuggestion.uv_brf = suggestion.uv_brf;
        mSuggestion.uv_txt = suggestion.uv_txt;
        mSuggestion.cw_brf = suggestion.cw_brf;
        mSuggestion.cw_txt = suggestion.cw_txt;
        mSuggestion.trav_brf = suggestion.trav_brf;
        mSuggestion.trav_txt = suggestion.trav_txt;
        mSuggestion.flu_brf = suggestion.flu_brf;
        mSuggestion.flu_txt = suggestion.flu_txt;
        mSuggestion.sport_brf = suggestion.sport_brf;
        mSuggestion.sport_txt = suggestion.sport_txt;
    }

    /**
     * Appends without sorting and without checking for duplicate dates; toString and copyFrom read
     * fields of each entry, so entries must not be null.
     */
    public void addForecast(WeatherForecast forecast) {
        mListForecast.add(forecast);
    }

    public String getCityID() {
        return mCityId;
    }

    public String getSourceType() {
        return mSourceType;
    }

    /**
     * Returns the live condition holder, so writes through it go straight into this object.
     */
    public WeatherCondition getCondition() {
        return mCondition;
    }

    public WeatherLocation getLocation() {
        return mLocation;
    }

    public WeatherAstronomy getAstronomy() {
        return mAstronomy;
    }

    public WeatherAtmosphere getAtmosphere() {
        return mAtmosphere;
    }

    public WeatherUnits getUnits() {
        return mUnits;
    }

    /**
     * Delegates to ArrayList.get, so an index outside 0 to size minus one throws
     * IndexOutOfBoundsException.
     */
    public WeatherForecast getForecast(int index) {
        return mListForecast.get(index);
    }

    /**
     * Returns the live list rather than a copy; the null branch only recreates the list if the
     * field were null, since it is initialized at declaration.
     */
    public ArrayList<WeatherForecast> getForecastList() {
        if (mListForecast == null) {
            mListForecast = new ArrayList<WeatherForecast>();
        }
        return mListForecast;
    }

    /**
     * Returns the live air-quality holder, recreating it only if the field were null.
     */
    public WeatherAqi getWeatherAqi() {
        if (mAqi == null) {
            mAqi = new WeatherAqi();
        }
        return mAqi;
    }

    public WeatherSuggestion getWeatherSuggestion() {
        return mSuggestion;
    }

    /**
     * Appends without sorting; entries must be non-null because copyFrom and toString read their
     * fields.
     */
    public void addWeatherHourly(WeatherHourly hourly) {
        mListHourly.add(hourly);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the current list size.
     */
    public WeatherHourly getWeatherHourly(int index) {
        return mListHourly.get(index);
    }

    /**
     * Returns the live hourly list; adding or removing through it changes this object.
     */
    public ArrayList<WeatherHourly> getHourlyList() {
        if (mListHourly == null) {
            mListHourly = new ArrayList<WeatherHourly>();
        }
        return mListHourly;
    }

    /**
     * Shortcut to the condition holder's temp, so it reflects setCondition, clear and copyFrom.
     */
    public String getTemp() {
        return mCondition.temp;
    }

    public String getType() {
        return mCondition.type;
    }

    /**
     * Shortcut to the location holder's cityName.
     */
    public String getCityName() {
        return mLocation.cityName;
    }

    /**
     * Current-conditions holder whose values are all strings, including temperatures and dates, so
     * no parsing or unit conversion happens here.
     */
    public static class WeatherCondition {
        public String temp;
        public String type;
        public String sDate;// service updated date.
        public String lDate;// local updated date
        public String acc_code;
        public String phrase;
        public String logo;
        public String logo_text;
        public String logo_image;
        /**
         * From this field down, the values are reached only through their own accessors:
         * setCondition, clear, copyFrom and toString neither copy, reset nor print them.
         */
        public String headline_text;
        public String alert_text;
        public String realfeel_value;
        public String uvindex;
        public String uvindex_text;
        public String pressurelocalized_text;
        public String pressure_code;
        public String dewpoint_value;
        public String windgust_value;
        public String windgust_unit;
        public String cloud_cover;
        public String ceiling_value;
        public String ceiling_unit;
        public String past24_value;

        public void setTemp(String temp) {
            this.temp = temp;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Writes sDate; the method name differs from the field name, so both must be searched when
         * tracing the service update time.
         */
        public void setUpdateDateService(String date) {
            this.sDate = date;
        }

        /**
         * Writes lDate, the counterpart of setUpdateDateService for the local update time.
         */
        public void setUpdateDateLocal(String date) {
            this.lDate = date;
        }

        /**
         * Writes acc_code despite the method name.
         */
        public void setAccType(String acc_code) {
            this.acc_code = acc_code;
        }

        public void setPhrase(String phrase) {
            this.phrase = phrase;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setLogoText(String text) {
            this.logo_text = text;
        }

        public void setLogoImage(String url) {
            this.logo_image = url;
        }

        public void setAlertText(String text) {
            this.alert_text = text;
        }

        public String getHeadline_text() {
            return headline_text;
        }

        public void setHeadline_text(String headline_text) {
            this.headline_text = headline_text;
        }

        public String getRealfeel_value() {
            return realfeel_value;
        }

        public void setRealfeel_value(String realfeel_value) {
            this.realfeel_value = realfeel_value;
        }

        public String getUvindex() {
            return uvindex;
        }

        public void setUvindex(String uvindex) {
            this.uvindex = uvindex;
        }

        public String getUvindex_text() {
            return uvindex_text;
        }

        public void setUvindex_text(String uvindex_text) {
            this.uvindex_text = uvindex_text;
        }

        public String getPressurelocalized_text() {
            return pressurelocalized_text;
        }

        public void setPressurelocalized_text(String pressurelocalized_text) {
            this.pressurelocalized_text = pressurelocalized_text;
        }

        public String getPressure_code() {
            return pressure_code;
        }

        public void setPressure_code(String pressure_code) {
            this.pressure_code = pressure_code;
        }

        public String getDewpoint_value() {
            return dewpoint_value;
        }

        public void setDewpoint_value(String dewpoint_value) {
            this.dewpoint_value = dewpoint_value;
        }

        public String getWindgust_value() {
            return windgust_value;
        }

        public void setWindgust_value(String windgust_value) {
            this.windgust_value = windgust_value;
        }

        public String getWindgust_unit() {
            return windgust_unit;
        }

        public void setWindgust_unit(String windgust_unit) {
            this.windgust_unit = windgust_unit;
        }

        public String getCloud_cover() {
            return cloud_cover;
        }

        public void setCloud_cover(String cloud_cover) {
            this.cloud_cover = cloud_cover;
        }

        public String getCeiling_value() {
            return ceiling_value;
        }

        public void setCeiling_value(String ceiling_value) {
            this.ceiling_value = ceiling_value;
        }

        public String getCeiling_unit() {
            return ceiling_unit;
        }

        public void setCeiling_unit(String ceiling_unit) {
            this.ceiling_unit = ceiling_unit;
        }

        public String getPast24_value() {
            return past24_value;
        }

        public void setPast24_value(String past24_value) {
            this.past24_value = past24_value;
        }
    }

    /**
     * Location holder; only cityName has a setter, the other fields are written directly or
     * through WeatherInfo.setLocation.
     */
    public static class WeatherLocation {
        public String cityName;
        public String geoLat;
        public String geoLong;
        public String timeZone;

        public void setCityName(String name) {
            this.cityName = name;
        }

    }

    /**
     * Holds three link strings, one each for condition, suggestion and hourly data; clear() sets
     * all three to empty strings.
     */
    public static class WeatherLink {
        public String condition;
        public String suggestion;
        public String hourly;

        public void setCondition(String link) {
            this.condition = link;
        }

        public void setSuggestion(String link) {
            this.suggestion = link;
        }

        public void setHourly(String link) {
            this.hourly = link;
        }
    }

    /**
     * Sunrise and sunset are kept as strings exactly as given, with no parsing.
     */
    public static class WeatherAstronomy {
        public String sunset;
        public String sunrise;

        public void setSunset(String date) {
            this.sunset = date;
        }

        public void setSunrise(String date) {
            this.sunrise = date;
        }

    }

    /**
     * Atmosphere holder with one plain setter per field; all values are stored as given strings.
     */
    public static class WeatherAtmosphere {
        public String windSpeed;
        public String windDirection;
        public String chill;
        public String pressure;
        public String visibility;
        public String humidity;
        public String pcpn;
        public String fl;

        public void setWindSpeed(String speed) {
            this.windSpeed = speed;
        }

        public void setWindDirection(String dir) {
            this.windDirection = dir;
        }

        public void setChill(String chill) {
            this.chill = chill;
        }

        public void setPressure(String pressure) {
            this.pressure = pressure;
        }

        public void setVisibility(String visibility) {
            this.visibility = visibility;
        }

        public void setHumidity(String humidity) {
            this.humidity = humidity;
        }

        public void setPcpn(String pcpn) {
            this.pcpn = pcpn;
        }

        public void setFl(String fl) {
            this.fl = fl;
        }
    }

    /**
     * Unit strings with no methods; written through setUnits, clear and copyFrom.
     */
    public static class WeatherUnits {
        public String temperature;
        public String speed;
        public String pressure;
        public String distance;
    }

    /**
     * Daily forecast entry; only date drives ordering, so two entries with the same date compare
     * as equal even when their other fields differ.
     */
    public static class WeatherForecast implements Comparable<WeatherForecast> {
        public String type;
        public String text;
        public String tempLow;
        public String tempHigh;
        public long date;
        public String code_n;
        public String txt_n;
        public String acc_code;
        public String code_phrase;
        public String short_phrase;
        public String long_phrase;
        /**
         * Both nested forecasts start as null, are not copied by copyFrom and are not printed by
         * toString.
         */
        public DayForecast day_forecast;
        public NightForecast night_forecast;
        public String link;
        public String realfeel_maxvalue;
        public String realfeel_minvalue;
        public String sun_rise;
        public String sun_set;


        @Override
        public int compareTo(WeatherForecast another) {
            // Long.compare gives ascending order by date without the overflow risk of subtracting
            // two longs; for dates 200 and 100 it returns a positive value, so the entry dated 100
            // sorts first.
            return Long.compare(this.date, another.date);
        }
    }

    /**
     * Daytime detail for a forecast, held in the public day_forecast field; every value is a
     * string.
     */
    public static class DayForecast {
        public String rain_value;
        public String rain_probability;
        public String snow_value;
        public String snow_probability;
        public String hoursof_rain;
        public String hoursof_snow;
        public String cloud_cover;
        public String windgustdirection_degrees;
        public String windgustdirection_localized;
        public String windgustspeed_value;
        public String winddirection_degrees;
        public String winddirection_localized;
        public String windspeed_value;



    }

    /**
     * Night counterpart of DayForecast, with long_phrase, short_phrase and code_phrase in addition
     * to the same precipitation, cloud and wind fields.
     */
    public static class NightForecast {
        public String long_phrase;
        public String rain_value;
        public String rain_probability;
        public String short_phrase;
        public String snow_value;
        public String snow_probability;
        public String hoursof_rain;
        public String hoursof_snow;
        public String cloud_cover;
        public String windgustdirection_degrees;
        public String windgustdirection_localized;
        public String windgustspeed_value;
        public String winddirection_degrees;
        public String winddirection_localized;
        public String windspeed_value;
        public String code_phrase;
    }

    /**
     * exist is 0 on a new instance, -1 after clear(), and otherwise whatever setAqi or copyFrom
     * supplied.
     */
    public static class WeatherAqi {
        public int exist;
        public String pm25;
        public String pm10;
        public String so2;
        public String no2;
        public String co;
        public String o3;
        public String qlty;
    }

    /**
     * Follows the same exist convention as WeatherAqi: 0 when new, -1 after clear().
     */
    public static class WeatherSuggestion {
        public int exist;
        public String comf_brf;
        public String comf_txt;
        public String drsg_brf;
        public String drsg_txt;
        public String uv_brf;
        public String uv_txt;
        public String cw_brf;
        public String cw_txt;
        public String trav_brf;
        public String trav_txt;
        public String flu_brf;
        public String flu_txt;
        public String sport_brf;
        public String sport_txt;
    }

    /**
     * Hourly entry ordered by date like WeatherForecast; copyFrom and toString handle only the
     * fields from date through phrase, so realfeel_value and everything after it are neither
     * copied nor printed.
     */
    public static class WeatherHourly implements Comparable<WeatherHourly> {
        public long date;
        public String tmp;
        public String pop;
        public String hum;
        public String pres;
        public String wind_spd;
        public String wind_sc;
        public String wind_deg;
        public String wind_dir;
        public String code;
        public String txt;
        public String acc_code;
        public String phrase;
        public String realfeel_value;
        public String uvindex;
        public String uvindex_text;
        public String dewpoint_value;
        public String windgustspeed_value;
        public String windgustdirection_degrees;
        public String windgustdirection_localized;
        public String cloud_cover;
        public String ceiling_value;
        public String rain_value;
        public String rain_probability;
        public String snow_value;
        public String snow_probability;
        public String visibility_value;


        @Override
        public int compareTo(WeatherHourly another) {
            // Ascending by date via Long.compare, so sorting places the earliest hour first.
            return Long.compare(this.date, another.date);
        }

    }

    /**
     * Resets values in place and keeps every holder and list instance, so references obtained
     * earlier from the getters see the blanked values instead of becoming detached.
     */
    public void clear() {
        // Strings are set to empty rather than null, so a cleared instance and a freshly built one
        // differ: getCityID returns "" after clear() but null before any setter.
        mCityId = "";
        mSourceType = "";
        mCondition.temp = "";
        mCondition.type = "";
        mCondition.sDate = "";
        mCondition.lDate = "";
        mLocation.cityName = "";
        mLocation.geoLat = "";
        mLocation.geoLong = "";
        mLocation.timeZone = "";
        mAstronomy.sunset = "";
        mAstronomy.sunrise = "";
        mAtmosphere.windSpeed = "";
        mAtmosphere.windDirection = "";
        mAtmosphere.chill = "";
        mAtmosphere.pressure = "";
        mAtmosphere.visibility = "";
        mAtmosphere.humidity = "";
        mAtmosphere.pcpn = "";
        mAtmosphere.fl = "";
        mUnits.temperature = "";
        mUnits.speed = "";
        mUnits.pressure = "";
        mUnits.distance = "";

        // -1 here differs from the default 0 of a new holder, which gives a cleared instance a
        // separate exist value.
        mAqi.exist = -1;
        mAqi.pm25 = "";
        mAqi.pm10 = "";
        mAqi.so2 = "";
        mAqi.no2 = "";
        mAqi.co = "";
        mAqi.o3 = "";
        mAqi.qlty = "";

        mSuggestion.exist = -1;
        mSuggestion.comf_brf = "";
        mSuggestion.comf_txt = "";
        mSuggestion.drsg_brf = "";
        mSuggestion.drsg_txt = "";
        mSuggestion.uv_brf = "";
        mSuggestion.uv_txt = "";
        mSuggestion.cw_brf = "";
        mSuggestion.cw_txt = "";
        mSuggestion.trav_brf = "";
        mSuggestion.trav_txt = "";
        mSuggestion.flu_brf = "";
        mSuggestion.flu_txt = "";
        mSuggestion.sport_brf = "";
        mSuggestion.sport_txt = "";

        // The size check only skips clearing an empty list; ArrayList.clear on an empty list would
        // have the same effect.
        if (mListForecast.size() > 0) {
            mListForecast.clear();
        }

        if (mListHourly.size() > 0) {
            mListHourly.clear();
        }

        // These condition fields match the ones setCondition copies; headline_text and the fields
        // after it keep their values through clear().
        mCondition.acc_code = "";
        mCondition.phrase = "";
        mCondition.logo = "";
        mCondition.logo_text = "";
        mCondition.logo_image = "";
        mCondition.alert_text = "";

        // mLink must be non-null here, since setLink may have replaced the original holder.
        mLink.condition = "";
        mLink.suggestion = "";
        mLink.hourly = "";
    }

    /**
     * Copies the source's values into this instance's existing holders instead of taking its
     * references, so later changes to the source's holders do not show up here.
     */
    public void copyFrom(WeatherInfo weather) {
        // Reads the private fields of the other instance directly, which Java allows within the
        // same class; a null argument throws NullPointerException here.
        mCityId = weather.mCityId;
        mSourceType = weather.mSourceType;
        mCondition.temp = weather.mCondition.temp;
        mCondition.type = weather.mCondition.type;
        mCondition.sDate = weather.mCondition.sDate;
        mCondition.lDate = weather.mCondition.lDate;
        mLocation.cityName = weather.mLocation.cityName;
        mLocation.geoLat = weather.mLocation.geoLat;
        mLocation.geoLong = weather.mLocation.geoLong;
        mLocation.timeZone = weather.mLocation.timeZone;
        mAstronomy.sunset = weather.mAstronomy.sunset;
        mAstronomy.sunrise = weather.mAstronomy.sunrise;
        mAtmosphere.windSpeed = weather.mAtmosphere.windSpeed;
        mAtmosphere.windDirection = weather.mAtmosphere.windDirection;
        mAtmosphere.chill = weather.mAtmosphere.chill;
        mAtmosphere.pressure = weather.mAtmosphere.pressure;
        mAtmosphere.visibility = weather.mAtmosphere.visibility;
        mAtmosphere.humidity = weather.mAtmosphere.humidity;
        mAtmosphere.pcpn = weather.mAtmosphere.pcpn;
        mAtmosphere.fl = weather.mAtmosphere.fl;
        mUnits.temperature = weather.mUnits.temperature;
        mUnits.speed = weather.mUnits.speed;
        mUnits.pressure = weather.mUnits.pressure;
        mUnits.distance = weather.mUnits.distance;

        // Same condition subset as setCondition, so headline_text and the fields after it are not
        // copied.
        mCondition.acc_code = weather.mCondition.acc_code;
        mCondition.phrase = weather.mCondition.phrase;
        mCondition.logo = weather.mCondition.logo;
        mCondition.logo_text = weather.mCondition.logo_text;
        mCondition.logo_image = weather.mCondition.logo_image;
        mCondition.alert_text = weather.mCondition.alert_text;

        // Copies the link strings into this object's own link holder, so unlike setLink the two
        // instances do not share a link object afterwards.
        mLink.condition = weather.mLink.condition;
        mLink.suggestion = weather.mLink.suggestion;
        mLink.hourly = weather.mLink.hourly;

        // The list is emptied first so the result mirrors the source's forecasts instead of
        // appending to the existing ones.
        mListForecast.clear();
        for (WeatherForecast source : weather.mListForecast) {
            // A new entry for each source forecast keeps the two lists independent: changing a
            // field of one entry later does not affect the other.
            WeatherForecast forecast = new WeatherForecast();
            forecast.date = source.date;
            forecast.type = source.type;
            forecast.text = source.text;
            forecast.tempLow = source.tempLow;
            forecast.tempHigh = source.tempHigh;
            forecast.code_n = source.code_n;
            forecast.txt_n = source.txt_n;
            forecast.acc_code = source.acc_code;
            forecast.code_phrase = source.code_phrase;
            forecast.short_phrase = source.short_phrase;
            forecast.long_phrase = source.long_phrase;
            // day_forecast, night_forecast, realfeel_maxvalue, realfeel_minvalue, sun_rise and
            // sun_set are not copied and stay null in the new entries.
            forecast.link = source.link;

            mListForecast.add(forecast);
        }

        // Air-quality values are copied field by field into the existing holder, including the
        // exist flag.
        mAqi.exist = weather.mAqi.exist;
        mAqi.pm25 = weather.mAqi.pm25;
        mAqi.pm10 = weather.mAqi.pm10;
        mAqi.so2 = weather.mAqi.so2;
        mAqi.no2 = weather.mAqi.no2;
        mAqi.co = weather.mAqi.co;
        mAqi.o3 = weather.mAqi.o3;
        mAqi.qlty = weather.mAqi.qlty;

        // Suggestion values are copied into the existing holder, including the exist flag and all
        // fourteen text fields.
        mSuggestion.exist = weather.mSuggestion.exist;
        mSuggestion.comf_brf = weather.mSuggestion.comf_brf;
        mSuggestion.comf_txt = weather.mSuggestion.comf_txt;
        mSuggestion.drsg_brf = weather.mSuggestion.drsg_brf;
        mSuggestion.drsg_txt = weather.mSuggestion.drsg_txt;
        mSuggestion.uv_brf = weather.mSuggestion.uv_brf;
        mSuggestion.uv_txt = weather.mSuggestion.uv_txt;
        mSuggestion.cw_brf = weather.mSuggestion.cw_brf;
        mSuggestion.cw_txt = weather.mSuggestion.cw_txt;
        mSuggestion.trav_brf = weather.mSuggestion.trav_brf;
        mSuggestion.trav_txt = weather.mSuggestion.trav_txt;
        mSuggestion.flu_brf = weather.mSuggestion.flu_brf;
        mSuggestion.flu_txt = weather.mSuggestion.flu_txt;
        mSuggestion.sport_brf = weather.mSuggestion.sport_brf;
        mSuggestion.sport_txt = weather.mSuggestion.sport_txt;

        // Rebuilt in the same way as the forecast list, clearing first so the hourly entries
        // mirror the source.
        mListHourly.clear();
        for (WeatherHourly source : weather.mListHourly) {
            WeatherHourly hourly = new WeatherHourly();
            hourly.date = source.date;
            hourly.tmp = source.tmp;
            hourly.pop = source.pop;
            hourly.hum = source.hum;
            hourly.pres = source.pres;
            hourly.wind_spd = source.wind_spd;
            hourly.wind_sc = source.wind_sc;
            hourly.wind_deg = source.wind_deg;
            hourly.wind_dir = source.wind_dir;
            hourly.code = source.code;
            hourly.txt = source.txt;
            hourly.acc_code = source.acc_code;
            // Copying stops at phrase, so realfeel_value through visibility_value remain null in
            // the copied entries.
            hourly.phrase = source.phrase;

            mListHourly.add(hourly);
        }
    }

    @Override
    public String toString() {
        // StringBuilder.append renders null fields as the text "null", so unset values appear in
        // the output instead of throwing.
        StringBuilder builder = new StringBuilder("WeatherInfo{");
        builder.append("}");
        // The city id and source type are printed before the condition block.
        builder.append("cityId:")
                .append(mCityId).append(", ")
                .append("sourceType:").append(mSourceType).append(";");

        // Prints the same condition subset that setCondition and copyFrom handle; headline_text
        // and the later condition fields are not shown.
        builder.append("[condition]{")
                .append("temp=")
                .append(mCondition.temp).append(", ")
                .append("type=")
                .append(mCondition.type).append(", ")
                .append("sDate=").append(mCondition.sDate).append(", ")
                .append("lDate=").append(mCondition.lDate).append(", ")
                .append("acc_code=").append(mCondition.acc_code).append(", ")
                .append("phrase=").append(mCondition.phrase).append(", ")
                .append("logo=").append(mCondition.logo).append(", ")
                .append("logo_text=").append(mCondition.logo_text).append(", ")
                .append("logo_image=").append(mCondition.logo_image).append(", ")
                .append("alert_text=").append(mCondition.alert_text).append(";")
                .append("}");

        // Dereferences mLink, so this line throws if setLink was given null.
        builder.append("[link] {")
                .append("condition=").append(mLink.condition).append(", ")
                .append("suggestion=").append(mLink.suggestion).append(", ")
                .append("hourly=").append(mLink.hourly).append(";")
                .append("}");

        // Location, astronomy, atmosphere and units follow in fixed order, each written as a
        // labelled block of name=value pairs.
        builder.append("[location] {")
                .append("cityName=").append(mLocation.cityName).append(", ")
                .append("geoLat=").append(mLocation.geoLat).append(", ")
                .append("geoLong=").append(mLocation.geoLong).append(", ")
                .append("timeZone=").append(mLocation.timeZone).append(";")
                .append("}");

        builder.append("[astronomy] {")
                .append("sunrise=").append(mAstronomy.sunrise).append(", ")
                .append("sunset=").append(mAstronomy.sunset).append(";")
                .append("}");

        builder.append("[atmosphere] {")
                .append("windSpeed=").append(mAtmosphere.windSpeed).append(", ")
                .append("windDirection=").append(mAtmosphere.windDirection).append(", ")
                .append("chill=").append(mAtmosphere.chill).append(", ")
                .append("pressure=").append(mAtmosphere.pressure).append(", ")
                .append("visibility=").append(mAtmosphere.visibility).append(", ")
                .append("humidity=").append(mAtmosphere.humidity).append(", ")
                .append("pcpn=").append(mAtmosphere.pcpn).append(", ")
                .append("fl=").append(mAtmosphere.fl).append(";")
                .append("}");

        builder.append("[units] {")
                .append("temperature=").append(mUnits.temperature).append(", ")
                .append("speed=").append(mUnits.speed).append(", ")
                .append("pressure=").append(mUnits.pressure).append(", ")
                .append("distance=").append(mUnits.distance).append(";")
                .append("}");

        // Forecast numbering starts at 1, while the hourly loop below numbers from 0; two
        // forecasts print as index:1 and index:2, and two hourly entries print as [hourly0] and
        // [hourly1].
        int index = 1;
        if (mListForecast.size() > 0) {
            builder.append("[forecast]{");
            // Each entry prints its date as the raw long value, with no formatting.
            for (WeatherForecast forecast : mListForecast) {
                builder.append("index:").append(index)
                        .append("{")
                        .append("type=").append(forecast.type).append(", ")
                        .append("text=").append(forecast.text).append(", ")
                        .append("Date=").append(forecast.date).append(", ")
                        .append("Low=").append(forecast.tempLow).append(", ")
                        .append("High=").append(forecast.tempHigh).append(", ")
                        .append("code_n=").append(forecast.code_n).append(", ")
                        .append("txt_n=").append(forecast.txt_n).append(", ")
                        .append("acc_code=").append(forecast.acc_code).append(", ")
                        .append("code_phrase=").append(forecast.code_phrase).append(", ")
                        .append("short_phrase=").append(forecast.short_phrase).append(", ")
                        .append("long_phrase=").append(forecast.long_phrase).append(", ")
                        .append("link=").append(forecast.link)
                        .append("}");
                ++index;
            }
            builder.append("}");
        } else {
            // An empty forecast list still leaves an empty [forecast]{} marker, whereas an empty
            // hourly list adds nothing to the output.
            builder.append("[forecast]{}");
        }

        // exist is printed as an int, so a cleared instance shows -1 and a new one shows 0.
        builder.append("[aqi]: ")
                .append("exist = ").append(mAqi.exist).append(", ")
                .append(", ")
                .append("pm25 = ").append(mAqi.pm25).append(", ")
                .append(", ")
                .append("pm10 = ").append(mAqi.pm10).append(", ")
                .append(", ")
                .append("so2 = ").append(mAqi.so2).append(", ")
                .append(", ")
                .append("no2 = ").append(mAqi.no2).append(", ")
                .append(", ")
                .append("co = ").append(mAqi.co).append(", ")
                .append(", ")
                .append("o3 = ").append(mAqi.o3).append(", ")
                .append(", ")
                .append("qlty = ").append(mAqi.qlty).append(";");

        // The suggestion block prints the exist flag followed by the seven brief and text pairs in
        // their declared order.
        builder.append("[suggestion]: ")
                .append("exist = ").append(mSuggestion.exist).append(", ")
                .append(", ")
                .append("comf_brf = ").append(mSuggestion.comf_brf).append(", ")
                .append(", ")
                .append("comf_txt = ").append(mSuggestion.comf_txt).append(", ")
                .append(", ")
                .append("drsg_brf = ").append(mSuggestion.drsg_brf).append(", ")
                .append(", ")
                .append("drsg_txt = ").append(mSuggestion.drsg_txt).append(", ")
                .append(", ")
                .append("uv_brf = ").append(mSuggestion.uv_brf).append(", ")
                .append(", ")
                .append("uv_txt = ").append(mSuggestion.uv_txt).append(", ")
                .append(", ")
                .append("cw_brf = ").append(mSuggestion.cw_brf).append(", ")
                .append(", ")
                .append("cw_txt = ").append(mSuggestion.cw_txt).append(", ")
                .append(", ")
                .append("trav_brf = ").append(mSuggestion.trav_brf).append(", ")
                .append(", ")
                .append("trav_txt = ").append(mSuggestion.trav_txt).append(", ")
                .append(", ")
                .append("flu_brf = ").append(mSuggestion.flu_brf).append(", ")
                .append(", ")
                .append("flu_txt = ").append(mSuggestion.flu_txt).append(", ")
                .append(", ")
                .append("sport_brf = ").append(mSuggestion.sport_brf).append(", ")
                .append(", ")
                .append("sport_txt = ").append(mSuggestion.sport_txt).append(";");

        // Iterates by index over the live list, printing only the fields from date through txt of
        // each entry.
        for (int i = 0; i < mListHourly.size(); ++i) {
            WeatherHourly hourly = mListHourly.get(i);
            builder.append("[hourly").append(i).append("]: ")
                    .append("date = ").append(hourly.date).append(", ")
                    .append(", ")
                    .append("tmp = ").append(hourly.tmp).append(", ")
                    .append(", ")
                    .append("pop = ").append(hourly.pop).append(", ")
                    .append(", ")
                    .append("hum = ").append(hourly.hum).append(", ")
                    .append(", ")
                    .append("pres = ").append(hourly.pres).append(", ")
                    .append(", ")
                    .append("spd = ").append(hourly.wind_spd).append(", ")
                    .append(", ")
                    .append("sc = ").append(hourly.wind_sc).append(", ")
                    .append(", ")
                    .append("deg = ").append(hourly.wind_deg).append(", ")
                    .append(", ")
                    .append("dir = ").append(hourly.wind_dir).append(", ")
                    .append(", ")
                    .append("code = ").append(hourly.code).append(", ")
                    .append(", ")
                    .append("txt = ").append(hourly.txt).append(";");
        }

        return builder.toString();
    }
}
