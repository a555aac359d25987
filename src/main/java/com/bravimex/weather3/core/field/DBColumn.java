/*
 * Fixed column layouts for several database tables. Each nested class pairs a String array
 * BASE_COLUMNS of column names with int constants, and every constant equals the position of its
 * name in that array. So BASE_COLUMNS[COLUMNS_X] gives the column name, and the constant can index
 * a row laid out in the same order. The classes hold no state and no methods, and are read only
 * through their static members. The two weather classes share one layout by inheritance, and the
 * city view layout is the city layout followed by the city flag layout.
 */
package com.bravimex.weather3.core.field;

/**
 * Only a container: the nested classes are static, so their members are reached as
 * DBColumn.CityBaseColumns.COLUMNS_ID and so on without any instance.
 */
public class DBColumn {

    /**
     * Holds the one weather layout, 37 names at indices 0 through 36. It is private and abstract,
     * so outside this class its members are reached only through the public subclasses. Because
     * static fields are inherited rather than copied, WeatherBaseColumns.BASE_COLUMNS and
     * WeatherNewColumns.BASE_COLUMNS name the same array.
     */
    private abstract static class BaseWeatherColumns {
        /**
         * Indices run without gaps in the order of BASE_COLUMNS. Inserting a column anywhere but
         * the end shifts every later constant, so the array and the constants must change
         * together.
         */
        public static final int COLUMNS_ID                      = 0;
        public static final int COLUMNS_CITY_ID                 = 1;
        public static final int COLUMNS_UPDATE_MILLIS           = 2;
        public static final int COLUMNS_FORECAST_DATE           = 3;
        public static final int COLUMNS_CONDITION               = 4;

        public static final int COLUMNS_TEMPERATURE             = 5;
        public static final int COLUMNS_HUMIDITY                = 6;
        public static final int COLUMNS_WIND_SPEED              = 7;
        public static final int COLUMNS_WIND_DIRECTION          = 8;
        public static final int COLUMNS_PRESSURE                = 9;
        public static final int COLUMNS_SUNRISE                 = 10;
        public static final int COLUMNS_SUNSET                  = 11;
        public static final int COLUMNS_VISIBILITY              = 12;
        public static final int COLUMNS_PCPN                    = 13;

        /**
         * Constant names follow the column names in upper case, e.g. COLUMNS_FL = 14 matches "fl"
         * at position 14 of the array.
         */
        public static final int COLUMNS_FL                      = 14;
        /**
         * "acc_code" also appears in ForecastBaseColumns at 8 and in HourlyBaseColumns at 12; the
         * same column name does not mean the same index across classes.
         */
        public static final int COLUMNS_ACC_CODE                = 15;
        public static final int COLUMNS_PHRASE                  = 16;
        public static final int COLUMNS_LOGO                    = 17;
        public static final int COLUMNS_LOGO_TEXT               = 18;
        public static final int COLUMNS_LOGO_IMAGE              = 19;
        public static final int COLUMNS_ALERT_TEXT              = 20;
        public static final int COLUMNS_CONDITION_LINK          = 21;
        public static final int COLUMNS_HOURLY_LINK             = 22;
        public static final int COLUMNS_SUGGESTION_LINK         = 23;
        public static final int COLUMNS_REALFEEL_VALUE          = 24;
        public static final int COLUMNS_UVINDEX                 = 25;
        public static final int COLUMNS_UVINDEX_TEXT            = 26;
        public static final int COLUMNS_PRESSURELOCALIZED_TEXT  = 27;
        public static final int COLUMNS_PRESSURE_CODE           = 28;
        public static final int COLUMNS_DEWPOINT_VALUE          = 29;
        public static final int COLUMNS_WINDGUST_VALUE          = 30;
        public static final int COLUMNS_WINDGUST_UNIT           = 31;
        public static final int COLUMNS_CLOUD_COVER             = 32;
        public static final int COLUMNS_CEILING_VALUE           = 33;
        public static final int COLUMNS_CEILING_UNIT            = 34;
        public static final int COLUMNS_PAST24_VALUE            = 35;
        public static final int COLUMNS_HEADLINE_TEXT           = 36;
        /**
         * Worked check: COLUMNS_HEADLINE_TEXT is 36 and the array has 37 entries, so the last
         * constant is the length minus one; a column appended at the end would take index 37.
         */
        public static final String[] BASE_COLUMNS = {
                "_id",
                "city_id",
                "update_millis",
                "forecast_date",
                "condition",
                "temperature",
                "humidity",
                "wind_speed",
                "wind_direction",
                "pressure",
                "sunrise",
                "sunset",
                "visibility",
                "pcpn",
                "fl",
                "acc_code",
                "phrase",
                "logo",
                "logo_text",
                "logo_image",
                "alert_text",
                "condition_link",
                "hourly_link",
                "suggestion_link",
                "realfeel_value",
                "uvindex",
                "uvindex_text",
                "pressurelocalized_text",
                "pressure_code",
                "dewpoint_value",
                "windgust_value",
                "windgust_unit",
                "cloud_cover",
                "ceiling_value",
                "ceiling_unit",
                "past24_value",
                "headline_text"
        };
    }

    /**
     * Adds nothing to the shared layout. Its COLUMNS_ constants and BASE_COLUMNS are those of
     * BaseWeatherColumns, so code using it and code using WeatherNewColumns read identical
     * positions and names.
     */
    public static class WeatherBaseColumns extends BaseWeatherColumns {
    }

    /**
     * Same inherited layout as WeatherBaseColumns, so changing BaseWeatherColumns changes both at
     * once. Declaring a field of the same name in either subclass would hide the inherited one for
     * that subclass only.
     */
    public static class WeatherNewColumns extends BaseWeatherColumns {
    }

    /**
     * Two flag columns with no _id. Its names and order are exactly the last two entries of
     * CityViewBaseColumns, where they sit at 5 and 6 instead of 0 and 1, so these indices apply
     * only to a row in this two-column order.
     */
    public static class CityFlagBaseColumns {
        public static final int COLUMNS_CURRENT_CITY                  = 0;
        public static final int COLUMNS_LOCATED_CITY                  = 1;
        public static final String[] BASE_COLUMNS = {
                "current_city",
                "located_city"
        };
    }

    /**
     * The five CityBaseColumns names in the same order, followed by the two CityFlagBaseColumns
     * names. Each flag index is 5 plus its CityFlag index, e.g. COLUMNS_LOCATED_CITY = 5 + 1 = 6.
     * Adding a column to CityBaseColumns means shifting both flag constants here.
     */
    public static class CityViewBaseColumns {
        public static final int COLUMNS_ID                            = 0;
        public static final int COLUMNS_CITY_ID                       = 1;
        public static final int COLUMNS_SORT_ID                       = 2;
        /**
         * The constant says CITY_NAME but the stored name is "name"; anything building a query
         * must take the string from BASE_COLUMNS, not from the constant's wording.
         */
        public static final int COLUMNS_CITY_NAME                     = 3;
        /**
         * The column name is the mixed-case "timeZone" in this class, CityBaseColumns and
         * OldCityBaseColumns alike, and has to be matched with that spelling.
         */
        public static final int COLUMNS_TIMEZONE                      = 4;
        public static final int COLUMNS_CURRENT_CITY                  = 5;
        public static final int COLUMNS_LOCATED_CITY                  = 6;
        public static final String[] BASE_COLUMNS = {
                "_id",
                "city_id",
                "sort_id",
                "name",
                "timeZone",
                "current_city",
                "located_city"
        };
    }

    /**
     * Plain city layout, five names at 0 through 4. Its five entries match the first four of
     * OldCityBaseColumns position for position plus the time zone, which sits at 4 here but at 15
     * there.
     */
    public static class CityBaseColumns {
        public static final int COLUMNS_ID                      = 0;
        public static final int COLUMNS_CITY_ID                 = 1;
        public static final int COLUMNS_SORT_ID                 = 2;
        public static final int COLUMNS_CITY_NAME               = 3;
        public static final int COLUMNS_TIMEZONE                = 4;
        public static final String[] BASE_COLUMNS = {
                "_id",
                "city_id",
                "sort_id",
                "name",
                "timeZone"
        };
    }

    /**
     * Sixteen names at 0 through 15: the four leading city columns, weather_id at 4, ten numbered
     * forecast columns, then timeZone last. Because the forecast columns come between,
     * COLUMNS_TIMEZONE here (15) cannot stand in for CityBaseColumns.COLUMNS_TIMEZONE (4).
     */
    public static class OldCityBaseColumns {
        public static final int COLUMNS_ID                      = 0;
        public static final int COLUMNS_CITY_ID                 = 1;
        public static final int COLUMNS_SORT_ID                 = 2;
        public static final int COLUMNS_CITY_NAME               = 3;
        public static final int COLUMNS_WEATHER_ID              = 4;
        /**
         * forecastN sits at index 5 + N for N from 0 to 9, e.g. forecast9 at 14, which leaves 15
         * for the time zone.
         */
        public static final int COLUMNS_FORECAST0               = 5;
        public static final int COLUMNS_FORECAST1               = 6;
        public static final int COLUMNS_FORECAST2               = 7;
        public static final int COLUMNS_FORECAST3               = 8;
        public static final int COLUMNS_FORECAST4               = 9;
        public static final int COLUMNS_FORECAST5               = 10;
        public static final int COLUMNS_FORECAST6               = 11;
        public static final int COLUMNS_FORECAST7               = 12;
        public static final int COLUMNS_FORECAST8               = 13;
        public static final int COLUMNS_FORECAST9               = 14;
        public static final int COLUMNS_TIMEZONE                = 15;
        public static final String[] BASE_COLUMNS = {
                "_id",
                "city_id",
                "sort_id",
                "name",
                "weather_id",
                "forecast0",
                "forecast1",
                "forecast2",
                "forecast3",
                "forecast4",
                "forecast5",
                "forecast6",
                "forecast7",
                "forecast8",
                "forecast9",
                "timeZone"
        };
    }

    /**
     * Forty-six names at 0 through 45. Unlike the other layouts that carry city_id, it puts
     * city_id at 5 rather than 1, so index constants cannot be shared across classes even for a
     * column of the same name.
     */
    public static class ForecastBaseColumns {
        public static final int COLUMNS_ID                      = 0;
        public static final int COLUMNS_LOW                     = 1;
        public static final int COLUMNS_HIGH                    = 2;
        public static final int COLUMNS_CONDITION               = 3;
        public static final int COLUMNS_DAYOFWEEK               = 4;
        public static final int COLUMNS_CITY_ID                 = 5;
        public static final int COLUMNS_DATE                    = 6;
        /**
         * COLUMNS_CONDN maps to "code_n", and the D_ and N_ constants below map to shortened
         * names, e.g. "d_windspdval" for COLUMNS_D_WINDSPEEDVALUE. The stored names come only from
         * BASE_COLUMNS.
         */
        public static final int COLUMNS_CONDN                   = 7;
        public static final int COLUMNS_ACC_CODE                = 8;
        public static final int COLUMNS_CODE_PHRASE             = 9;
        public static final int COLUMNS_SHORT_PHRASE            = 10;
        public static final int COLUMNS_LONG_PHRASE             = 11;
        public static final int COLUMNS_LINK                    = 12;
        public static final int COLUMNS_SUN_RISE                = 13;
        public static final int COLUMNS_SUN_SET                 = 14;
        public static final int COLUMNS_REALFEEL_MINVALUE       = 15;
        public static final int COLUMNS_REALFEEL_MAXVALUE       = 16;
        /**
         * The D_ group spans 17 to 29, thirteen columns. The N_ group repeats the same thirteen in
         * the same order from 30, so each matching N_ index is the D_ index plus 13, e.g.
         * D_CLOUDCOVER 29 and N_CLOUDCOVER 42.
         */
        public static final int COLUMNS_D_RAINPROBABILITY       = 17;
        public static final int COLUMNS_D_SNOWPROBABILITY       = 18;
        public static final int COLUMNS_D_WINDSPEEDVALUE        = 19;
        public static final int COLUMNS_D_WINDDIRECTIONDEGREES  = 20;
        public static final int COLUMNS_D_WINDDIRECTIONLOCALIZED  = 21;
        public static final int COLUMNS_D_WINDGUSTSPEEDVALUE    = 22;
        public static final int COLUMNS_D_WINDGUSTDIRECTIONDEGREES   = 23;
        public static final int COLUMNS_D_WINDGUSTDIRECTIONLOCALIZED = 24;
        public static final int COLUMNS_D_RAINVALUE             = 25;
        public static final int COLUMNS_D_SNOWVALUE             = 26;
        public static final int COLUMNS_D_HOURSOFRAIN           = 27;
        public static final int COLUMNS_D_HOURSOFSNOW           = 28;
        public static final int COLUMNS_D_CLOUDCOVER            = 29;
        /**
         * Keeping this group in the same order as the D_ group is what keeps the plus-13 relation;
         * reordering one group without the other breaks it.
         */
        public static final int COLUMNS_N_RAINPROBABILITY       = 30;
        public static final int COLUMNS_N_SNOWPROBABILITY       = 31;
        public static final int COLUMNS_N_WINDSPEEDVALUE        = 32;
        public static final int COLUMNS_N_WINDDIRECTIONDEGREES  = 33;
        public static final int COLUMNS_N_WINDDIRECTIONLOCALIZED  = 34;
        public static final int COLUMNS_N_WINDGUSTSPEEDVALUE    = 35;
        public static final int COLUMNS_N_WINDGUSTDIRECTIONDEGREES   = 36;
        public static final int COLUMNS_N_WINDGUSTDIRECTIONLOCALIZED = 37;
        public static final int COLUMNS_N_RAINVALUE             = 38;
        public static final int COLUMNS_N_SNOWVALUE             = 39;
        public static final int COLUMNS_N_HOURSOFRAIN           = 40;
        public static final int COLUMNS_N_HOURSOFSNOW           = 41;
        public static final int COLUMNS_N_CLOUDCOVER            = 42;
        /**
         * These last three N_ constants have no D_ counterpart in this layout; they follow the
         * repeated block at 43 to 45.
         */
        public static final int COLUMNS_N_ICONPHRASE            = 43;
        public static final int COLUMNS_N_SHORTPHRASE           = 44;
        public static final int COLUMNS_N_LONGPHRASE            = 45;

        /**
         * Blank lines in the array only group the entries and add no elements, so positions still
         * count straight through from 0 to 45.
         */
        public static final String[] BASE_COLUMNS = {
                "_id",
                "low",
                "high",
                "condition",
                "dayofweek",
                "city_id",
                "date",
                "code_n",
                "acc_code",
                "code_phrase",
                "short_phrase",
                "long_phrase",
                "link",
                "sun_rise",
                "sun_set",
                "realfeel_minvalue",
                "realfeel_maxvalue",

                "d_rainpr",
                "d_snowpr",
                "d_windspdval",
                "d_winddirdeg",
                "d_winddirloc",
                "d_windgustspdval",
                "d_windgustdirdeg",
                "d_windgustdirloc",
                "d_rainvalue",
                "d_snowvalue",
                "d_hoursofrain",
                "d_hoursofsnow",
                "d_cloudcover",

                "n_rainpr",
                "n_snowpr",
                "n_windspdval",
                "n_winddirdeg",
                "n_winddirloc",
                "n_windgustspdval",
                "n_windgustdirdeg",
                "n_windgustdirloc",
                "n_rainvalue",
                "n_snowvalue",
                "n_hoursofrain",
                "n_hoursofsnow",
                "n_cloudcover",
                "n_iconphrase",
                "n_shortphrase",
                "n_longphrase"
        };
    }

    /**
     * Twenty-five names at 0 through 24. After the existence columns at 2 and 3 and the seven
     * values at 4 to 10, the rest come as _BRF/_TXT pairs starting at 11. Each _TXT is one above
     * its _BRF, e.g. SPORT_BRF 23 and SPORT_TXT 24.
     */
    public static class SummaryBaseColumns {
        public static final int COLUMNS_ID                      = 0;
        public static final int COLUMNS_CITY_ID                 = 1;
        /**
         * COLUMNS_AEXIST and COLUMNS_SEXIST correspond to "aqi_exist" and "suggestion_exist"; the
         * constant names shorten the stored names.
         */
        public static final int COLUMNS_AEXIST                  = 2;
        public static final int COLUMNS_SEXIST                  = 3;
        public static final int COLUMNS_PM25                    = 4;
        public static final int COLUMNS_PM10                    = 5;
        /**
         * The stored names "SO2", "NO2", "CO" and "O3" are upper case while every other name here
         * is lower case, so a case-sensitive lookup must use them exactly as written.
         */
        public static final int COLUMNS_SO2                     = 6;
        public static final int COLUMNS_NO2                     = 7;
        public static final int COLUMNS_CO                      = 8;
        public static final int COLUMNS_O3                      = 9;
        public static final int COLUMNS_QLTY                    = 10;
        public static final int COLUMNS_COMF_BRF                = 11;
        public static final int COLUMNS_COMF_TXT                = 12;
        public static final int COLUMNS_DRSG_BRF                = 13;
        public static final int COLUMNS_DRSG_TXT                = 14;
        public static final int COLUMNS_UV_BRF                  = 15;
        public static final int COLUMNS_UV_TXT                  = 16;
        public static final int COLUMNS_CW_BRF                  = 17;
        public static final int COLUMNS_CW_TXT                  = 18;
        public static final int COLUMNS_TRAV_BRF                = 19;
        public static final int COLUMNS_TRAV_TXT                = 20;
        public static final int COLUMNS_FLU_BRF                 = 21;
        public static final int COLUMNS_FLU_TXT                 = 22;
        public static final int COLUMNS_SPORT_BRF               = 23;
        public static final int COLUMNS_SPORT_TXT              = 24;
        /**
         * Worked check: "sport_txt" is the 25th entry, matching COLUMNS_SPORT_TXT = 24.
         */
        public static final String[] BASE_COLUMNS = {
                "_id",
                "city_id",
                "aqi_exist",
                "suggestion_exist",
                "pm25",
                "pm10",
                "SO2",
                "NO2",
                "CO",
                "O3",
                "qlty",
                "comf_brf",
                "comf_txt",
                "drsg_brf",
                "drsg_txt",
                "uv_brf",
                "uv_txt",
                "cw_brf",
                "cw_txt",
                "trav_brf",
                "trav_txt",
                "flu_brf",
                "flu_txt",
                "sport_brf",
                "sport_txt"
        };
    }

/**
 * Twenty-eight names at 0 through 27. Related readings are named differently from the weather
 * layout, e.g. "tmp" at 3 here against "temperature" at 5 there, and "visibility_value" against
 * "visibility". Neither class's names nor its indices carry over to the other.
 */
public static class HourlyBaseColumns {
        public static final int COLUMNS_ID                      = 0;
        public static final int COLUMNS_CITY_ID                 = 1;
        public static final int COLUMNS_DATE                    = 2;
        public static final int COLUMNS_TMP                     = 3;
        public static final int COLUMNS_POP                     = 4;
        public static final int COLUMNS_HUM                     = 5;
        public static final int COLUMNS_PRES                    = 6;
        public static final int COLUMNS_WIND_SPD                = 7;
        public static final int COLUMNS_WIND_SC                 = 8;
        public static final int COLUMNS_WIND_DEG                = 9;
        public static final int COLUMNS_WIND_DIR                = 10;
        public static final int COLUMNS_CONDITION               = 11;
        public static final int COLUMNS_ACC_CODE                = 12;
        public static final int COLUMNS_PHRASE                  = 13;
        public static final int COLUMNS_REALFEEL_VALUE          = 14;
        public static final int COLUMNS_VISIBILITY_VALUE        = 15;
        public static final int COLUMNS_UVINDEX                 = 16;
        public static final int COLUMNS_UVINDEX_TEXT            = 17;
        public static final int COLUMNS_RAIN_PROBABILITY        = 18;
        public static final int COLUMNS_SNOW_PROBABILITY        = 19;
        public static final int COLUMNS_RAIN_VALUE              = 20;
        public static final int COLUMNS_SNOW_VALUE              = 21;
        public static final int COLUMNS_DEWPOINT_VALUE          = 22;
        public static final int COLUMNS_WINDGUSTSPEED_VALUE     = 23;
        public static final int COLUMNS_WINDGUSTDIRECTION_DEGREES    = 24;
        public static final int COLUMNS_WINDGUSTDIRECTION_LOCALIZED  = 25;
        public static final int COLUMNS_CEILING_VALUE           = 26;
        public static final int COLUMNS_CLOUD_COVER             = 27;
        /**
         * The last entry "cloud_cover" is at 27, matching COLUMNS_CLOUD_COVER, so the array holds
         * 28 names.
         */
        public static final String[]BASE_COLUMNS = {
                "_id",
                "city_id",
                "date",
                "tmp",
                "pop",
                "hum",
                "pres",
                "wind_spd",
                "wind_sc",
                "wind_deg",
                "wind_dir",
                "condition",
                "acc_code",
                "phrase",
                "realfeel_value",
                "visibility_value",
                "uvindex",
                "uvindex_text",
                "rain_probability",
                "snow_probability",
                "rain_value",
                "snow_value",
                "dewpoint_value",
                "windgustspeed_value",
                "windgustdirection_degrees",
                "windgustdirection_localized",
                "ceiling_value",
                "cloud_cover"
        };
    }

    /**
     * Six names at 0 through 5, with city_id at 1 as in most layouts here, and the name column
     * stored as plain "name" as in the city layouts.
     */
    public static class HotCityBaseColumns {
        public static final int COLUMNS_ID                      = 0;
        public static final int COLUMNS_CITY_ID                 = 1;
        public static final int COLUMNS_NAME                    = 2;
        public static final int COLUMNS_COUNTRY                 = 3;
        public static final int COLUMNS_LANGUAGE                = 4;
        public static final int COLUMNS_TYPE                    = 5;
        public static final String[]BASE_COLUMNS = {
                "_id",
                "city_id",
                "name",
                "country",
                "language",
                "type"
        };
    }

    /**
     * Four names at 0 through 3. "country" and "language" also appear in HotCityBaseColumns, but
     * at 1 and 2 here against 3 and 4 there, so each class's constants apply only to its own
     * layout.
     */
    public static class HotCityUpdateBaseColumns {
        public static final int COLUMNS_ID                      = 0;
        public static final int COLUMNS_COUNTRY                 = 1;
        public static final int COLUMNS_LANGUAGE                = 2;
        public static final int COLUMNS_UPDATE_TIME             = 3;
        public static final String[]BASE_COLUMNS = {
                "_id",
                "country",
                "language",
                "update_time"
        };
    }
}
