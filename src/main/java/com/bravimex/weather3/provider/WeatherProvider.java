/*
 * Exposes the app's SQLite tables through a content provider. A static UriMatcher turns each path
 * under AUTHORITY into a code, and query, insert, update and delete switch on that code to pick a
 * DBHelper table. Most tables have a collection path and a path ending in a numeric row id, which
 * limits the work to that _id. After a write that changed something, observers of the request URI
 * are notified, and writes that touch the current city's weather or the city flags also notify
 * CURRENT_WEATHER_URL. Paths a method has no case for give a null or zero result.
 */
package com.bravimex.weather3.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.core.data.WeatherCity;

public class WeatherProvider extends ContentProvider {
    private static final String TAG = "ForecastProvider";
    /**
     * URIs whose authority differs from this string match none of the patterns below.
     */
    static final String AUTHORITY = "com.bravimex.weather3.provider";
    private DBHelper mDBHelper;
    private static final UriMatcher sUriMatcher;

    /**
     * The match codes only need to be distinct; they are used solely in the switches of this
     * class.
     */
    private static final int CITY = 1001;
    private static final int CITY_ID = 1002;

    private static final int CITY_FLAGS = 1007;

    private static final int WEATHER = 1003;
    private static final int WEATHER_ID = 1004;

    private static final int FORECAST = 1005;
    private static final int FORECAST_ID = 1006;

    private static final int SUMMARY = 1008;
    private static final int SUMMARY_ID = 1009;

    private static final int HOURLY = 1010;
    private static final int HOURLY_ID = 1011;

    private static final int CITY_VIEW = 1012;
    private static final int CITY_VIEW_ID = 1013;

    private static final int WEATHER_NEW = 1014;
    private static final int WEATHER_NEW_ID = 1015;

    private static final int HOT_CITY = 1016;
    private static final int HOT_CITY_ID = 1017;

    private static final int HOT_CITY_UPDATE = 1018;
    private static final int HOT_CITY_UPDATE_ID = 1019;

    /**
     * Only query handles this path, so inserts, updates and deletes on it return null or 0.
     * Writers notify it so observers of the current weather can refresh.
     */
    private static final int CURRENT_WEATHER_VIEW = 1020;
    public static final Uri CURRENT_WEATHER_URL = Uri.parse("content://"
            + AUTHORITY + "/current_weather");

    static {
        // NO_MATCH makes unregistered paths return -1, which falls into each switch's default
        // case.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "city", CITY);
        sUriMatcher.addURI(AUTHORITY, "city/#", CITY_ID);
        sUriMatcher.addURI(AUTHORITY, "weather", WEATHER);
        sUriMatcher.addURI(AUTHORITY, "weather/#", WEATHER_ID);
        sUriMatcher.addURI(AUTHORITY, "forecast", FORECAST);
        sUriMatcher.addURI(AUTHORITY, "forecast/#", FORECAST_ID);
        sUriMatcher.addURI(AUTHORITY, "city_flags", CITY_FLAGS);
        sUriMatcher.addURI(AUTHORITY, "summary", SUMMARY);
        sUriMatcher.addURI(AUTHORITY, "summary/#", SUMMARY_ID);
        sUriMatcher.addURI(AUTHORITY, "hourly", HOURLY);
        sUriMatcher.addURI(AUTHORITY, "hourly/#", HOURLY_ID);
        sUriMatcher.addURI(AUTHORITY, "city_view", CITY_VIEW);
        sUriMatcher.addURI(AUTHORITY, "city_view/#", CITY_VIEW_ID);
        sUriMatcher.addURI(AUTHORITY, "weather_new", WEATHER_NEW);
        sUriMatcher.addURI(AUTHORITY, "weather_new/#", WEATHER_NEW_ID);
        sUriMatcher.addURI(AUTHORITY, "hot_city", HOT_CITY);
        sUriMatcher.addURI(AUTHORITY, "hot_city/#", HOT_CITY_ID);
        sUriMatcher.addURI(AUTHORITY, "hot_city_update", HOT_CITY_UPDATE);
        sUriMatcher.addURI(AUTHORITY, "hot_city_update/#", HOT_CITY_UPDATE_ID);
        sUriMatcher.addURI(AUTHORITY, "current_weather", CURRENT_WEATHER_VIEW);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; each provider call then asks it for a readable or writable
        // database.
        mDBHelper = new DBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // A readable handle is enough because query only reads; the cursor returned is the
        // caller's to close.
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = null;
        // The switch below fills in the builder; its tables stay unset when no case matches.
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
            case CITY:
                qBuilder.setTables(DBHelper.TABLE_CITY);
                break;
            case CITY_ID:
                qBuilder.setTables(DBHelper.TABLE_CITY);
                // For city/12 the segments are city and 12, so get(1) is the id, which the matcher
                // already required to be digits. appendWhere text is ANDed with the caller's
                // selection.
                String cityId = uri.getPathSegments().get(1);
                qBuilder.appendWhere("_id=" + cityId);
                break;
            case WEATHER:
                qBuilder.setTables(DBHelper.TABLE_WEATHER);
                break;
            case WEATHER_ID:
                qBuilder.setTables(DBHelper.TABLE_WEATHER);
                String weatherId = uri.getPathSegments().get(1);
                qBuilder.appendWhere("_id=" + weatherId);
                break;
            case FORECAST:
                qBuilder.setTables(DBHelper.TABLE_FORECAST);
                break;
            case FORECAST_ID:
                qBuilder.setTables(DBHelper.TABLE_FORECAST);
                String forecast_ID = uri.getPathSegments().get(1);
                qBuilder.appendWhere("_id=" + forecast_ID);
                break;
            case CITY_FLAGS:
                qBuilder.setTables(DBHelper.TABLE_CITY_FLAGS);
                break;
            case SUMMARY:
                qBuilder.setTables(DBHelper.TABLE_SUMMARY);
                break;
            case SUMMARY_ID:
                qBuilder.setTables(DBHelper.TABLE_SUMMARY);
                String summary_id = uri.getPathSegments().get(1);
                qBuilder.appendWhere("_id=" + summary_id);
                break;
            case HOURLY:
                qBuilder.setTables(DBHelper.TABLE_HOURLY);
                break;
            case HOURLY_ID:
                qBuilder.setTables(DBHelper.TABLE_HOURLY);
                String hourly_id = uri.getPathSegments().get(1);
                qBuilder.appendWhere("_id=" + hourly_id);
                break;
            case CITY_VIEW:
                qBuilder.setTables(DBHelper.TABLE_VIEW_CITY);
                break;
            case CITY_VIEW_ID:
                qBuilder.setTables(DBHelper.TABLE_VIEW_CITY);
                String cityViewId = uri.getPathSegments().get(1);
                qBuilder.appendWhere("_id=" + cityViewId);
                break;
            case WEATHER_NEW:
                qBuilder.setTables(DBHelper.TABLE_WEATHER_NEW);
                break;
            case WEATHER_NEW_ID:
                qBuilder.setTables(DBHelper.TABLE_WEATHER_NEW);
                String weatherIdNew = uri.getPathSegments().get(1);
                qBuilder.appendWhere("_id=" + weatherIdNew);
                break;
            case HOT_CITY:
                qBuilder.setTables(DBHelper.TABLE_HOT_CITY);
                break;
            case HOT_CITY_ID:
                qBuilder.setTables(DBHelper.TABLE_HOT_CITY);
                String cityViewIdHot = uri.getPathSegments().get(1);
                qBuilder.appendWhere("_id=" + cityViewIdHot);
                break;
            case HOT_CITY_UPDATE:
                qBuilder.setTables(DBHelper.TABLE_HOT_CITY_UPDATE);
                break;
            case HOT_CITY_UPDATE_ID:
                qBuilder.setTables(DBHelper.TABLE_HOT_CITY_UPDATE);
                String cityViewIdHotUpdate = uri.getPathSegments().get(1);
                qBuilder.appendWhere("_id=" + cityViewIdHotUpdate);
                break;
            // No _id variant is registered for this path.
            case CURRENT_WEATHER_VIEW:
                qBuilder.setTables(DBHelper.TABLE_CURRENT_VIEW);
                break;
            // Leaves the builder without tables, so the check below skips the query and a null
            // cursor is returned.
            default:
                break;
        }
        if (!TextUtils.isEmpty(qBuilder.getTables())) {
            // Grouping and having are not exposed; projection, selection and sort order come
            // straight from the caller.
            cursor = qBuilder.query(db, projection, selection, selectionArgs,
                    null, null, sortOrder);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any path.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        Uri resultUri = null;
        // Stays -1 for unmatched paths, and SQLiteDatabase.insert also returns -1 on failure, so
        // resultUri stays null in both cases.
        long rowId = -1;
        boolean isCurrentCityModified = false;
        switch (sUriMatcher.match(uri)) {
            case CITY:
                rowId = db.insert(DBHelper.TABLE_CITY, null, values);
                if (rowId > 0) {
                    resultUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case FORECAST:
                rowId = db.insert(DBHelper.TABLE_FORECAST, null, values);
                if (rowId > 0) {
                    resultUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case CITY_FLAGS:
                // city_flags holds a single row: insert only when it is still empty
                Cursor c = db.query(DBHelper.TABLE_CITY_FLAGS, null, null, null,
                        null, null, null);
                // A null cursor skips the insert entirely, leaving the result null.
                if (c != null) {
                    if (c.getCount() == 0) {
                        rowId = db.insert(DBHelper.TABLE_CITY_FLAGS, null, values);
                        if (rowId > 0) {
                            resultUri = ContentUris.withAppendedId(uri, rowId);
                        }
                    }
                    c.close();
                    // Set whenever the lookup succeeds, but the notification below also needs
                    // resultUri, so an insert refused because a row exists notifies nobody and
                    // returns null.
                    isCurrentCityModified = true;
                }
                break;
            case SUMMARY:
                rowId = db.insert(DBHelper.TABLE_SUMMARY, null, values);
                if (rowId > 0) {
                    resultUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case HOURLY:
                rowId = db.insert(DBHelper.TABLE_HOURLY, null, values);
                if (rowId > 0) {
                    resultUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case WEATHER_NEW:
                rowId = db.insert(DBHelper.TABLE_WEATHER_NEW, null, values);
                if (rowId > 0) {
                    resultUri = ContentUris.withAppendedId(uri, rowId);
                    // Checked only after a successful insert; the row's city_id decides whether
                    // current-weather observers hear of it.
                    isCurrentCityModified = isCurrentWeather(values);
                }
                break;
            case HOT_CITY:
                rowId = db.insert(DBHelper.TABLE_HOT_CITY, null, values);
                if (rowId > 0) {
                    resultUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case HOT_CITY_UPDATE:
                rowId = db.insert(DBHelper.TABLE_HOT_CITY_UPDATE, null, values);
                if (rowId > 0) {
                    resultUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            default:
                break;
        }
        // Insert notifies only when a new row exists, and the current-weather notice depends on
        // that same condition.
        if (null != resultUri) {
            // Observers are told about the URI passed in, not the new row's URI.
            getContext().getContentResolver().notifyChange(uri, null);
            if (isCurrentCityModified) {
                getContext().getContentResolver().notifyChange(
                        CURRENT_WEATHER_URL, null);
            }
        }
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case CITY:
                // Collection paths pass the caller's selection through; a null selection deletes
                // every row of the table.
                count = db.delete(DBHelper.TABLE_CITY, selection, selectionArgs);
                break;
            case CITY_ID:
                String cityId = uri.getPathSegments().get(1);
                // Row-id paths bind the id as the ? argument, and the caller's selection is not
                // used.
                count = db.delete(DBHelper.TABLE_CITY, "_id=?", new String[]{cityId});
                break;
            case FORECAST:
                count = db.delete(DBHelper.TABLE_FORECAST, selection, selectionArgs);
                break;
            case FORECAST_ID:
                String forecastId = uri.getPathSegments().get(1);
                count = db.delete(DBHelper.TABLE_FORECAST, "_id=?", new String[]{forecastId});
                break;
            case SUMMARY:
                count = db.delete(DBHelper.TABLE_SUMMARY, selection, selectionArgs);
                break;
            case SUMMARY_ID:
                String id = uri.getPathSegments().get(1);
                count = db.delete(DBHelper.TABLE_SUMMARY, "_id=?", new String[]{id});
                break;
            case HOURLY:
                count = db.delete(DBHelper.TABLE_HOURLY, selection, selectionArgs);
                break;
            case HOURLY_ID:
                id = uri.getPathSegments().get(1);
                count = db.delete(DBHelper.TABLE_HOURLY, "_id=?", new String[]{id});
                break;
            case WEATHER_NEW:
                count = db.delete(DBHelper.TABLE_WEATHER_NEW, selection, selectionArgs);
                break;
            case WEATHER_NEW_ID:
                String weatherId = uri.getPathSegments().get(1);
                count = db.delete(DBHelper.TABLE_WEATHER_NEW, "_id=?", new String[]{weatherId});
                break;
            case HOT_CITY:
                count = db.delete(DBHelper.TABLE_HOT_CITY, selection, selectionArgs);
                break;
            case HOT_CITY_ID:
                id = uri.getPathSegments().get(1);
                count = db.delete(DBHelper.TABLE_HOT_CITY, "_id=?", new String[]{id});
                break;
            case HOT_CITY_UPDATE:
                count = db.delete(DBHelper.TABLE_HOT_CITY_UPDATE, selection, selectionArgs);
                break;
            case HOT_CITY_UPDATE_ID:
                id = uri.getPathSegments().get(1);
                count = db.delete(DBHelper.TABLE_HOT_CITY_UPDATE, "_id=?", new String[]{id});
                break;
            // Paths without a case here, including city_flags, weather and city_view, delete
            // nothing and return 0.
            default:
                break;
        }
        // When no rows were removed, no notification is sent.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int count = 0;
        boolean isCurrentCityModified = false;
        switch (sUriMatcher.match(uri)) {
            case CITY:
                count = db.update(DBHelper.TABLE_CITY, values, selection,
                        selectionArgs);
                break;
            case CITY_ID:
                // cityId is the digit segment from a path such as city/12, bound as the ?
                // argument.
                String cityId = uri.getPathSegments().get(1);
                count = db.update(DBHelper.TABLE_CITY, values, "_id=?",
                        new String[]{cityId});
                break;
            case FORECAST:
                count = db.update(DBHelper.TABLE_FORECAST, values, selection,
                        selectionArgs);
                break;
            case FORECAST_ID:
                String forecastId = uri.getPathSegments().get(1);
                count = db.update(DBHelper.TABLE_FORECAST, values, "_id=?",
                        new String[]{forecastId});
                break;
            case CITY_FLAGS:
                // The selection is not used: every row of the flags table is updated.
                count = db.update(DBHelper.TABLE_CITY_FLAGS, values, null, null);
                // Changing the flags counts as changing the current city, so current-weather
                // observers are told as well.
                isCurrentCityModified = true;
                break;
            case SUMMARY:
                count = db.update(DBHelper.TABLE_SUMMARY, values, selection, selectionArgs);
                break;
            case SUMMARY_ID:
                String id = uri.getPathSegments().get(1);
                count = db.update(DBHelper.TABLE_SUMMARY, values, "_id=?", new String[]{id});
                break;
            case HOURLY:
                count = db.update(DBHelper.TABLE_HOURLY, values, selection, selectionArgs);
                break;
            case HOURLY_ID:
                id = uri.getPathSegments().get(1);
                count = db.update(DBHelper.TABLE_HOURLY, values, "_id=?", new String[]{id});
                break;
            case WEATHER_NEW:
                count = db.update(DBHelper.TABLE_WEATHER_NEW, values, selection, selectionArgs);
                // Decided from the values alone: the notice goes out only if they carry a city_id
                // equal to the current city's.
                isCurrentCityModified = isCurrentWeather(values);
                break;
            case WEATHER_NEW_ID:
                String weatherId = uri.getPathSegments().get(1);
                count = db.update(DBHelper.TABLE_WEATHER_NEW, values, "_id=?", new String[]{weatherId});
                break;
            case HOT_CITY:
                count = db.update(DBHelper.TABLE_HOT_CITY, values, selection, selectionArgs);
                break;
            case HOT_CITY_ID:
                id = uri.getPathSegments().get(1);
                count = db.update(DBHelper.TABLE_HOT_CITY, values, "_id=?", new String[]{id});
                break;
            case HOT_CITY_UPDATE:
                count = db.update(DBHelper.TABLE_HOT_CITY_UPDATE, values, selection, selectionArgs);
                break;
            case HOT_CITY_UPDATE_ID:
                id = uri.getPathSegments().get(1);
                count = db.update(DBHelper.TABLE_HOT_CITY_UPDATE, values, "_id=?", new String[]{id});
                break;
            // Paths without a case here, including weather, city_view and current_weather, update
            // nothing and return 0.
            default:
                break;
        }
        // Both notifications need at least one changed row.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            if (isCurrentCityModified) {
                getContext().getContentResolver().notifyChange(
                        CURRENT_WEATHER_URL, null);
            }
        }
        return count;
    }

    private boolean isCurrentWeather(ContentValues values) {
        boolean result = false;
        // getAsString turns a value stored as a number into its text, so a string is compared
        // either way.
        String cityId = values.getAsString("city_id");
        if (cityId != null) {
            // With no current city, or no city_id in the values, the result stays false.
            WeatherCity city = WeatherManager.getInstance().getCurrentCity();
            if (city != null) {
                if (cityId.equals(city.getCityId())) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }
}
