/*
 * Keeps an in-memory cache of saved cities and their weather, backed by city, flags, weather,
 * summary, forecast and hourly tables that are reached through a ContentResolver. One shared
 * instance comes from getInstance. init must run before the cache is read, because init creates
 * the city list and weather map and fills them from the database. Writers such as
 * processCityWeather, deleteCity, updateCurrentCity and updateCityOrder change the tables first
 * and then reload the matching part of the cache, so getters return what was last read back rather
 * than what callers passed in. Weather is keyed by the city id string, while row operations on the
 * city table use the numeric _id.
 */
package com.bravimex.weather3;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bravimex.weather3.application.WeatherApplication;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.field.DBColumn;
import com.bravimex.weather3.core.field.DBField;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.util.DateUtils;
import com.bravimex.weather3.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherManager {
    private static final String TAG = WeatherManager.class.getName();
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static WeatherManager sWeatherManager;
    /**
     * Starts as the application instance and may be replaced by init; every resolver call in this
     * class goes through it.
     */
    private Context mContext;
    /**
     * Weather per city id, filled by refreshCache and addWeatherMap and null until init runs. A
     * located city and a listed city with the same city id share one entry.
     */
    private Map<String, WeatherInfo> mWeatherInfoMap;
    /**
     * Cities as getAllCityFromDB returns them, with the located city first and the rest by
     * ascending sort_id. mCurrentCity and mLocatedCity point at objects in this same list.
     */
    private List<WeatherCity> mWeatherCityList;
    /**
     * Entry whose current flag was read from the view, or the one chosen by refreshCurrentCache;
     * null when none is flagged.
     */
    private WeatherCity mCurrentCity;
    /**
     * Entry whose located flag was read from the view; if several rows carry the flag, the last
     * one in query order is kept.
     */
    private WeatherCity mLocatedCity;

    /**
     * Compared with Build.BRAND in loadDefaultCity to decide whether CITY_ISLAMABAD_ID is used
     * when no default city is configured.
     */
    private final static String PRODUCT_BRAND = "QMobile";
    /**
     * City id used only by the PRODUCT_BRAND fallback in loadDefaultCity.
     */
    private final static String CITY_ISLAMABAD_ID = "20070149";

    private WeatherManager() {
        // The application context serves until init supplies another one; the list and the map
        // stay null until init runs.
        mContext = WeatherApplication.getInstance();
    }

    public static WeatherManager getInstance() {
        // The instance is created on the first call only, so state loaded by init is shared by all
        // callers afterwards.
        if (sWeatherManager == null) {
            sWeatherManager = new WeatherManager();
        }
        return sWeatherManager;
    }

    /**
     * Must run before any method that reads the list or map, since both are created here. Calling
     * it again discards all cached objects and reloads them from the database. A null context
     * keeps the one already held.
     */
    public void init(Context context) {
        if (context != null) {
            mContext = context;
        }
        mWeatherInfoMap = new HashMap<>();
        mWeatherCityList = new ArrayList<>();
        // Loads cities and their weather right away, so getters reflect the database as soon as
        // init returns.
        refreshCache();
    }

    /**
     * Stores a city and its weather in one synchronized step. A located city replaces the previous
     * located row; other cities are inserted through addCity. Weather is written only when that
     * step succeeds, and then the city list and this city's weather entry are reloaded. Returns
     * the weather's city id on success. Returns null on failure, which includes a city that is
     * already listed and a located city that has not changed.
     */
    public synchronized String processCityWeather(CityInfo cityInfo, WeatherInfo weatherInfo) {
        // Logs only the ids and names of the two inputs, and prints "null" for a missing one.
        Logger.i(TAG, "process city weather, cityInfo=%s, weatherInfo=%s",
                cityInfo == null ? "null" : String.format(Locale.ENGLISH,
                        "[cityId:%s, cityName:%s]", cityInfo.getCityId(), cityInfo.getName()),
                weatherInfo == null ? "null" : String.format(Locale.ENGLISH,
                        "[cityId:%s, cityName:%s]", weatherInfo.getCityID(),
                        weatherInfo.getCityName()));
        // Both inputs are needed: the city goes to the city table and the weather goes to the
        // weather tables.
        if (cityInfo == null || weatherInfo == null) {
            return null;
        }
        Logger.i(TAG, "process city weather, the city is located:%s", cityInfo.isLocated());
        boolean result;
        // Located cities take a separate path because only one located row is kept and its _id is
        // also recorded in the flags table.
        if (cityInfo.isLocated()) {
            result = updateLocatedCity(cityInfo);
        } else {
            // addCity returns the new _id, 0 for a city that is already listed, or -1 when the
            // insert fails, so only a positive value counts as success.
            int row = addCity(cityInfo);
            result = (row > 0) ? true : false;
        }
        String cityId;
        if (!result) {
            Logger.i(TAG, "add city into DB failed! cityId:%s", cityInfo.getCityId());
            cityId = null;
        } else {
            // innerUpdateWeatherInfo returns null only when weatherInfo or its city id is null.
            // Failed table writes inside it are only logged.
            cityId = innerUpdateWeatherInfo(weatherInfo);
            if (cityId == null) {
                Logger.e(TAG, "update city weather into DB failed! cityId:%s",
                        cityInfo.getCityId());
            } else {
                Logger.i(TAG, "update city weather into DB success! cityId:%s", cityId);
                // The city cache is reloaded before addWeatherMap because addWeatherMap looks the
                // city up in the list, or uses the located city, to copy its name and time zone
                // onto the weather.
                refreshCityCache();
                addWeatherMap(cityId);
            }
        }
        // The id returned comes from weatherInfo, not from cityInfo.
        return cityId;
    }

    /**
     * Deletes a listed city by its row _id and reloads the city list. Returns true only if at
     * least one row was deleted. getWeatherCity skips located entries, so for a city present only
     * as the located city the lookup gives null and the method returns false.
     */
    public boolean deleteCity(String cityId) {
        WeatherCity weatherCity = getWeatherCity(cityId);
        int count = -1;
        boolean result = false;
        if (weatherCity == null) {
            return result;
        }
        if (weatherCity.isLocated()) {
            // located city can not delete
            return result;
        }
        ContentResolver resolver = mContext.getContentResolver();
        // The delete matches the row's _id, not city_id, so a located row that shares the same
        // city_id stays in the table.
        count = resolver.delete(DBField.City.CONTENT_URI, "_id=?",
                new String[]{String.valueOf(weatherCity.getId())});
        Logger.i(TAG, "delete city from [city] table, count:" + count + ", cityId:" + cityId);
        if (count > 0) {
            // success
            refreshCityCache();
            // The weather map is keyed by city id, so the entry is kept when the located city has
            // the same city id and still uses that weather.
            if (mLocatedCity == null || !mLocatedCity.getCityId().equals(cityId)) {
                // not the located city, remove weather data
                mWeatherInfoMap.remove(cityId);
            }
        }

        result = (count > 0);
        return result;
    }

    /**
     * Counts every cached entry, including the located city.
     */
    public int getCityCount() {
        return mWeatherCityList.size();
    }

    /**
     * Returns the cached list itself, so callers see later refreshes, and any change they make to
     * it alters the cache.
     */
    public List<WeatherCity> getWeatherCityList() {
        return mWeatherCityList;
    }

    /**
     * Null when no row is flagged as located.
     */
    public WeatherCity getLocatedCity() {
        return mLocatedCity;
    }

    /**
     * Reflects the last refresh or updateCurrentCity; null when no city is flagged current.
     */
    public synchronized WeatherCity getCurrentCity() {
        return mCurrentCity;
    }

    /**
     * Linear search of the cached list that skips the located entry, so only cities the user
     * listed can match. cityId must not be null because equals is called on it. Returns null when
     * nothing matches.
     */
    public WeatherCity getWeatherCity(String cityId) {
        WeatherCity weatherCity = null;
        for (WeatherCity city : mWeatherCityList) {
            if (city.isLocated()) {
                continue;
            }
            if (cityId.equals(city.getCityId())) {
                weatherCity = city;
                break;
            }
        }
        return weatherCity;
    }

    /**
     * Reads only the cached map, never the database; null if no weather was loaded for that id.
     */
    public synchronized WeatherInfo getWeatherInfo(String cityId) {
        return mWeatherInfoMap.get(cityId);
    }

    /**
     * True only for listed, non-located cities. A city present only as the located entry gives
     * false.
     */
    public boolean isExists(String cityId) {
        WeatherCity weatherCity = getWeatherCity(cityId);
        return (weatherCity != null);
    }

    /**
     * Makes cityInfo the located city: it deletes the old located row, inserts the new one through
     * addCity and stores the new _id as located_city in the flags table. Returns false for null or
     * non-located input and when the located city id is unchanged. Otherwise it returns true when
     * the flags row was updated, or was inserted with a positive id.
     */
    private boolean updateLocatedCity(CityInfo cityInfo) {
        int row;
        if (cityInfo == null) {
            Logger.i(TAG, "update located city, cityInfo is null!");
            return false;
        }
        // processCityWeather only calls this for located cities, so this guard matters for other
        // callers.
        if (!cityInfo.isLocated()) {
            Logger.i(TAG, "update located city, not located city!");
            return false;
        }
        int id;
        String cityId = cityInfo.getCityId();
        // An unchanged located city id means nothing is written. processCityWeather then treats
        // the false result as a failure and stores no weather for that call.
        if (mLocatedCity != null && mLocatedCity.getCityId().equals(cityId)) {
            Logger.i(TAG, "update located city, the located city not change!");
            return false;
        }
        ContentResolver resolver = mContext.getContentResolver();
        // The old located row is removed by its _id before the new row is added, so this path does
        // not leave two located rows behind.
        if (mLocatedCity != null) {
            // remove the old located city
            int count = resolver.delete(DBField.City.CONTENT_URI,
                    "_id=?", new String[]{String.valueOf(mLocatedCity.getId())});
            Logger.i(TAG, "delete located city from [city] table, count:%d, city id:%s",
                    count, cityId);
        } else {
            // no previous located city
            Logger.i(TAG, "located city not exist!");
        }
        // add new located city
        row = addCity(cityInfo);
        // For a located city addCity never skips the insert as already existing, so it returns
        // either the new _id or -1 on failure, never 0.
        if (row > 0) {
            id = row;
            // added city, update located information.
            ContentValues values = new ContentValues();
            // The flags row records the located city's numeric _id, not its city id string.
            values.put("located_city", id);
            // update/insert located city flag
            row = resolver.update(DBField.CityFlags.CONTENT_URI, values, null, null);
            Logger.i(TAG, "update located city into [flags] table, city id:%s, row:%d",
                    cityId, row);
            if (row == 0) {
                Uri uri = resolver.insert(DBField.CityFlags.CONTENT_URI, values);
                if (uri != null) {
                    // After an insert, row holds the new flags row id, taken from the second path
                    // segment of the returned URI. A null URI leaves row at 0, and the method
                    // returns false.
                    row = Integer.valueOf(uri.getPathSegments().get(1));
                }
                Logger.i(TAG, "insert located city into [flags] table, city id:%s, id:%d",
                        cityId, row);
            }
        } else {
            Logger.i(TAG, "added city FAILED!");
        }
        return (row > 0);
    }

    /**
     * Marks the row with this _id as current in the flags table and, on success, moves the current
     * flag in the cached list to the matching entry. It takes the numeric _id from
     * WeatherCity.getId, not the city id string. Returns false when neither the update nor the
     * insert produced a positive row.
     */
    public boolean updateCurrentCity(int id) {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("current_city", id);
        // update/insert current city flag
        int row = resolver.update(DBField.CityFlags.CONTENT_URI, values, null, null);
        Logger.i(TAG, "update current city into [flags] table, city id:%d, row:%d", id, row);
        if (row == 0) {
            Uri uri = resolver.insert(DBField.CityFlags.CONTENT_URI, values);
            if (uri != null) {
                // row becomes the inserted flags row's id parsed from path segment 1; for a path
                // such as flags/1 that is 1.
                row = Integer.valueOf(uri.getPathSegments().get(1));
            }
            Logger.i(TAG, "insert current city into [flags] table, city id:%d, id:%d", id, row);
        } else {
            Logger.i(TAG, "update current city into [flags] table success!, city id:%d", id);
        }

        if (row > 0) {
            // Only the in-memory flags change here; the list is not reloaded from the database.
            refreshCurrentCache(id);
        }

        return (row > 0);
    }

    /**
     * Inserts a city row and returns its new _id. Returns 0 without writing when a non-located
     * city is already listed, and -1 when the insert yields no URI. A located city is inserted
     * even if the same city id is also listed.
     */
    private int addCity(CityInfo cityInfo) {
        String cityId = cityInfo.getCityId();
        if (!cityInfo.isLocated() && isExists(cityId)) {
            // the city is not located, and exists, ignore
            Logger.i(TAG, "the city is not located and exists, cityId:%s", cityId);
            return 0;
        }
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        // query old weather data
        Cursor cursor = resolver.query(DBField.City.CONTENT_URI, DBColumn.OldCityBaseColumns.BASE_COLUMNS,
                "city_id=?", new String[]{cityId}, null, null);
        // A null cursor or an empty result only means that no references are copied.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // keep old weather id and forecast ids
                values.put("weather_id", cursor.getString(4));
                values.put("forecast0", cursor.getString(5));
                values.put("forecast1", cursor.getString(6));
                values.put("forecast2", cursor.getString(7));
                values.put("forecast3", cursor.getString(8));
                values.put("forecast4", cursor.getString(9));
                values.put("forecast5", cursor.getString(10));
                values.put("forecast6", cursor.getString(11));
                values.put("forecast7", cursor.getString(12));
                values.put("forecast8", cursor.getString(13));
                values.put("forecast9", cursor.getString(14));
            }
            cursor.close();
        }
        values.put("city_id", cityId);
        values.put("name", cityInfo.getName());
        values.put("timeZone", cityInfo.getTimeZone());
        int id = -1;
        Uri uri = resolver.insert(DBField.City.CONTENT_URI, values);
        if (uri != null) {
            // The new _id is the second path segment of the insert URI; a path such as city/12
            // yields 12. Integer.valueOf throws NumberFormatException if that segment is not
            // numeric.
            id = Integer.valueOf(uri.getPathSegments().get(1));
            Logger.i(TAG, "insert located city into [city] table, id:%d, cityId:%s, cityName:%s",
                    id, cityId, cityInfo.getName());
        } else {
            Logger.i(TAG, "insert located city into [city] table, FAILED, cityId:%s, cityName:%s",
                    cityId, cityInfo.getName());
        }
        if (id > 0) {
            values.clear();
            // sort_id starts equal to the row's own _id. For example, a row inserted with _id 12
            // gets sort_id 12 and, with ascending sort_id ordering, follows rows whose sort_id is
            // below 12 until updateCityOrder swaps it.
            values.put("sort_id", id);
            // update city list sort id
            int count = resolver.update(DBField.City.CONTENT_URI, values,
                    "_id=?", new String[]{String.valueOf(id)});
            Logger.i(TAG, "update sort id into [city] table, count:%d, cityId:%s, cityName:%s",
                    count, cityId, cityInfo.getName());
        } else {
            Logger.i(TAG, "update sort id into [city] table, FAILED, cityId:%s, cityName:%s",
                    cityId, cityInfo.getName());
        }
        // id stays -1 here when the insert failed; callers treat any value below 1 as failure.
        return id;
    }

    /**
     * Writes weather for a stored city and reloads only that city's weather entry. Unlike
     * processCityWeather, it adds no city row and leaves the city list cache unchanged. Returns
     * the weather's city id, or null for null input.
     */
    public String updateWeatherInfo(WeatherInfo weatherInfo) {
        Logger.i(TAG, "[updateWeatherInfo]");
        String cityId = innerUpdateWeatherInfo(weatherInfo);
        if (cityId != null) {
            addWeatherMap(cityId);
        }
        return cityId;
    }

    /**
     * Writes one WeatherInfo into the weather, summary, forecast and hourly tables, all keyed by
     * its city id. Current conditions and the summary are upserted by city_id, while forecast and
     * hourly rows are deleted and reinserted in full. Newly created weather and forecast row ids
     * are written back into every city row with that city_id. Returns the city id whatever the
     * individual writes report, so the result is null only for null input or a null city id.
     */
    private String innerUpdateWeatherInfo(WeatherInfo weatherInfo) {
        String cityId;
        if (weatherInfo == null) {
            Logger.i(TAG, "the weatherInfo is null");
            return null;
        }
        Logger.i(TAG, "update weather information into database, cityId:%s",
                weatherInfo.getCityID());
        ContentResolver resolver = mContext.getContentResolver();

        // build content values
        cityId = weatherInfo.getCityID();
        // The accessors getCondition, getAtmosphere, getAstronomy and getLink are dereferenced
        // without checks, so the WeatherInfo must carry all of them.
        ContentValues values = new ContentValues();
        values.put("city_id", cityId);
        values.put("update_millis", weatherInfo.getCondition().lDate);
        values.put("forecast_date", weatherInfo.getCondition().sDate);
        values.put("condition", weatherInfo.getCondition().type);
        values.put("temperature", weatherInfo.getCondition().temp);
        values.put("wind_speed", weatherInfo.getAtmosphere().windSpeed);
        values.put("wind_direction", weatherInfo.getAtmosphere().windDirection);
        values.put("sunrise", weatherInfo.getAstronomy().sunrise);
        values.put("sunset", weatherInfo.getAstronomy().sunset);
        values.put("humidity", weatherInfo.getAtmosphere().humidity);
        values.put("pressure", weatherInfo.getAtmosphere().pressure);
        values.put("visibility", weatherInfo.getAtmosphere().visibility);
        values.put("pcpn", weatherInfo.getAtmosphere().pcpn);
        values.put("fl", weatherInfo.getAtmosphere().fl);

        values.put("acc_code", weatherInfo.getCondition().acc_code);
        values.put("phrase", weatherInfo.getCondition().phrase);
        values.put("logo", weatherInfo.getCondition().logo);
        values.put("logo_text", weatherInfo.getCondition().logo_text);
        values.put("logo_image", weatherInfo.getCondition().logo_image);
        values.put("alert_text", weatherInfo.getCondition().alert_text);
        values.put("condition_link", weatherInfo.getLink().condition);
        values.put("hourly_link", weatherInfo.getLink().hourly);
        values.put("suggestion_link", weatherInfo.getLink().suggestion);

        values.put("realfeel_value", weatherInfo.getCondition().realfeel_value);
        values.put("uvindex", weatherInfo.getCondition().uvindex);
        values.put("uvindex_text", weatherInfo.getCondition().uvindex_text);
        values.put("pressurelocalized_text",
                weatherInfo.getCondition().pressurelocalized_text);
        values.put("pressure_code", weatherInfo.getCondition().pressure_code);
        values.put("dewpoint_value", weatherInfo.getCondition().dewpoint_value);
        values.put("windgust_value", weatherInfo.getCondition().windgust_value);
        values.put("windgust_unit", weatherInfo.getCondition().windgust_unit);
        values.put("cloud_cover", weatherInfo.getCondition().cloud_cover);
        values.put("ceiling_value", weatherInfo.getCondition().ceiling_value);
        values.put("ceiling_unit", weatherInfo.getCondition().ceiling_unit);
        values.put("past24_value", weatherInfo.getCondition().past24_value);
        values.put("headline_text", weatherInfo.getCondition().headline_text);

        int row;
        int id = -1;
        // update/insert weather information by city id
        row = resolver.update(DBField.WeatherNew.CONTENT_URI, values,
                "city_id=?", new String[]{cityId});
        Logger.i(TAG, "update WeatherNew information by city_id, row:%d, city_id:%s", row, cityId);
        if (row == 0) {
            Uri uri = resolver.insert(DBField.WeatherNew.CONTENT_URI, values);
            if (uri != null) {
                // Only a fresh insert creates a new weather row id, so weather_id on the city rows
                // is set only in that case.
                id = Integer.parseInt(uri.getPathSegments().get(1));
                if (id != -1) {
                    ContentValues weatherIdValues = new ContentValues();
                    weatherIdValues.put("weather_id", id);
                    // update city information by city id
                    resolver.update(DBField.City.CONTENT_URI, weatherIdValues,
                            "city_id=?", new String[]{cityId});
                }
            }
            Logger.i(TAG, "insert WeatherNew information into [weather_new] table, id:%d, city_id:%s",
                    id, cityId);
        }
        // summary
        values.clear();
        values.put("city_id", cityId);
        // Air quality and suggestion data go to the summary table; getWeatherAqi and
        // getWeatherSuggestion are dereferenced without checks.
        values.put("aqi_exist", weatherInfo.getWeatherAqi().exist);
        values.put("pm25", weatherInfo.getWeatherAqi().pm25);
        values.put("pm10", weatherInfo.getWeatherAqi().pm10);
        values.put("SO2", weatherInfo.getWeatherAqi().so2);
        values.put("NO2", weatherInfo.getWeatherAqi().no2);
        values.put("CO", weatherInfo.getWeatherAqi().co);
        values.put("O3", weatherInfo.getWeatherAqi().o3);
        values.put("qlty", weatherInfo.getWeatherAqi().qlty);
        values.put("suggestion_exist", weatherInfo.getWeatherSuggestion().exist);
        values.put("comf_brf",
                weatherInfo.getWeatherSuggestion().comf_brf);
        values.put("comf_txt",
                weatherInfo.getWeatherSuggestion().comf_txt);
        values.put("drsg_brf",
                weatherInfo.getWeatherSuggestion().drsg_brf);
        values.put("drsg_txt",
                weatherInfo.getWeatherSuggestion().drsg_txt);
        values.put("uv_brf", weatherInfo.getWeatherSuggestion().uv_brf);
        values.put("uv_txt", weatherInfo.getWeatherSuggestion().uv_txt);
        values.put("cw_brf", weatherInfo.getWeatherSuggestion().cw_brf);
        values.put("cw_txt", weatherInfo.getWeatherSuggestion().cw_txt);
        values.put("trav_brf",
                weatherInfo.getWeatherSuggestion().trav_brf);
        values.put("trav_txt",
                weatherInfo.getWeatherSuggestion().trav_txt);
        values.put("flu_brf", weatherInfo.getWeatherSuggestion().flu_brf);
        values.put("flu_txt", weatherInfo.getWeatherSuggestion().flu_txt);
        values.put("sport_brf",
                weatherInfo.getWeatherSuggestion().sport_brf);
        values.put("sport_txt",
                weatherInfo.getWeatherSuggestion().sport_txt);
        // update/insert summary information by city id
        row = resolver.update(DBField.WeatherSummary.CONTENT_URI, values,
                "city_id=?", new String[]{cityId});
        Logger.i(TAG, "update summary information by city id, row:%d, city_id:%s", row, cityId);
        if (row == 0) {
            Uri uri = resolver.insert(DBField.WeatherSummary.CONTENT_URI, values);
            if (uri != null) {
                id = Integer.parseInt(uri.getPathSegments().get(1));
                Logger.i(TAG, "insert summary information by city id, id:%d, city_id:%s",
                        id, cityId);
            } else {
                Logger.i(TAG, "insert summary information by city id, FAILED, city_id:%s",
                        cityId);
            }
        }
        // forecast
        row = resolver.delete(DBField.Forecast.CONTENT_URI,
                "city_id=?", new String[]{cityId});
        Logger.i(TAG, "first delete forecast from table where city_id=%s, row:%d", cityId, row);
        List<WeatherInfo.WeatherForecast> forecasts = weatherInfo.getForecastList();
        if (forecasts != null && forecasts.size() > 0) {
            // Collects the new forecast row ids in list order. Failed inserts add nothing, so
            // later ids move up one slot.
            List<Integer> forecastIdList = new ArrayList<>();
            for (int i = 0; i < forecasts.size(); i++) {
                WeatherInfo.WeatherForecast forecast = forecasts.get(i);
                // Cleared for each forecast, so a missing day or night part leaves those columns
                // unset instead of holding the previous forecast's values.
                values.clear();
                values.put("city_id", cityId);
                values.put("date", forecast.date);
                values.put("low", forecast.tempLow);
                values.put("high", forecast.tempHigh);
                values.put("condition", forecast.type);
                values.put("code_n", forecast.code_n);
                values.put("acc_code", forecast.acc_code);
                values.put("code_phrase", forecast.code_phrase);
                values.put("short_phrase", forecast.short_phrase);
                values.put("long_phrase", forecast.long_phrase);
                values.put("link", forecast.link);
                values.put("sun_rise", forecast.sun_rise);
                values.put("sun_set", forecast.sun_set);
                values.put("realfeel_minvalue", forecast.realfeel_minvalue);
                values.put("realfeel_maxvalue", forecast.realfeel_maxvalue);

				// Day and night parts are optional on write, and their columns are simply omitted
				// when the part is null.
				if (forecast.day_forecast != null) {
                    values.put("d_rainpr", forecast.day_forecast.rain_probability);
                    values.put("d_snowpr", forecast.day_forecast.snow_probability);
                    values.put("d_windspdval", forecast.day_forecast.windspeed_value);
                    values.put("d_winddirdeg",
                            forecast.day_forecast.winddirection_degrees);
                    values.put("d_winddirloc",
                            forecast.day_forecast.winddirection_localized);
                    values.put("d_windgustspdval", forecast
                            .day_forecast.windgustspeed_value);

                    values.put("d_windgustdirdeg", forecast
                            .day_forecast.windgustdirection_degrees);
                    values.put("d_windgustdirloc", forecast
                            .day_forecast.windgustdirection_localized);
                    values.put("d_rainvalue", forecast.day_forecast.rain_value);
                    values.put("d_snowvalue", forecast.day_forecast.snow_value);
                    values.put("d_hoursofrain", forecast.day_forecast.hoursof_rain);
                    values.put("d_hoursofsnow", forecast.day_forecast.hoursof_snow);
                    values.put("d_cloudcover", forecast.day_forecast.cloud_cover);
                }
                if (forecast.night_forecast != null) {

                    values.put("n_rainpr", forecast.night_forecast.rain_probability);
                    values.put("n_snowpr", forecast.night_forecast.snow_probability);
                    values.put("n_windspdval",
                            forecast.night_forecast.windspeed_value);
                    values.put("n_winddirdeg",
                            forecast.night_forecast.winddirection_degrees);
                    values.put("n_winddirloc",
                            forecast.night_forecast.winddirection_localized);
                    values.put("n_windgustspdval",
                            forecast.night_forecast.windgustspeed_value);

                    values.put("n_windgustdirdeg", forecast
                            .night_forecast.windgustdirection_degrees);
                    values.put("n_windgustdirloc", forecast
                            .night_forecast.windgustdirection_localized);
                    values.put("n_rainvalue",
                            forecast.night_forecast.rain_value);
                    values.put("n_snowvalue",
                            forecast.night_forecast.snow_value);
                    values.put("n_hoursofrain", forecast.night_forecast.hoursof_rain);
                    values.put("n_hoursofsnow", forecast.night_forecast.hoursof_snow);
                    values.put("n_cloudcover", forecast.night_forecast.cloud_cover);

                    values.put("n_iconphrase", forecast.night_forecast.code_phrase);
                    values.put("n_shortphrase", forecast.night_forecast.short_phrase);
                    values.put("n_longphrase", forecast.night_forecast.long_phrase);

                }
                // insert forecast information by city id
                id = -1;
                Uri uri = resolver.insert(DBField.Forecast.CONTENT_URI, values);
                if (uri != null) {
                    id = Integer.parseInt(uri.getPathSegments().get(1));
                    Logger.i(TAG, "insert forecast information into [forecast] table, id:%d, city_id:%s",
                            id, cityId);
                    forecastIdList.add(id);
                } else {
                    Logger.i(TAG, "insert forecast information into [forecast] table, FAILED, " + "city_id:%s",
                            cityId);
                }

            }

            // values now holds only the forecast reference columns for the city row update.
            values.clear();
            // Only the first ten ids fit the city row's forecast0 to forecast9 columns; further
            // forecasts are inserted but not referenced there. With seven ids, forecast0 to
            // forecast6 are written and forecast7 to forecast9 keep their previous values.
            int size = forecastIdList.size();
            if (size > 0) {
                values.put("forecast0", forecastIdList.get(0));
            }
            if (size > 1) {
                values.put("forecast1", forecastIdList.get(1));
            }
            if (size > 2) {
                values.put("forecast2", forecastIdList.get(2));
            }
            if (size > 3) {
                values.put("forecast3", forecastIdList.get(3));
            }
            if (size > 4) {
                values.put("forecast4", forecastIdList.get(4));
            }
            if (size > 5) {
                values.put("forecast5", forecastIdList.get(5));
            }
            if (size > 6) {
                values.put("forecast6", forecastIdList.get(6));
            }
            if (size > 7) {
                values.put("forecast7", forecastIdList.get(7));
            }
            if (size > 8) {
                values.put("forecast8", forecastIdList.get(8));
            }
            if (size > 9) {
                values.put("forecast9", forecastIdList.get(9));
            }

            // update city information by city id
            row = resolver.update(DBField.City.CONTENT_URI, values, "city_id=?",
                    new String[]{cityId});
            Logger.i(TAG, "update city forecast information into [city] table, row:%d, city_id:%s",
                    row, cityId);
        }

        // hourly
        row = resolver.delete(DBField.WeatherHourly.CONTENT_URI,
                "city_id=?", new String[]{cityId});
        Logger.i(TAG, "first delete hourly from table where city_id=%s, row:%d", cityId, row);
        // Hourly rows use the same delete-then-insert scheme as forecasts, but their ids are not
        // written back to the city row.
        List<WeatherInfo.WeatherHourly> hourlies = weatherInfo.getHourlyList();
        if (hourlies != null && hourlies.size() > 0) {
            for (int i = 0; i < hourlies.size(); i++) {
                WeatherInfo.WeatherHourly hourly = hourlies.get(i);
                values.clear();
                values.put("city_id", cityId);
                values.put("date", hourly.date);
                values.put("tmp", hourly.tmp);
                values.put("pop", hourly.pop);
                values.put("hum", hourly.hum);
                values.put("pres", hourly.pres);
                values.put("wind_spd", hourly.wind_spd);
                values.put("wind_sc", hourly.wind_sc);
                values.put("wind_deg", hourly.wind_deg);
                values.put("wind_dir", hourly.wind_dir);
                // The hourly condition code is stored in the condition column and read back into
                // hourly.code.
                values.put("condition", hourly.code);

                values.put("acc_code", hourly.acc_code);
                values.put("phrase", hourly.phrase);

                values.put("realfeel_value", hourly.realfeel_value);
                values.put("visibility_value", hourly.visibility_value);
				values.put("uvindex", hourly.uvindex);
                values.put("uvindex_text", hourly.uvindex_text);
                values.put("rain_probability", hourly.rain_probability);
                values.put("snow_probability", hourly.snow_probability);
                values.put("rain_value", hourly.rain_value);
                values.put("snow_value", hourly.snow_value);
                values.put("dewpoint_value", hourly.dewpoint_value);
                values.put("windgustspeed_value", hourly.windgustspeed_value);
                values.put("windgustdirection_degrees", hourly.windgustdirection_degrees);
                values.put("windgustdirection_localized", hourly.windgustdirection_localized);
                values.put("ceiling_value", hourly.ceiling_value);
                values.put("cloud_cover", hourly.cloud_cover);

                // insert hourly information by city id
                id = -1;
                Uri uri = resolver.insert(DBField.WeatherHourly.CONTENT_URI, values);
                if (uri != null) {
                    id = Integer.parseInt(uri.getPathSegments().get(1));
                    Logger.i(TAG, "insert hourly information into [hourly] table, id:%d, city_id:%s",
                            id, cityId);
                } else {
                    Logger.i(TAG, "insert hourly information into [hourly] table, FAILED, city_id:%s",
                            cityId);
                }

            }
        }
        // Reached even when some inserts or updates failed, since those failures are only logged.
        return cityId;
    }

    /**
     * Full reload: clears both caches and the two city pointers, then reads every city and, for
     * each one, its weather from the database. Weather is keyed by city id, so when a located and
     * a listed entry share an id their weather is loaded twice and the map keeps the later result.
     */
    private void refreshCache() {
        mWeatherInfoMap.clear();
        mWeatherCityList.clear();
        mCurrentCity = null;
        mLocatedCity = null;
        List<WeatherCity> weatherCities = getAllCityFromDB();
        if (weatherCities != null && weatherCities.size() > 0) {
            String cityId;
            for (WeatherCity weatherCity : weatherCities) {
                if (weatherCity.isCurrent()) {
                    mCurrentCity = weatherCity;
                }
                if (weatherCity.isLocated()) {
                    mLocatedCity = weatherCity;
                }
                mWeatherCityList.add(weatherCity);

                cityId = weatherCity.getCityId();
                WeatherInfo weatherInfo = getWeatherByCityIdFromDB(cityId);
                if (weatherInfo != null) {
                    // The weather tables hold no name or time zone; both come from the city row,
                    // so the cached WeatherInfo shows the name stored for the city.
                    weatherInfo.getLocation().cityName = weatherCity.getCityName();
                    weatherInfo.getLocation().timeZone = weatherCity.getTimeZone();
                    mWeatherInfoMap.put(cityId, weatherInfo);
                }
            }
        }
    }

    /**
     * Sets the current flag on the entry with this _id and clears it on every other entry. Only
     * the cached objects change.
     */
    private void refreshCurrentCache(int id) {
        Logger.i(TAG, "refreshCurrentCache");
        for (WeatherCity weatherCity : mWeatherCityList) {
            if (weatherCity.getId() == id) {
                weatherCity.setCurrent(true);
                mCurrentCity = weatherCity;
            } else {
                weatherCity.setCurrent(false);
            }
        }
    }

    /**
     * Reloads the city list and the current and located pointers from the database but leaves the
     * weather map alone. Weather entries of deleted cities therefore stay until they are removed
     * separately, as deleteCity does.
     */
    public void refreshCityCache() {
        Logger.i(TAG, "refresh city cache");
        mWeatherCityList.clear();
        mCurrentCity = null;
        mLocatedCity = null;
        List<WeatherCity> weatherCities = getAllCityFromDB();
        if (weatherCities != null && weatherCities.size() > 0) {
            for (WeatherCity weatherCity : weatherCities) {
                // When several rows carry a flag, the last one in query order wins for that
                // pointer.
                if (weatherCity.isLocated()) {
                    mLocatedCity = weatherCity;
                }
                if (weatherCity.isCurrent()) {
                    mCurrentCity = weatherCity;
                }
                mWeatherCityList.add(weatherCity);
                Logger.i(TAG, "_id:%d, cityId:%s, cityName:%s", weatherCity.getId(),
                        weatherCity.getCityId(), weatherCity.getCityName());
            }
            // These summary logs are written only when at least one city was read.
            Logger.i(TAG, "locatedCity:%s", mLocatedCity == null ? "null" :
                    String.format(Locale.ENGLISH,
                            "[cityId:%s, cityName:%s]", mLocatedCity.getCityId(),
                            mLocatedCity.getCityName()));
            Logger.i(TAG, "currentCity:%s", mCurrentCity == null ? "null" :
                    String.format(Locale.ENGLISH,
                            "[cityId:%s, cityName:%s]", mCurrentCity.getCityId(),
                            mCurrentCity.getCityName()));
        }
    }

    /**
     * Reloads one city's weather entry from the database. The old entry is removed first, so if
     * the weather or the city cannot be found, the map holds nothing for this id rather than old
     * data.
     */
    private synchronized void addWeatherMap(String cityId) {
        Logger.i(TAG, "addWeatherMap");
        mWeatherInfoMap.remove(cityId);
        WeatherInfo weatherInfo = getWeatherByCityIdFromDB(cityId);
        WeatherCity weatherCity = getWeatherCity(cityId);
        // getWeatherCity skips the located entry, so a city present only as the located city is
        // matched here instead.
        if (weatherCity == null && mLocatedCity != null && mLocatedCity.getCityId().equals(cityId)) {
            weatherCity = mLocatedCity;
        }
        if (weatherInfo != null && weatherCity != null) {
            weatherInfo.getLocation().cityName = weatherCity.getCityName();
            weatherInfo.getLocation().timeZone = weatherCity.getTimeZone();
            mWeatherInfoMap.put(cityId, weatherInfo);
        }
    }

    /**
     * Reads every city from the city view as WeatherCity objects. Returns an empty list, never
     * null, when there are no rows or the query returns no cursor.
     */
    private List<WeatherCity> getAllCityFromDB() {
        List<WeatherCity> result = new ArrayList<>();
        ContentResolver resolver = mContext.getContentResolver();
        StringBuilder orderBy = new StringBuilder();
        // Builds "located_city DESC, sort_id ASC ", so a row with a nonzero located value comes
        // first and the rest follow by sort_id. For example, sort_ids 5, 2, 9 with no located row
        // come back as 2, 5, 9.
        orderBy.append("located_city").append(" DESC, ");
        orderBy.append("sort_id").append(" ASC ");
        // located city first, then order by sort id asc
        Cursor cursor = resolver.query(DBField.CityView.CONTENT_URI,
                DBColumn.CityViewBaseColumns.BASE_COLUMNS, null, null, orderBy.toString());
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    WeatherCity weatherCity = new WeatherCity();
                    int id;
                    int sortId;
                    String cityId;
                    String cityName;
                    String timeZone;
                    int isCurrent;
                    int isLocated;

                    // Positions as read here: 0 _id, 1 city id, 2 sort_id, 3 name, 4 time zone, 5
                    // current flag, 6 located flag. These reads must stay in step with
                    // CityViewBaseColumns.
                    id = cursor.getInt(0);
                    sortId = cursor.getInt(2);
                    cityId = cursor.getString(1);
                    cityName = cursor.getString(3);
                    timeZone = cursor.getString(4);
                    isCurrent = cursor.getInt(5);
                    isLocated = cursor.getInt(6);

                    weatherCity.setId(id);
                    weatherCity.setSortId(sortId);
                    weatherCity.setCityId(cityId);
                    weatherCity.setCityName(cityName);
                    weatherCity.setTimeZone(timeZone);
                    // Any positive flag value counts as set; 0 or a negative value counts as
                    // unset.
                    weatherCity.setCurrent(isCurrent > 0 ? true : false);
                    weatherCity.setLocated(isLocated > 0 ? true : false);
                    result.add(weatherCity);
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Rebuilds a WeatherInfo from the weather, forecast, summary and hourly tables for one city
     * id. Returns null when cityId is null or no weather row exists, so forecast, summary or
     * hourly rows alone never produce a result. Name and time zone are not stored in these tables;
     * callers copy them from the city.
     */
    private WeatherInfo getWeatherByCityIdFromDB(String cityId) {
        WeatherInfo weatherInfo = null;
        if (cityId == null) {
            return weatherInfo;
        }
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor;
        // query weather
        cursor = resolver.query(DBField.WeatherNew.CONTENT_URI,
                DBColumn.WeatherBaseColumns.BASE_COLUMNS, "city_id=?",
                new String[]{cityId}, null);
        // A missing weather row ends the lookup early; the rest of the method relies on
        // weatherInfo being non-null.
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
                return weatherInfo;
            }
        } else {
            return weatherInfo;
        }
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                weatherInfo = new WeatherInfo();

                String city_Id = cursor.getString(1);
                String updateMillis = cursor.getString(2);
                String forecastDate = cursor.getString(3);
                String condition = cursor.getString(4);
                // Temperature and wind direction are read as ints and turned back into strings for
                // their setters, while the other columns are read as strings.
                int temperature = cursor.getInt(5);
                String windSpeed = cursor.getString(7);
                int windDirection = cursor.getInt(8);
                String sunrise = cursor.getString(10);
                String sunset = cursor.getString(11);
                String humidity = cursor.getString(6);
                String pressure = cursor.getString(9);
                String visibility = cursor.getString(12);
                String pcpn = cursor.getString(13);
                String fl = cursor.getString(14);
                String acc_code = cursor.getString(15);
                String phrase = cursor.getString(16);
                String logo = cursor.getString(17);
                String logo_text = cursor.getString(18);
                String logo_image = cursor.getString(19);
                String alert_text = cursor.getString(20);
                String condition_link = cursor.getString(21);
                String hourly_link = cursor.getString(22);
                String suggestion_link = cursor.getString(23);

                String realfeel_value = cursor.getString(24);
                String uvindex = cursor.getString(25);
                String uvindex_text = cursor.getString(26);
                String pressurelocalized_text = cursor.getString(27);
                String pressure_code = cursor.getString(28);
                String dewpoint_value = cursor.getString(29);
                String windgust_value = cursor.getString(30);
                String windgust_unit = cursor.getString(31);
                String cloud_cover = cursor.getString(32);
                String ceiling_value = cursor.getString(33);
                String ceiling_unit = cursor.getString(34);
                String past24_value = cursor.getString(35);
                String headline_text = cursor.getString(36);

                // When a row has a condition but no acc_code, acc_code is derived from the numeric
                // condition with WeatherInfo.typeSwitch. A condition that does not parse leaves
                // conInt at 0, so typeSwitch(0) is used.
                if (TextUtils.isEmpty(acc_code) && !TextUtils.isEmpty(condition)) {
                    int conInt = 0;
                    try {
                        conInt = Integer.parseInt(condition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    acc_code = WeatherInfo.typeSwitch(conInt);
                }

                weatherInfo.getCondition().setAccType(acc_code);
                weatherInfo.getCondition().setPhrase(phrase);
                weatherInfo.getCondition().setLogo(logo);
                weatherInfo.getCondition().setLogoText(logo_text);
                weatherInfo.getCondition().setLogoImage(logo_image);
                weatherInfo.getCondition().setAlertText(alert_text);
                weatherInfo.getLink().setCondition(condition_link);
                weatherInfo.getLink().setHourly(hourly_link);
                weatherInfo.getLink().setSuggestion(suggestion_link);
                weatherInfo.getCondition().setRealfeel_value(realfeel_value);
                weatherInfo.getCondition().setUvindex(uvindex);
                weatherInfo.getCondition().setUvindex_text(uvindex_text);
                weatherInfo.getCondition().setPressurelocalized_text(pressurelocalized_text);
                weatherInfo.getCondition().setPressure_code(pressure_code);
                weatherInfo.getCondition().setDewpoint_value(dewpoint_value);
                weatherInfo.getCondition().setWindgust_value(windgust_value);
                weatherInfo.getCondition().setWindgust_unit(windgust_unit);
                weatherInfo.getCondition().setCloud_cover(cloud_cover);
                weatherInfo.getCondition().setCeiling_value(ceiling_value);
                weatherInfo.getCondition().setCeiling_unit(ceiling_unit);
                weatherInfo.getCondition().setPast24_value(past24_value);
                weatherInfo.getCondition().setHeadline_text(headline_text);

                weatherInfo.setCityID(city_Id);
                weatherInfo.getCondition().setUpdateDateLocal(updateMillis);
                weatherInfo.getCondition().setUpdateDateService(forecastDate);
                weatherInfo.getCondition().setType(condition);
                weatherInfo.getCondition().setTemp(String.valueOf(temperature));
                weatherInfo.getAtmosphere().setWindSpeed(windSpeed);
                weatherInfo.getAtmosphere().setWindDirection(String.valueOf(windDirection));
                weatherInfo.getAstronomy().setSunrise(sunrise);
                weatherInfo.getAstronomy().setSunset(sunset);
                weatherInfo.getAtmosphere().setHumidity(humidity);
                weatherInfo.getAtmosphere().setPressure(pressure);
                weatherInfo.getAtmosphere().setVisibility(visibility);
                weatherInfo.getAtmosphere().setPcpn(pcpn);
                weatherInfo.getAtmosphere().setFl(fl);
            }
            cursor.close();
        } else {
            return weatherInfo;
        }

        // query forecast
        cursor = resolver.query(DBField.Forecast.CONTENT_URI,
                DBColumn.ForecastBaseColumns.BASE_COLUMNS, "city_id=?",
                new String[]{cityId}, "date ASC ");
        // Forecasts come back by ascending date and replace whatever the new WeatherInfo's list
        // held.
        if (cursor != null) {
            weatherInfo.getForecastList().clear();
            while (cursor.moveToNext()) {
                WeatherInfo.WeatherForecast weatherForecast = new WeatherInfo.WeatherForecast();

                weatherForecast.date = cursor.getLong(6);
                weatherForecast.tempLow = cursor.getString(1);
                weatherForecast.tempHigh = cursor.getString(2);
                weatherForecast.type = cursor.getString(3);

                weatherForecast.code_n = cursor.getString(7);
                weatherForecast.acc_code = cursor.getString(8);
                weatherForecast.code_phrase = cursor.getString(9);
                weatherForecast.short_phrase = cursor.getString(10);
                weatherForecast.long_phrase = cursor.getString(11);
                weatherForecast.link = cursor.getString(12);
                weatherForecast.sun_rise = cursor.getString(13);
                weatherForecast.sun_set = cursor.getString(14);
                weatherForecast.realfeel_minvalue = cursor.getString(15);
                weatherForecast.realfeel_maxvalue = cursor.getString(16);

                // Day and night parts are always created on read, so day_forecast and
                // night_forecast are never null after loading, unlike on write.
                weatherForecast.day_forecast = new WeatherInfo.DayForecast();
                weatherForecast.day_forecast.rain_probability = cursor.getString(17);
                weatherForecast.day_forecast.snow_probability = cursor.getString(18);
                weatherForecast.day_forecast.windspeed_value = cursor.getString(19);
                weatherForecast.day_forecast.winddirection_degrees = cursor.getString(20);
                weatherForecast.day_forecast.winddirection_localized = cursor.getString(21);
                weatherForecast.day_forecast.windgustspeed_value = cursor.getString(22);
                weatherForecast.day_forecast.windgustdirection_degrees = cursor.getString(23);
                weatherForecast.day_forecast.windgustdirection_localized = cursor.getString(24);
                weatherForecast.day_forecast.rain_value = cursor.getString(25);
                weatherForecast.day_forecast.snow_value = cursor.getString(26);
                weatherForecast.day_forecast.hoursof_rain = cursor.getString(27);
                weatherForecast.day_forecast.hoursof_snow = cursor.getString(28);
                weatherForecast.day_forecast.cloud_cover = cursor.getString(29);

                weatherForecast.night_forecast = new WeatherInfo.NightForecast();
                weatherForecast.night_forecast.rain_probability = cursor.getString(30);
                weatherForecast.night_forecast.snow_probability = cursor.getString(31);
                weatherForecast.night_forecast.windspeed_value = cursor.getString(32);
                weatherForecast.night_forecast.winddirection_degrees = cursor.getString(33);
                weatherForecast.night_forecast.winddirection_localized = cursor.getString(34);
                weatherForecast.night_forecast.windgustspeed_value = cursor.getString(35);
                weatherForecast.night_forecast.windgustdirection_degrees = cursor.getString(36);
                weatherForecast.night_forecast.windgustdirection_localized = cursor.getString(37);
                weatherForecast.night_forecast.rain_value = cursor.getString(38);

                weatherForecast.night_forecast.snow_value = cursor.getString(39);

                weatherForecast.night_forecast.hoursof_rain = cursor.getString(40);
                weatherForecast.night_forecast.hoursof_snow = cursor.getString(41);
                weatherForecast.night_forecast.cloud_cover = cursor.getString(42);
                weatherForecast.night_forecast.code_phrase = cursor.getString(43);
                weatherForecast.night_forecast.short_phrase = cursor.getString(44);
                weatherForecast.night_forecast.long_phrase = cursor.getString(45);

                // Same fallback as for the current condition: an empty acc_code is derived from
                // the numeric type.
                if (TextUtils.isEmpty(weatherForecast.acc_code) && !TextUtils.isEmpty(weatherForecast.type)) {
                    int typeInt = 0;
                    try {
                        typeInt = Integer.parseInt(weatherForecast.type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    weatherForecast.acc_code = WeatherInfo.typeSwitch(typeInt);
                }

                weatherInfo.addForecast(weatherForecast);
            }
            cursor.close();
        }

        // query summary
        cursor = resolver.query(DBField.WeatherSummary.CONTENT_URI,
                DBColumn.SummaryBaseColumns.BASE_COLUMNS, "city_id=?",
                new String[]{cityId}, null);
        if (cursor != null) {
            // Summary fields are filled only when a summary row exists; otherwise the values
            // WeatherInfo starts with remain.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                WeatherInfo.WeatherAqi weatherAqi = weatherInfo.getWeatherAqi();
                weatherAqi.exist = cursor.getInt(2);
                weatherAqi.pm25 = cursor.getString(4);
                weatherAqi.pm10 = cursor.getString(5);
                weatherAqi.so2 = cursor.getString(6);
                weatherAqi.no2 = cursor.getString(7);
                weatherAqi.co = cursor.getString(8);
                weatherAqi.o3 = cursor.getString(9);
                weatherAqi.qlty = cursor.getString(10);
                WeatherInfo.WeatherSuggestion suggestion = weatherInfo.getWeatherSuggestion();
                suggestion.exist = cursor.getInt(3);
                suggestion.comf_brf = cursor.getString(11);
                suggestion.comf_txt = cursor.getString(12);
                suggestion.drsg_brf = cursor.getString(13);
                suggestion.drsg_txt = cursor.getString(14);
                suggestion.uv_brf = cursor.getString(15);
                suggestion.uv_txt = cursor.getString(16);
                suggestion.cw_brf = cursor.getString(17);
                suggestion.cw_txt = cursor.getString(18);
                suggestion.trav_brf = cursor.getString(19);
                suggestion.trav_txt = cursor.getString(20);
                suggestion.flu_brf = cursor.getString(21);
                suggestion.flu_txt = cursor.getString(22);
                suggestion.sport_brf = cursor.getString(23);
                suggestion.sport_txt = cursor.getString(24);
            }
            cursor.close();
        }

        // hourly
        cursor = resolver.query(DBField.WeatherHourly.CONTENT_URI,
                DBColumn.HourlyBaseColumns.BASE_COLUMNS, "city_id=?", new String[]{cityId},
                "date ASC ");
        if (cursor != null) {
            // Hourly rows are read by ascending date and replace the list's contents. The acc_code
            // fallback below uses the numeric code, as for forecasts.
            weatherInfo.getHourlyList().clear();
            while (cursor.moveToNext()) {
                WeatherInfo.WeatherHourly hourly = new WeatherInfo.WeatherHourly();

                hourly.date = cursor.getLong(2);
                hourly.tmp = cursor.getString(3);
                hourly.pop = cursor.getString(4);
                hourly.hum = cursor.getString(5);
                hourly.pres = cursor.getString(6);
                hourly.wind_spd = cursor.getString(7);
                hourly.wind_sc = cursor.getString(8);
                hourly.wind_deg = cursor.getString(9);
                hourly.wind_dir = cursor.getString(10);
                hourly.code = cursor.getString(11);
                hourly.acc_code = cursor.getString(12);
                hourly.phrase = cursor.getString(13);
                hourly.realfeel_value = cursor.getString(14);
                hourly.visibility_value = cursor.getString(15);
                hourly.uvindex = cursor.getString(16);
                hourly.uvindex_text = cursor.getString(17);
                hourly.rain_probability = cursor.getString(18);
                hourly.snow_probability = cursor.getString(19);
                hourly.rain_value = cursor.getString(20);
                hourly.snow_value = cursor.getString(21);
                hourly.dewpoint_value = cursor.getString(22);
                hourly.windgustspeed_value = cursor.getString(23);
                hourly.windgustdirection_degrees = cursor.getString(24);
                hourly.windgustdirection_localized = cursor.getString(25);
                hourly.ceiling_value = cursor.getString(26);
                hourly.cloud_cover = cursor.getString(27);

                if (TextUtils.isEmpty(hourly.acc_code) && !TextUtils.isEmpty(hourly.code)) {
                    int codeInt = 0;
                    try {
                        codeInt = Integer.parseInt(hourly.code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hourly.acc_code = WeatherInfo.typeSwitch(codeInt);
                }

                weatherInfo.addWeatherHourly(hourly);
            }
            cursor.close();
        }

        return weatherInfo;
    }

    /**
     * Returns the city ids, from column 1, of all city rows whose timeZone is null or empty.
     * Returns null, not an empty list, when no row matches or the query gives no cursor, so
     * callers must check for null.
     */
    public List<String> getCityIdsWithoutTimeZone() {
        ContentResolver resolver = mContext.getContentResolver();
        List<String> cityIdLists = null;
        // cities without a time zone
        Cursor cursor = resolver.query(DBField.City.CONTENT_URI, DBColumn.CityBaseColumns.BASE_COLUMNS,
                "timeZone IS NULL OR timeZone = ''", null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cityIdLists = new ArrayList<>();
                while (cursor.moveToNext()) {
                    cityIdLists.add(cursor.getString(1));
                }
            }
            cursor.close();
        }
        return cityIdLists;
    }

    /**
     * Writes the time zone to every city row with this city id, then updates the matching cached
     * entries, including both a located and a listed entry when they share the id. Cached
     * WeatherInfo objects keep their old timeZone until addWeatherMap or refreshCache copies it
     * again.
     */
    public void updateCityTimeZone(String city_id, String timeZone) {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("timeZone", timeZone);
        resolver.update(DBField.City.CONTENT_URI, values, "city_id=?",
                new String[]{city_id});

        if (mWeatherCityList != null && mWeatherCityList.size() > 0) {
            for (WeatherCity weatherCity : mWeatherCityList) {
                if (weatherCity.getCityId().equals(city_id)) {
                    weatherCity.setTimeZone(timeZone);
                }
            }
        }
    }

    /**
     * Returns the stored update time for the hot city list of this country and language, read as a
     * long from column 3, or 0 when no row exists.
     */
    public long getHotCityUpdateTime(String countryCode, String language) {
        long result = 0;
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(DBField.HotCityUpdate.CONTENT_URI,
                DBColumn.HotCityUpdateBaseColumns.BASE_COLUMNS, "country=? AND language=?",
                new String[]{countryCode, language}, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getLong(3);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the hot cities for this country and language. The list is empty when none are
     * stored.
     */
    public List<WeatherCity> getHotCity(String countryCode, String language) {
        List<WeatherCity> lists = new ArrayList<>();
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(DBField.HotCity.CONTENT_URI, DBColumn.HotCityBaseColumns
                        .BASE_COLUMNS, "country=? AND language=?",
                new String[]{countryCode, language}, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Only columns 1 and 2 are read, so _id, sort_id and both flags stay at the
                // WeatherCity defaults.
                while (cursor.moveToNext()) {
                    WeatherCity weatherCity = new WeatherCity();
                    String cityId;
                    String cityName;
                    cityId = cursor.getString(1);
                    cityName = cursor.getString(2);
                    weatherCity.setCityId(cityId);
                    weatherCity.setCityName(cityName);
                    lists.add(weatherCity);
                }
            }
            cursor.close();
        }
        return lists;
    }

    /**
     * Swaps the sort_id values of two city rows given as _id strings. For example, with from at
     * sort_id 3 and to at 7, from gets 7 and to gets 3, so the two cities trade places in the
     * list. Returns false if either sort_id could not be read or either update changed no row. The
     * city cache is reloaded only when everything succeeded.
     */
    public boolean updateCityOrder(String fromId, String toId) {
        boolean ret = true;
        ContentResolver resolver = mContext.getContentResolver();
        String fromSortId = "";
        String toSortId = "";
        Cursor cityCursor = resolver.query(DBField.City.CONTENT_URI, null, "_id=?",
                new String[]{fromId}, null);
        if (cityCursor != null) {
            if (cityCursor.moveToFirst()) {
                // Columns are found by name because the query passes a null projection and gets
                // every column.
                fromSortId = cityCursor.getString(cityCursor.getColumnIndex("sort_id"));
            }
            if (TextUtils.isEmpty(fromSortId)) {
                ret = false;
            }
            cityCursor.close();
        }
        cityCursor = resolver.query(DBField.City.CONTENT_URI, null, "_id=?",
                new String[]{toId}, null);
        if (cityCursor != null) {
            if (cityCursor.moveToFirst()) {
                toSortId = cityCursor.getString(cityCursor.getColumnIndex("sort_id"));
            }
            if (TextUtils.isEmpty(toSortId)) {
                ret = false;
            }
            cityCursor.close();
        }
        // Both updates are issued in every case; ret only decides the cache refresh and the return
        // value.
        ContentValues fromCityOrder = new ContentValues();
        fromCityOrder.put("sort_id", toSortId);
        int fromCount = resolver.update(DBField.City.CONTENT_URI, fromCityOrder,
                "_id=?", new String[]{fromId});
        if (fromCount == 0) {
            ret = false;
        }
        ContentValues toCityOrder = new ContentValues();
        toCityOrder.put("sort_id", fromSortId);
        int toCount = resolver.update(DBField.City.CONTENT_URI, toCityOrder,
                "_id=?", new String[]{toId});
        if (toCount == 0) {
            ret = false;
        }
        if (ret) {
            refreshCityCache();
        }
        return ret;
    }

    /**
     * Returns at once when CommonUtils.isDefaultCityAdded reports true. Otherwise the id comes
     * from the config key default_city_id, with CITY_ISLAMABAD_ID as the fallback only when
     * Build.BRAND equals PRODUCT_BRAND. An id that is still empty stops here; one not yet in the
     * cached list is passed to startDefaultCity.
     */
    public void loadDefaultCity() {
        if (CommonUtils.isDefaultCityAdded(mContext)) {
            return;
        }
        boolean isDefaultCityExist;
        String defaultCityId = CommonUtils.readConfigValue(mContext, null, "default_city_id");
        Logger.d(TAG, "defaultCityId = " + defaultCityId);
        Logger.d(TAG, "Build.BRAND = " + Build.BRAND);
        // The brand fallback applies only when no id was configured; a configured id is never
        // replaced.
        if ((defaultCityId == null || defaultCityId.isEmpty()) && PRODUCT_BRAND.equals(Build.BRAND)) {
            defaultCityId = CITY_ISLAMABAD_ID;
        }
        if (defaultCityId == null || defaultCityId.isEmpty()) {
            return;
        }
        // Compares against every cached entry, including the located one, so a default city that
        // is already the located city is not requested again.
        isDefaultCityExist = isDefaultCityExist(defaultCityId);
        if (!isDefaultCityExist) {
            startDefaultCity(defaultCityId);
        }
    }

    /**
     * Compares the id (a woeid) with each listed city's city id.
     */
    private boolean isDefaultCityExist(String id) {
        // A null or empty list counts as the city not being present.
        boolean isDefaultCityExist = false;
        if (mWeatherCityList != null && mWeatherCityList.size() > 0) {
            for (WeatherCity weatherCity : mWeatherCityList) {
                if (id.equals(weatherCity.getCityId())) {
                    isDefaultCityExist = true;
                    break;
                }
            }
        }
        return isDefaultCityExist;
    }

    /**
     * The city is not written here; this only starts AutoUpdateService with the DEFAULT_CITY
     * action and the id as the default_id extra.
     */
    private void startDefaultCity(String id) {
        Intent intent = new Intent(mContext, AutoUpdateService.class);
        intent.setAction("com.bravimex.weather3.DEFAULT_CITY");
        intent.putExtra("default_id", id);
        mContext.startService(intent);
    }

    /**
     * Picks today's and tomorrow's forecasts from info's list by comparing date strings, using the
     * city's time zone for the current date. Returns two entries and adds an empty WeatherForecast
     * for a day that is not found; for null info, both entries are empty. If info has a null or
     * empty forecast list, the result is an empty list.
     */
    public ArrayList<WeatherInfo.WeatherForecast> getTwoDaysData(WeatherInfo info) {
        ArrayList<WeatherInfo.WeatherForecast> twoDaysWeatherForecastList
                = new ArrayList<>();

        if (info != null) {

            long curTimeMillis = System.currentTimeMillis();
            // Date strings for now and for one day later, formatted by DateUtils for the city's
            // time zone; MILLIS_IN_DAY is added to the current time for tomorrow.
            String cur_date = DateUtils.localDateToTargetDate(info.getLocation().timeZone, curTimeMillis);
            // one day later
            String tomorrow_date = DateUtils.localDateToTargetDate(info.getLocation().timeZone, curTimeMillis + CommonUtils.MILLIS_IN_DAY);


            ArrayList<WeatherInfo.WeatherForecast> weatherForecastList = info.getForecastList();
            if (weatherForecastList != null && weatherForecastList.size() > 0) {
                int today_index = -1;
                int tomorrow_index = -1;
                // Scans in list order: every match for today overwrites today_index, and the first
                // match for tomorrow ends the loop. For example, with dates today, today,
                // tomorrow, today_index ends at 1 and tomorrow_index at 2.
                for (int i = 0; i < weatherForecastList.size(); i++) {
                    WeatherInfo.WeatherForecast weatherForecast = weatherForecastList.get(i);
                    long timestamps = weatherForecast.date;

                    // Each forecast's date in millis becomes a date string so it can be compared
                    // with cur_date and tomorrow_date through equals.
                    String forecast_date = DateUtils.getDateByTimeMillis(timestamps);

                    if (cur_date.equals(forecast_date)) {
                        today_index = i;
                    } else if (tomorrow_date.equals(forecast_date)) {
                        tomorrow_index = i;
                        break;
                    }
                }

                // When the list had entries, index 0 of the result is always today and index 1 is
                // tomorrow, so callers can index the result by day.
                if (today_index != -1) {
                    twoDaysWeatherForecastList.add(weatherForecastList.get(today_index));
                } else {
                    twoDaysWeatherForecastList.add(new WeatherInfo.WeatherForecast());
                }

                if (tomorrow_index != -1) {
                    twoDaysWeatherForecastList.add(weatherForecastList.get(tomorrow_index));
                } else {
                    twoDaysWeatherForecastList.add(new WeatherInfo.WeatherForecast());
                }
            }
        } else {
            twoDaysWeatherForecastList.add(new WeatherInfo.WeatherForecast());
            twoDaysWeatherForecastList.add(new WeatherInfo.WeatherForecast());
        }

        return twoDaysWeatherForecastList;
    }

}
