/*
 * Exposes the settings table to other components under one authority, where settings names the
 * whole table and settings/<number> names a single row. Each operation opens the database through
 * the helper built in onCreate, matches the URI against the static UriMatcher, runs the SQL for
 * that case and, for insert, update and delete, notifies observers of the request URI only when a
 * row changed. A URI matching neither pattern falls to the default case, so query and insert
 * return null and delete and update return 0.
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
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class WeatherSettingsProvider extends ContentProvider {
    private static final String TAG = WeatherSettingsProvider.class.getName();

    private static final String AUTHORITY = "com.bravimex.weather3.settings.provider";

    /**
     * Built in onCreate, before any operation runs; every operation opens its database through it.
     */
    private WeatherSettingsDBHelper mDBHelper;

    /**
     * Match codes returned by sUriMatcher, on which each operation's switch branches.
     */
    private static final int SETTINGS = 1001;
    private static final int SETTINGS_ID = 1002;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(AUTHORITY, "settings", SETTINGS);
        // The # wildcard matches only a numeric segment, so settings/abc gives NO_MATCH.
        sUriMatcher.addURI(AUTHORITY, "settings/#", SETTINGS_ID);
    }

    @Override
    public boolean onCreate() {
        mDBHelper = new WeatherSettingsDBHelper(getContext());

        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        Cursor cursor = null;

        int uriType = sUriMatcher.match(uri);

        switch (uriType) {
            case SETTINGS:
                qBuilder.setTables(WeatherSettingsDBHelper.SETTINGS_TABLE_NAME);
                break;
            case SETTINGS_ID:
                qBuilder.setTables(WeatherSettingsDBHelper.SETTINGS_TABLE_NAME);
                // Segment 0 is settings and segment 1 the id; for settings/7 this adds _id=7,
                // which the builder ANDs with any caller selection.
                String settingsId = uri.getPathSegments().get(1);
                // "settings/#" only matches digits, so the id is safe to inline
                qBuilder.appendWhere(WeatherSettingsDBHelper._ID + "=" + settingsId);
                break;
            default:
                break;
        }

        // Tables stay unset only for an unmatched URI, which skips the query and returns null.
        if (!TextUtils.isEmpty(qBuilder.getTables())) {
            // groupBy and having are always null here, so callers cannot group rows through this
            // provider.
            cursor = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }

        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result_uri = null;
        SQLiteDatabase db = mDBHelper .getWritableDatabase();

        int uriType = sUriMatcher.match(uri);

        switch (uriType) {
            case SETTINGS:
                // SQLiteDatabase.insert returns -1 on failure, while AUTOINCREMENT ids start at 1,
                // so a positive id means a row was added.
                long rowID = db.insert(WeatherSettingsDBHelper.SETTINGS_TABLE_NAME, null, values);
                if (rowID > 0) {
                    // For example, a new row with id 3 inserted through settings returns
                    // settings/3.
                    result_uri = ContentUris.withAppendedId(uri, rowID);
                }
                break;
            default:
                break;

        }

        // Notify the registered ContentObserver() object.
        if (result_uri != null) {
            // Observers are notified with the table URI the caller passed, not the returned row
            // URI.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return result_uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        int current_count = 0;

        int uriType = sUriMatcher.match(uri);

        switch (uriType) {
            case SETTINGS:
                // The caller's selection and arguments choose which rows go.
                current_count = db.delete(WeatherSettingsDBHelper.SETTINGS_TABLE_NAME, selection, selectionArgs);
                break;
            case SETTINGS_ID:
                String cityId = uri.getPathSegments().get(1);
                // The id is bound as an argument and matched against the primary key, so the count
                // is 0 or 1; any caller selection is not used.
                current_count = db.delete(WeatherSettingsDBHelper.SETTINGS_TABLE_NAME, WeatherSettingsDBHelper._ID + "=?", new String[] {cityId});
                break;
            default:
                break;
        }

        // Notify the registered ContentObserver() object.
        if (current_count > 0) {
            // No notification is sent when nothing was deleted.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return current_count;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        int current_count = 0;

        int uriType = sUriMatcher.match(uri);

        switch (uriType) {
            case SETTINGS:
                // The caller's selection chooses the rows, and the count is how many were changed.
                current_count = db.update(WeatherSettingsDBHelper.SETTINGS_TABLE_NAME, values, selection, selectionArgs);
                break;
            case SETTINGS_ID:
                String settingsId = uri.getPathSegments().get(1);
                // Only the row whose _id equals the path id is updated; the caller's selection and
                // arguments are not used.
                current_count = db.update(WeatherSettingsDBHelper.SETTINGS_TABLE_NAME, values, WeatherSettingsDBHelper._ID + "=?", new String[] {settingsId});
                break;
            default:
                break;
        }

        // Notify the registered ContentObserver() object.
        if (current_count > 0) {
            // An update that matched no rows leaves observers unnotified.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return current_count;
    }
}
