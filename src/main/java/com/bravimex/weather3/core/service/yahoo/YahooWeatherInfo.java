/*
 * Holds one weather report as a tree of public String fields: location, units, wind, atmosphere,
 * astronomy, current condition, air quality, suggestions and links, plus ordered lists of daily
 * forecasts and hourly entries. The constructor creates every nested holder once, and clear() and
 * copyFrom() write into those holders without replacing them, so one instance can be refilled in
 * place. The two lists are private and reached only through the add, get and size methods.
 * toString() flattens the whole tree into one semicolon-separated line. The condition codes are
 * defined twice, as int constants and as the ConditionCodes enum, with matching numbers.
 */
package com.bravimex.weather3.core.service.yahoo;

import java.util.ArrayList;

public class YahooWeatherInfo {
    /**
     * Each holder reference here is created by the constructor and is never reassigned by this
     * class, so a reference taken to one of them stays tied to this instance across clear() and
     * copyFrom().
     */
    public Location location;
    public Units units;
    public Wind wind;
    public Atmosphere atmosphere;
    public Astronomy astronomy;
    public Condition condition;
    /**
     * Private so forecasts enter only through addForecast; insertion order is kept and is both the
     * index used by getForecast and the numbering printed by toString.
     */
    private ArrayList<Forecast> listForecast;
    /**
     * Not created by the constructor, so it stays null until a caller sets it or clear() sets it
     * to an empty string; the same holds for geoLong.
     */
    public String geoLat;
    public String geoLong;
    public Aqi aqi;
    public Suggestion suggestion;
    /**
     * Private like listForecast and kept in insertion order, which is the index used by getHourly
     * and the number in each [hourlyN] label.
     */
    private ArrayList<Hourly> listHourly;

    /**
     * Third holder group; all three of its fields are blanked by clear(), copied by copyFrom() and
     * printed by toString().
     */
    public Link link;

    /**
     * Creates every holder and both lists but leaves every String field, geoLat and geoLong
     * included, null; toString on a fresh instance therefore prints null for each value, while
     * after clear() it prints nothing between the labels.
     */
    public YahooWeatherInfo() {
        location = new Location();
        units = new Units();
        wind = new Wind();
        atmosphere = new Atmosphere();
        astronomy = new Astronomy();
        condition = new Condition();
        listForecast = new ArrayList<Forecast>();
        aqi = new Aqi();
        suggestion = new Suggestion();
        listHourly = new ArrayList<Hourly>();

        link = new Link();

    }
    /**
     * Resets to an empty state without allocating: every String field of the nine holders and both
     * coordinates become the empty string, and both lists are emptied. Forecast and Hourly objects
     * are only dropped from the lists, not blanked, so another instance that received the same
     * objects through copyFrom keeps them unchanged.
     */
    public void clear(){
        location.city="";
        location.country="";
        location.region="";
        location.timeZone="";
        units.distance="";
        units.pressure="";
        units.speed="";
        units.temperature="";
        wind.chill="";
        wind.direction="";
        wind.speed="";
        atmosphere.humidity="";
        atmosphere.pressure="";
        atmosphere.rising="";
        atmosphere.visibility="";
        atmosphere.pcpn="";
        atmosphere.fl="";
        astronomy.sunrise="";
        astronomy.sunset="";
        condition.code="";
        condition.date="";
        condition.temp="";
        condition.text="";
        // The coordinates sit directly on this object rather than in a holder, so they are blanked
        // here by plain assignment.
        geoLat="";
        geoLong="";
        // Emptying the list is enough; getForecastSize() then returns 0 and toString prints no
        // forecast entries at all.
        listForecast.clear();
        condition.loc="";
        condition.utc="";

        // exist is blanked together with the readings, so after clear() it reads as the empty
        // string like every other air-quality field.
        aqi.exist="";
        aqi.pm25="";
        aqi.pm10="";
        aqi.so2="";
        aqi.no2="";
        aqi.co="";
        aqi.o3="";
        aqi.qlty="";

        suggestion.exist="";
        suggestion.comf_brf="";
        suggestion.comf_txt="";
        suggestion.drsg_brf="";
        suggestion.drsg_txt="";
        suggestion.uv_brf="";
        suggestion.uv_txt="";
        suggestion.cw_brf="";
        suggestion.cw_txt="";
        suggestion.trav_brf="";
        suggestion.trav_txt="";
        suggestion.flu_brf="";
        suggestion.flu_txt="";
        suggestion.sport_brf="";
        suggestion.sport_txt="";

        // Same treatment as the forecast list: the entries are removed, not reset, and toString
        // prints no hourly sections afterwards.
        listHourly.clear();


        // The remaining condition fields are blanked here, apart from the six above; together the
        // two groups cover all 25 fields of Condition.
        condition.acc_code="";
        condition.phrase="";
        condition.logo="";
        condition.logo_text="";
        condition.logo_image="";
        condition.alert_text="";
        condition.realfeel_value="";
        condition.uvindex="";
        condition.uvindex_text="";
        condition.pressurelocalized_text="";
        condition.pressure_code="";
        condition.dewpoint_value="";
        condition.windgust_value="";
        condition.windgust_unit="";
        condition.cloud_cover="";
        condition.ceiling_value="";
        condition.ceiling_unit="";
        condition.past24_value="";
        condition.headline_text="";

        link.condition="";
        link.suggestion="";
        link.hourly="";

    }
    /**
     * Plain value holder; all four fields are blanked by clear(), copied by copyFrom() and printed
     * by toString().
     */
    public static class Location {
        public String city;
        public String country;
        public String region;
        public String timeZone;

        public Location() {

        }
    }

    /**
     * Plain value holder for the unit labels; all four fields are handled by clear(), copyFrom()
     * and toString().
     */
    public static class Units {
        public String distance;
        public String pressure;
        public String speed;
        public String temperature;

        public Units() {
        }
    }

    public static class Wind {
        public String chill;
        public String direction;
        public String speed;

        public Wind() {
        }
    }

    /**
     * Six text fields, each one blanked by clear(), copied by copyFrom() and printed by
     * toString(), where visibility comes last even though it is declared fourth.
     */
    public static class Atmosphere {
        public String humidity;
        public String pressure;
        public String rising;
        public String visibility;
        public String pcpn;
        public String fl;

        public Atmosphere() {
        }
    }

    public static class Astronomy {
        public String sunrise;
        public String sunset;

        public Astronomy() {
        }
    }

    /**
     * Current-conditions holder with 25 text fields; clear(), copyFrom() and toString() each
     * handle all of them, so a field added here has to be added to those three methods too or it
     * would keep stale values across clear() and be left out of copies and printed output.
     */
    public static class Condition {
        public String code;
        public String date;
        public String temp;
        public String text;
        public String loc;
        public String utc;
        public String alert_text;
        public String phrase;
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
        public String logo;
        public String headline_text;
        public String logo_text;
        public String logo_image;

        public String acc_code;

        public Condition() {
        }
    }

    /**
     * One entry of the daily forecast list. The constructor leaves day_forecast and night_forecast
     * null, and toString() checks each for null before reading it, so a forecast with neither
     * detail object is still printed in full.
     */
    public static class Forecast {
        public String code;
        public String date;
        public String day;
        public String high;
        public String low;
        public String text;
        public String code_n;
        public String txt_n;
        public String link;
        public String code_phrase;
        public String long_phrase;
        public String short_phrase;
        public String sun_rise;
        public String sun_set;
        public String realfeel_minvalue;
        public String realfeel_maxvalue;

        public String acc_code;
        /**
         * Optional; while null, toString omits every day_ label for this entry, and the same rule
         * holds for night_forecast and its night_ labels.
         */
        public DayForecast day_forecast;
        public NightForecast night_forecast;

        public Forecast() {

        }
    }

    /**
     * No explicit constructor; the implicit one leaves all three fields null until clear() or
     * copyFrom() fills them.
     */
    public static class Link {
        public String condition;
        public String suggestion;
        public String hourly;

    }

    /**
     * exist is stored as text like the readings; nothing in this class reads it or attaches a
     * meaning to its value.
     */
    public static class Aqi {
        public String exist;
        public String pm25;
        public String pm10;
        public String so2;
        public String no2;
        public String co;
        public String o3;
        public String qlty;

    }
    /**
     * Apart from exist, the fields come in pairs sharing a prefix, one ending in _brf and one in
     * _txt; clear(), copyFrom() and toString() walk all fifteen in the same declared order.
     */
    public static class Suggestion {
        public String exist;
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
     * One entry of the hourly list. toString() prints wind_spd, wind_sc, wind_deg and wind_dir
     * under the shorter labels spd, sc, deg and dir, so a search of the printed text by field name
     * misses those four.
     */
    public static class Hourly {
        public String date;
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
        public String visibility_value;
        public String uvindex;
        public String uvindex_text;
        public String rain_probability;
        public String snow_probability;
        public String rain_value;
        public String snow_value;
        public String dewpoint_value;
        public String windgustspeed_value;
        public String windgustdirection_degrees;
        public String windgustdirection_localized;
        public String ceiling_value;
        public String cloud_cover;
    }

    /**
     * Detail for the day part of a Forecast; toString() prints each of its thirteen fields with a
     * day_ prefix, and clear() and copyFrom() never touch it directly.
     */
    public static class DayForecast {
        public String rain_probability;
        public String snow_probability;
        public String windspeed_value;
        public String winddirection_degrees;
        public String winddirection_localized;
        public String windgustspeed_value;
        public String windgustdirection_degrees;
        public String windgustdirection_localized;
        public String rain_value;
        public String snow_value;
        public String hoursof_rain;
        public String hoursof_snow;
        public String cloud_cover;
    }

    /**
     * Same thirteen fields as DayForecast plus three phrase fields that mirror code_phrase,
     * long_phrase and short_phrase on Forecast; toString() prints all sixteen with a night_
     * prefix.
     */
    public static class NightForecast {
        public String rain_probability;
        public String snow_probability;
        public String windspeed_value;
        public String winddirection_degrees;
        public String winddirection_localized;
        public String windgustspeed_value;
        public String windgustdirection_degrees;
        public String windgustdirection_localized;
        public String rain_value;
        public String snow_value;
        public String hoursof_rain;
        public String hoursof_snow;
        public String cloud_cover;
        public String code_phrase;
        public String long_phrase;
        public String short_phrase;
    }

    /**
     * Appends at the end, so the first forecast added is index 0; the object is stored as given,
     * not copied, so later changes to it show through getForecast and toString.
     */
    public void addForecast(Forecast forecast) {
        listForecast.add(forecast);
    }

    /**
     * Returns the stored object itself; idx must lie from 0 to getForecastSize() - 1, otherwise
     * ArrayList throws IndexOutOfBoundsException.
     */
    public Forecast getForecast(int idx) {
        return listForecast.get(idx);
    }

    /**
     * Upper bound for getForecast loops; copyFrom reads it from the source to know how many
     * entries to take over.
     */
    public int getForecastSize() {
        return listForecast.size();
    }

    /**
     * Appends at the end and stores the object as given, so the caller and this list share the
     * same Hourly.
     */
    public void addHourly(Hourly hourly) {
        listHourly.add(hourly);
    }

    /**
     * Returns the stored object itself; idx must lie from 0 to getHourlySize() - 1, otherwise
     * ArrayList throws IndexOutOfBoundsException.
     */
    public Hourly getHourly(int idx) {
        return listHourly.get(idx);
    }

    public int getHourlySize() {
        return listHourly.size();
    }

    /**
     * Condition codes as plain ints: 0 to 47 run without gaps, each value matches the number in
     * its name, and 3200 stands apart from that range. Condition.code and the other code fields
     * are Strings, so they have to be parsed to an int before being compared with these.
     */
    public static final int CODE0_TORNADO = 0;
    public static final int CODE1_TROPICAL_STORM = 1;
    public static final int CODE2_HURRICANE = 2;
    public static final int CODE3_SEVERE_THUNDERSTORMS = 3;
    public static final int CODE4_THUNDERSTORMS = 4;
    public static final int CODE5_MIXED_RAIN_SNOW = 5;
    public static final int CODE6_MIXED_RAIN_SLEET = 6;
    public static final int CODE7_MIXED_SNOW_SLEET = 7;
    public static final int CODE8_FREEZING_DRIZZLE = 8;
    public static final int CODE9_DRIZZLE = 9;
    public static final int CODE10_FREEZING_RAIN = 10;
    public static final int CODE11_SHOWERS = 11;
    /**
     * 11 and 12 carry the same name suffix, as do 38 and 39 and the pair 41 and 43, so matching
     * one named weather type means testing each number that carries it.
     */
    public static final int CODE12_SHOWERS = 12;
    public static final int CODE13_SNOW_FLURRIES = 13;
    public static final int CODE14_LIGHT_SNOW_SHOWERS = 14;
    public static final int CODE15_BLOWING_SNOW = 15;
    public static final int CODE16_SNOW = 16;
    public static final int CODE17_HAIL = 17;
    public static final int CODE18_SLEET = 18;
    public static final int CODE19_DUST = 19;
    public static final int CODE20_FOGGY = 20;
    public static final int CODE21_HAZE = 21;
    public static final int CODE22_SMOKY = 22;
    public static final int CODE23_BLUSTERY = 23;
    public static final int CODE24_WINDY = 24;
    public static final int CODE25_COLD = 25;
    public static final int CODE26_CLOUDY = 26;
    public static final int CODE27_MOSTLY_CLOUDY_NIGHT = 27;
    public static final int CODE28_MOSTLY_CLOUDY_DAY = 28;
    public static final int CODE29_PARTLY_CLOUDY_NIGHT = 29;
    public static final int CODE30_PARTLY_CLOUDY_DAY = 30;
    public static final int CODE31_CLEAR_NIGHT = 31;
    public static final int CODE32_SUNNY = 32;
    public static final int CODE33_FAIR_NIGHT = 33;
    public static final int CODE34_FAIR_DAY = 34;
    public static final int CODE35_MIXED_RAIN_HAIL = 35;
    public static final int CODE36_HOT = 36;
    public static final int CODE37_ISOLATED_THUNDERSTORMS = 37;
    public static final int CODE38_SCATTERED_THUNDERSTORMS = 38;
    public static final int CODE39_SCATTERED_THUNDERSTORMS = 39;
    public static final int CODE40_SCATTERED_SHOWERS = 40;
    public static final int CODE41_HEAVY_SNOW = 41;
    public static final int CODE42_SCATTERED_SNOW_SHOWERS = 42;
    public static final int CODE43_HEAVY_SNOW = 43;
    public static final int CODE44_PARTLY_CLOUDY = 44;
    public static final int CODE45_THUNDERSHOWERS = 45;
    public static final int CODE46_SNOW_SHOWERS = 46;
    public static final int CODE47_ISOLATED_THUNDERSHOWERS = 47;
    public static final int CODE3200_NOT_AVAILABLE = 3200;

    /**
     * Enum form of the same 49 codes; each constant's number equals the int constant of the same
     * name above, so the two lists have to be edited together to stay in step.
     */
    public enum ConditionCodes {
        CODE0_TORNADO(0),
        CODE1_TROPICAL_STORM(1),
        CODE2_HURRICANE(2),
        CODE3_SEVERE_THUNDERSTORMS(3),
        CODE4_THUNDERSTORMS(4),
        CODE5_MIXED_RAIN_SNOW(5),
        CODE6_MIXED_RAIN_SLEET(6),
        CODE7_MIXED_SNOW_SLEET(7),
        CODE8_FREEZING_DRIZZLE(8),
        CODE9_DRIZZLE(9),
        CODE10_FREEZING_RAIN(10),
        CODE11_SHOWERS(11),
        CODE12_SHOWERS(12),
        CODE13_SNOW_FLURRIES(13),
        CODE14_LIGHT_SNOW_SHOWERS(14),
        CODE15_BLOWING_SNOW(15),
        CODE16_SNOW(16),
        CODE17_HAIL(17),
        CODE18_SLEET(18),
        CODE19_DUST(19),
        CODE20_FOGGY(20),
        CODE21_HAZE(21),
        CODE22_SMOKY(22),
        CODE23_BLUSTERY(23),
        CODE24_WINDY(24),
        CODE25_COLD(25),
        CODE26_CLOUDY(26),
        CODE27_MOSTLY_CLOUDY_NIGHT(27),
        CODE28_MOSTLY_CLOUDY_DAY(28),
        CODE29_PARTLY_CLOUDY_NIGHT(29),
        CODE30_PARTLY_CLOUDY_DAY(30),
        CODE31_CLEAR_NIGHT(31),
        CODE32_SUNNY(32),
        CODE33_FAIR_NIGHT(33),
        CODE34_FAIR_DAY(34),
        CODE35_MIXED_RAIN_HAIL(35),
        CODE36_HOT(36),
        CODE37_ISOLATED_THUNDERSTORMS(37),
        CODE38_SCATTERED_THUNDERSTORMS(38),
        CODE39_SCATTERED_THUNDERSTORMS(39),
        CODE40_SCATTERED_SHOWERS(40),
        CODE41_HEAVY_SNOW(41),
        CODE42_SCATTERED_SNOW_SHOWERS(42),
        CODE43_HEAVY_SNOW(43),
        CODE44_PARTLY_CLOUDY(44),
        CODE45_THUNDERSHOWERS(45),
        CODE46_SNOW_SHOWERS(46),
        CODE47_ISOLATED_THUNDERSHOWERS(47),
        CODE3200_NOT_AVAILABLE(3200);

        /**
         * Package-private and set only by the constructor; no method here looks a constant up by
         * its number, so getting from a parsed number to a constant means comparing against this
         * field.
         */
        int code;

        ConditionCodes(int code) {
            this.code = code;
        }
    }
    /**
     * Overwrites this instance's values with those of source by writing into the existing holders,
     * so the two instances never share a Location, Condition or other holder. String values are
     * shared by reference, which links nothing because String is immutable. The list entries
     * differ: the same Forecast and Hourly objects end up in both lists, so editing an entry
     * through one instance changes it in the other, while adding to or clearing one list leaves
     * the other alone. A null source throws NullPointerException on the first read.
     */
    public void copyFrom(YahooWeatherInfo source){
        this.location.city=source.location.city;
        this.location.country=source.location.country;
        this.location.region=source.location.region;
        this.location.timeZone=source.location.timeZone;
        this.units.distance=source.units.distance;
        this.units.pressure=source.units.pressure;
        this.units.speed=source.units.speed;
        this.units.temperature=source.units.temperature;
        this.wind.chill=source.wind.chill;
        this.wind.direction=source.wind.direction;
        this.wind.speed=source.wind.speed;
        this.atmosphere.humidity=source.atmosphere.humidity;
        this.atmosphere.pressure=source.atmosphere.pressure;
        this.atmosphere.rising=source.atmosphere.rising;
        this.atmosphere.visibility=source.atmosphere.visibility;
        this.atmosphere.pcpn=source.atmosphere.pcpn;
        this.atmosphere.fl=source.atmosphere.fl;
        this.astronomy.sunrise=source.astronomy.sunrise;
        this.astronomy.sunset=source.astronomy.sunset;
        this.condition.code=source.condition.code;
        this.condition.date=source.condition.date;
        this.condition.temp=source.condition.temp;
        this.condition.text=source.condition.text;
        this.geoLat=source.geoLat;
        this.geoLong=source.geoLong;
        // The list is emptied before the size is read; when source is this same instance the size
        // therefore comes out 0 and the forecast list ends empty.
        this.listForecast.clear();
        int size=source.getForecastSize();
        for(int i=0;i<size;i++){
            // Each index i equals the current list size when it is used, so add(i, ...) appends;
            // three source forecasts land at 0, 1 and 2 in the same order.
            this.listForecast.add(i,source.getForecast(i));
        }
        this.condition.loc=source.condition.loc;
        this.condition.utc=source.condition.utc;


        this.aqi.exist=source.aqi.exist;
        this.aqi.pm25=source.aqi.pm25;
        this.aqi.pm10=source.aqi.pm10;
        this.aqi.so2=source.aqi.so2;
        this.aqi.no2=source.aqi.no2;
        this.aqi.co=source.aqi.co;
        this.aqi.o3=source.aqi.o3;
        this.aqi.qlty=source.aqi.qlty;

        this.suggestion.exist=source.suggestion.exist;
        this.suggestion.comf_brf=source.suggestion.comf_brf;
        this.suggestion.comf_txt=source.suggestion.comf_txt;
        this.suggestion.drsg_brf=source.suggestion.drsg_brf;
        this.suggestion.drsg_txt=source.suggestion.drsg_txt;
        this.suggestion.uv_brf=source.suggestion.uv_brf;
        this.suggestion.uv_txt=source.suggestion.uv_txt;
        this.suggestion.cw_brf=source.suggestion.cw_brf;
        this.suggestion.cw_txt=source.suggestion.cw_txt;
        this.suggestion.trav_brf=source.suggestion.trav_brf;
        this.suggestion.trav_txt=source.suggestion.trav_txt;
        this.suggestion.flu_brf=source.suggestion.flu_brf;
        this.suggestion.flu_txt=source.suggestion.flu_txt;
        this.suggestion.sport_brf=source.suggestion.sport_brf;
        this.suggestion.sport_txt=source.suggestion.sport_txt;


        // Same clear-then-refill pattern as the forecasts, with the same outcome when source is
        // this instance.
        this.listHourly.clear();
        // size is reused from the forecast loop; it is reassigned here before the second loop, so
        // the earlier count has no effect.
        size=source.getHourlySize();
        for(int i=0;i<size;i++){
            this.listHourly.add(i,source.getHourly(i));
        }


        this.condition.acc_code=source.condition.acc_code;
        this.condition.phrase=source.condition.phrase;
        this.condition.logo=source.condition.logo;
        this.condition.logo_text=source.condition.logo_text;
        this.condition.logo_image=source.condition.logo_image;
        this.condition.alert_text=source.condition.alert_text;
        this.condition.realfeel_value=source.condition.realfeel_value;
        this.condition.uvindex=source.condition.uvindex;
        this.condition.uvindex_text=source.condition.uvindex_text;
        this.condition.pressurelocalized_text=source.condition.pressurelocalized_text;
        this.condition.pressure_code=source.condition.pressure_code;
        this.condition.dewpoint_value=source.condition.dewpoint_value;
        this.condition.windgust_value=source.condition.windgust_value;
        this.condition.windgust_unit=source.condition.windgust_unit;
        this.condition.cloud_cover=source.condition.cloud_cover;
        this.condition.ceiling_value=source.condition.ceiling_value;
        this.condition.ceiling_unit=source.condition.ceiling_unit;
        this.condition.past24_value=source.condition.past24_value;
        this.condition.headline_text=source.condition.headline_text;

        this.link.condition=source.link.condition;
        this.link.suggestion=source.link.suggestion;
        this.link.hourly=source.link.hourly;
    }

    /**
     * Builds one long line with the sections in fixed order: location, units, wind, atmosphere,
     * astronomy, condition, link, each forecast, aqi, suggestion, then each hourly entry, most
     * fields as label=value and each section closed by a semicolon. StringBuilder appends a null
     * String as the text null, so a value never set prints as null while a cleared one prints as
     * nothing.
     */
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        // Used only by the hourly loop at the end; the forecast loop counts with its own j.
        int i;

        //[location]: city(String), country(String), region(String), timeZone(String)
        sb.append("[location]: city=").append(location.city).append(", ")
                .append("country=").append(location.country).append(", ")
                .append("region=").append(location.region).append(", ")
                .append("timeZone=").append(location.timeZone).append(";");
        //[units]: distance(String), pressure(String), speed(String), temperature(String)
        sb.append("[units]: distance=").append(units.distance).append(", ")
                .append("pressure=").append(units.pressure).append(", ")
                .append("speed=").append(units.speed).append(", ")
                .append("temperature=").append(units.temperature).append("; ");
        //[wind]: chill(String), direction(String), speed(String)
        sb.append("[wind]: chill=").append(wind.chill).append(", ")
                .append("direction=").append(wind.direction).append(", ")
                .append("speed=").append(wind.speed).append("; ");
        //[atmosphere]: humidity(String), pressure(String), rising(String), pcpn(String), fl(String) visibility(String)
        sb.append("[atmosphere]: humidity=").append(atmosphere.humidity).append(", ")
                .append("pressure=").append(atmosphere.pressure).append(", ")
                .append("rising=").append(atmosphere.rising).append(", ")
                .append("pcpn=").append(atmosphere.pcpn).append(", ")
                .append("fl=").append(atmosphere.fl).append(", ")
                .append("visibility=").append(atmosphere.visibility).append("; ");
        //[astronomy]: sunrise(String), sunset(String)
        sb.append("[astronomy]: sunrise=").append(astronomy.sunrise).append(", ")
                .append("sunset=").append(astronomy.sunset).append("; ");
        //[condition]: code(String), date(String), loc(String), utc(String), temp(String), text(String), ...
        sb.append("[condition]: code=").append(condition.code).append(", ")
                .append("date=").append(condition.date).append(", ")
                .append("loc=").append(condition.loc).append(", ")
                .append("utc=").append(condition.utc).append(", ")
                .append("temp=").append(condition.temp).append(", ")
                .append("text=").append(condition.text).append(", ")
                .append("acc_code=").append(condition.acc_code).append(", ")
                .append("phrase=").append(condition.phrase).append(", ")
                .append("logo=").append(condition.logo).append(", ")
                .append("logo_text=").append(condition.logo_text).append(", ")
                .append("logo_image=").append(condition.logo_image).append(", ")
                .append("alert_text=").append(condition.alert_text).append(", ")
                .append("realfeel_value=").append(condition.realfeel_value).append(", ")
                .append("uvindex=").append(condition.uvindex).append(", ")
                .append("uvindex_text=").append(condition.uvindex_text).append(", ")
                .append("pressurelocalized_text=").append(condition.pressurelocalized_text).append(", ")
                .append("pressure_code=").append(condition.pressure_code).append(", ")
                .append("dewpoint_value=").append(condition.dewpoint_value).append(", ")
                .append("windgust_value=").append(condition.windgust_value).append(", ")
                .append("windgust_unit=").append(condition.windgust_unit).append(", ")
                .append("cloud_cover=").append(condition.cloud_cover).append(", ")
                .append("ceiling_value=").append(condition.ceiling_value).append(", ")
                .append("ceiling_unit=").append(condition.ceiling_unit).append(", ")
                .append("past24_value=").append(condition.past24_value).append(", ")
                .append("headline_text=").append(condition.headline_text).append("; ");
        //[link]
        sb.append("[link]: condition").append(link.condition).append(",")
                .append("suggestion").append(link.suggestion).append(",")
                .append("hourly").append(link.hourly).append(";");
        //[forecast]
        int j = 0;
        // Iterates in list order; j is post-incremented inside the label, so the first forecast
        // prints as [forecast 0 ] and the third as [forecast 2 ].
        for (Forecast forecast : listForecast) {

            // Every forecast starts its line with these seventeen fields and ends on link with no
            // terminator, leaving the closing semicolon to the branches below.
            sb.append("[forecast " + j++ + " ] ").append("date=").append(forecast.date).append(", ")
                    .append("code=").append(forecast.code).append(", ")
                    .append("text=").append(forecast.text).append(", ")
                    .append("high=").append(forecast.high).append(", ")
                    .append("low=").append(forecast.low).append(", ")
                    .append("day=").append(forecast.day).append(", ")
                    .append("code_n=").append(forecast.code_n).append(", ")
                    .append("txt_n=").append(forecast.txt_n).append(", ")
                    .append("acc_code=").append(forecast.acc_code).append(", ")
                    .append("code_phrase=").append(forecast.code_phrase).append(", ")
                    .append("short_phrase=").append(forecast.short_phrase).append(", ")
                    .append("long_phrase=").append(forecast.long_phrase).append(", ")
                    .append("sun_rise=").append(forecast.sun_rise).append(", ")
                    .append("sun_set=").append(forecast.sun_set).append(", ")
                    .append("realfeel_minvalue=").append(forecast.realfeel_minvalue).append(", ")
                    .append("realfeel_maxvalue=").append(forecast.realfeel_maxvalue).append(", ")
                    .append("link=").append(forecast.link)
            ;
            // Each forecast entry ends with exactly one semicolon: here when there is no day or
            // night detail, otherwise from the night block or the else below it. With only
            // day_forecast set the entry ends in day_cloud_cover=X; and with both set it ends in
            // night_long_phrase=Y;.
            if (forecast.day_forecast == null && forecast.night_forecast == null) {
                sb.append(";");
            } else {
                // The day block adds its own leading comma and no terminator, so the semicolon
                // always comes from the night branch that follows.
                if (forecast.day_forecast != null) {
                    sb.append(", ")
                            .append("day_rain_probability=").append(forecast.day_forecast.rain_probability).append(", ")
                            .append("day_snow_probability=").append(forecast.day_forecast.snow_probability).append(", ")
                            .append("day_windspeed_value=").append(forecast.day_forecast.windspeed_value).append(", ")
                            .append("day_winddirection_degrees=").append(forecast.day_forecast.winddirection_degrees).append(", ")
                            .append("day_winddirection_localized=").append(forecast.day_forecast.winddirection_localized).append(", ")
                            .append("day_windgustspeed_value=").append(forecast.day_forecast.windgustspeed_value).append(", ")
                            .append("day_windgustdirection_degrees=").append(forecast.day_forecast.windgustdirection_degrees).append(", ")
                            .append("day_windgustdirection_localized=").append(forecast.day_forecast.windgustdirection_localized).append(", ")
                            .append("day_rain_value=").append(forecast.day_forecast.rain_value).append(", ")
                            .append("day_snow_value=").append(forecast.day_forecast.snow_value).append(", ")
                            .append("day_hoursof_rain=").append(forecast.day_forecast.hoursof_rain).append(", ")
                            .append("day_hoursof_snow=").append(forecast.day_forecast.hoursof_snow).append(", ")
                            .append("day_cloud_cover=").append(forecast.day_forecast.cloud_cover);
                }
                // Also reached when day_forecast is null but night_forecast is set; its leading
                // comma then follows link=... directly.
                if (forecast.night_forecast != null) {
                    sb.append(", ")
                            .append("night_rain_probability=").append(forecast.night_forecast.rain_probability).append(", ")
                            .append("night_snow_probability=").append(forecast.night_forecast.snow_probability).append(", ")
                            .append("night_windspeed_value=").append(forecast.night_forecast.windspeed_value).append(", ")
                            .append("night_winddirection_degrees=").append(forecast.night_forecast.winddirection_degrees).append(", ")
                            .append("night_winddirection_localized=").append(forecast.night_forecast.winddirection_localized).append(", ")
                            .append("night_windgustspeed_value=").append(forecast.night_forecast.windgustspeed_value).append(", ")
                            .append("night_windgustdirection_degrees=").append(forecast.night_forecast.windgustdirection_degrees).append(", ")
                            .append("night_windgustdirection_localized=").append(forecast.night_forecast.windgustdirection_localized).append(", ")
                            .append("night_rain_value=").append(forecast.night_forecast.rain_value).append(", ")
                            .append("night_snow_value=").append(forecast.night_forecast.snow_value).append(", ")
                            .append("night_hoursof_rain=").append(forecast.night_forecast.hoursof_rain).append(", ")
                            .append("night_hoursof_snow=").append(forecast.night_forecast.hoursof_snow).append(", ")
                            .append("night_cloud_cover=").append(forecast.night_forecast.cloud_cover).append(", ")
                            .append("night_code_phrase=").append(forecast.night_forecast.code_phrase).append(", ")
                            .append("night_short_phrase=").append(forecast.night_forecast.short_phrase).append(", ")
                            .append("night_long_phrase=").append(forecast.night_forecast.long_phrase).append(";");
                } else {
                    // Closes an entry that had day detail but no night detail; without it the next
                    // forecast or the aqi section would run straight on from day_cloud_cover.
                    sb.append(";");
                }
            }
        }
        //[aqi]
        sb.append("[aqi]: exist=").append(aqi.exist).append(", ")
                .append("pm25=").append(aqi.pm25).append(", ")
                .append("pm10=").append(aqi.pm10).append(", ")
                .append("so2=").append(aqi.so2).append(", ")
                .append("no2=").append(aqi.no2).append(", ")
                .append("co=").append(aqi.co).append(", ")
                .append("o3=").append(aqi.o3).append(", ")
                .append("qlty=").append(aqi.qlty).append(";");
        //[suggestion]
        sb.append("[suggestion]: exist=").append(suggestion.exist).append(", ")
                .append("comf_brf=").append(suggestion.comf_brf).append(", ")
                .append("comf_txt=").append(suggestion.comf_txt).append(", ")
                .append("drsg_brf=").append(suggestion.drsg_brf).append(", ")
                .append("drsg_txt=").append(suggestion.drsg_txt).append(", ")
                .append("uv_brf=").append(suggestion.uv_brf).append(", ")
                .append("uv_txt=").append(suggestion.uv_txt).append(", ")
                .append("cw_brf=").append(suggestion.cw_brf).append(", ")
                .append("cw_txt=").append(suggestion.cw_txt).append(", ")
                .append("trav_brf=").append(suggestion.trav_brf).append(", ")
                .append("trav_txt=").append(suggestion.trav_txt).append(", ")
                .append("flu_brf=").append(suggestion.flu_brf).append(", ")
                .append("flu_txt=").append(suggestion.flu_txt).append(", ")
                .append("sport_brf=").append(suggestion.sport_brf).append(", ")
                .append("sport_txt=").append(suggestion.sport_txt).append(";");
        //[hourly]
        for (i = 0; i < listHourly.size(); i++) {
            // Indexed loop with get(i); i also feeds the label, so the first entry prints as
            // [hourly0]: with no space before the number, unlike the forecast labels.
            Hourly hourly = listHourly.get(i);
            sb.append("[hourly" + i + "]: ")
                    .append("date=").append(hourly.date).append(", ")
                    .append("tmp=").append(hourly.tmp).append(", ")
                    .append("pop=").append(hourly.pop).append(", ")
                    .append("hum=").append(hourly.hum).append(", ")
                    .append("pres=").append(hourly.pres).append(", ")
                    .append("spd=").append(hourly.wind_spd).append(", ")
                    .append("sc=").append(hourly.wind_sc).append(", ")
                    .append("deg=").append(hourly.wind_deg).append(", ")
                    .append("dir=").append(hourly.wind_dir).append(", ")
                    .append("code=").append(hourly.code).append(", ")
                    .append("txt=").append(hourly.txt).append(", ")
                    .append("acc_code=").append(hourly.acc_code).append(", ")
                    .append("phrase=").append(hourly.phrase).append(", ")
                    .append("realfeel_value=").append(hourly.realfeel_value).append(", ")
                    .append("visibility_value=").append(hourly.visibility_value).append(", ")
                    .append("uvindex=").append(hourly.uvindex).append(", ")
                    .append("uvindex_text=").append(hourly.uvindex_text).append(", ")
                    .append("rain_probability=").append(hourly.rain_probability).append(", ")
                    .append("snow_probability=").append(hourly.snow_probability).append(", ")
                    .append("rain_value=").append(hourly.rain_value).append(", ")
                    .append("snow_value=").append(hourly.snow_value).append(", ")
                    .append("dewpoint_value=").append(hourly.dewpoint_value).append(", ")
                    .append("windgustspeed_value=").append(hourly.windgustspeed_value).append(", ")
                    .append("windgustdirection_degrees=").append(hourly.windgustdirection_degrees).append(", ")
                    .append("windgustdirection_localized=").append(hourly.windgustdirection_localized).append(", ")
                    .append("ceiling_value=").append(hourly.ceiling_value).append(", ")
                    .append("cloud_cover=").append(hourly.cloud_cover)
                    .append(";");
        }
                // The result carries no trailing newline, and with empty lists the forecast and
                // hourly parts are simply absent, so aqi follows link directly.
                return sb.toString();

    }
}
