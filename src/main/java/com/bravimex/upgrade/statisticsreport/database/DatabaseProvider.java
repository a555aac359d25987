/*
 * Writes and reads the report table for three event kinds (query, download and install), tagging
 * each row with a TableInfo flag in the type column and stamping it with the current time in
 * milliseconds. Each write that has data opens the writable database through the shared helper,
 * runs inside a transaction and ends it in finally. The transaction commits only if
 * setTransactionSuccessful was reached, so an SQLiteException rolls the write back and the method
 * returns its failure value instead of throwing. Reads hand back a live cursor that the caller
 * owns.
 */
package com.bravimex.upgrade.statisticsreport.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.Collection;
import java.util.Iterator;

public class DatabaseProvider {

    private static final String TAG = "DatabaseProvider";

    private Context mContext;
    private DatabaseOpenHelper mSqliteHelper;

    public DatabaseProvider(Context context) {
        this.mContext = context;
        mSqliteHelper = new DatabaseOpenHelper(context);
    }

    /**
     * Returns the new row id, or -1 if the insert fails or an SQLiteException is caught; only
     * begin_date is set, and end_date stays null.
     */
    public long addQueryReportData(String key, String version, String newVersion) {
        long result = -1;
        SQLiteDatabase db = null;

        try {
            db = mSqliteHelper.getWritableDatabase();
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put(TableInfo.COLUMN_BEGIN_DATE, System.currentTimeMillis());
            values.put(TableInfo.COLUMN_PACKAGE_NAME, key);
            values.put(TableInfo.COLUMN_CURRENT_VERSION, version);
            values.put(TableInfo.COLUMN_NEW_VERSION, newVersion);
            values.put(TableInfo.COLUMN_REPORT_TYPE, TableInfo.FLAG_QUERY);

            result = db.insert(TableInfo.TABLE_NAME, null, values);

            db.setTransactionSuccessful();
        } catch (SQLiteException sqle) {
            Log.e(TAG, "databaseprovider addQueryReportData sqlite="+sqle.toString());
        } finally {
            if(db!=null){
                // db is null only when getWritableDatabase threw, and in that case no transaction
                // was begun.
                db.endTransaction();
            }
        }

        return result;
    }

    /**
     * Inserts one query row per AppInfo in a single transaction, and an SQLiteException rolls back
     * the whole batch and returns false; a null or empty collection skips the database entirely
     * and still returns true.
     */
    public boolean addQueryReportData(Collection<AppInfo> collections) {
        boolean result = true;
        SQLiteDatabase db = null;

        try {
            if (collections != null && !collections.isEmpty()) {
                db = mSqliteHelper.getWritableDatabase();
                db.beginTransaction();

                Iterator<AppInfo> iterator = collections.iterator();
                // One timestamp is taken before the loop, so every row of a batch shares the same
                // begin_date.
                long currTime = System.currentTimeMillis();
                while (iterator.hasNext()) {
                    AppInfo appInfo = iterator.next();

                    ContentValues values = new ContentValues();
                    values.put(TableInfo.COLUMN_BEGIN_DATE, currTime);
                    values.put(TableInfo.COLUMN_PACKAGE_NAME, appInfo.getAppKey());
                    values.put(TableInfo.COLUMN_CURRENT_VERSION, appInfo.getVersionCode());
                    values.put(TableInfo.COLUMN_NEW_VERSION, appInfo.getNewVersionCode());
                    values.put(TableInfo.COLUMN_REPORT_TYPE, TableInfo.FLAG_QUERY);

                    // The row id is not checked, so the method's result reflects only whether an
                    // SQLiteException was thrown.
                    db.insert(TableInfo.TABLE_NAME, null, values);
                }

                db.setTransactionSuccessful();
            }
        } catch (SQLiteException sqle) {
            Log.e(TAG, "databaseprovider addQueryReportData sqlite="+sqle.toString());
            result = false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return result;
    }

    /**
     * isBegin chooses which date column gets the current time, and the other stays null; for
     * example, isBegin=false writes end_date and leaves begin_date null, so a start and a finish
     * are stored as two separate rows.
     */
    public long addDownloadReportData(boolean isBegin, String key, String version, String newVersion) {
        long result = -1;
        SQLiteDatabase db = null;

        try {
            db = mSqliteHelper.getWritableDatabase();
            db.beginTransaction();

            ContentValues values = new ContentValues();
            if (isBegin) {
                values.put(TableInfo.COLUMN_BEGIN_DATE, System.currentTimeMillis());
            } else {
                values.put(TableInfo.COLUMN_END_DATE, System.currentTimeMillis());
            }
            values.put(TableInfo.COLUMN_PACKAGE_NAME, key);
            values.put(TableInfo.COLUMN_CURRENT_VERSION, version);
            values.put(TableInfo.COLUMN_NEW_VERSION, newVersion);
            values.put(TableInfo.COLUMN_REPORT_TYPE, TableInfo.FLAG_DOWNLOAD);

            result = db.insert(TableInfo.TABLE_NAME, null, values);

            db.setTransactionSuccessful();
        } catch (SQLiteException sqle) {
            Log.e(TAG, "databaseprovider addDownloadReportData sqlite="+sqle.toString());
        } finally {
            if(db!=null){
                db.endTransaction();
            }
        }

        return result;
    }

    /**
     * Records an install outcome: only end_date is stamped, and installResult goes into
     * install_code, which otherwise defaults to 0. Returns the row id or -1.
     */
    public long addInstallReportData(String key, String version, String newVersion, int installResult) {
        long rowId = -1;
        SQLiteDatabase db = null;

        try {
            db = mSqliteHelper.getWritableDatabase();
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put(TableInfo.COLUMN_END_DATE, System.currentTimeMillis());
            values.put(TableInfo.COLUMN_CURRENT_VERSION, version);
            values.put(TableInfo.COLUMN_NEW_VERSION, newVersion);
            values.put(TableInfo.COLUMN_PACKAGE_NAME, key);
            values.put(TableInfo.COLUMN_INSTALL_RESULT, installResult);
            values.put(TableInfo.COLUMN_REPORT_TYPE, TableInfo.FLAG_INSTALL);

            rowId = db.insert(TableInfo.TABLE_NAME, null, values);

            db.setTransactionSuccessful();
        } catch (SQLiteException sqle) {
            Log.e(TAG, "databaseprovider addInstallReportData sqlite="+sqle.toString());
        } finally {
            if(db!=null){
                db.endTransaction();
            }
        }

        return rowId;
    }

    /**
     * Deleting with a null where clause removes every row and returns how many were removed; -1
     * marks an SQLiteException.
     */
    public int deleteAllReportData() {
        int result = -1;
        SQLiteDatabase db = null;

        try {
            db = mSqliteHelper.getWritableDatabase();
            db.beginTransaction();

            result = db.delete(TableInfo.TABLE_NAME, null, null);

            db.setTransactionSuccessful();
        } catch (SQLiteException sql) {
            Log.e(TAG, "databaseprovider deleteAllReportData sqlite="+sql.toString());
            result = -1;
        } finally {
            if(db!=null){
                db.endTransaction();
            }
        }

        Log.e(TAG, "databaseprovider deleteAllReportData result="+result);

        return result;
    }

    /**
     * Selects all columns in table order with no filter or sort, so the INDEX_ constants in
     * TableInfo address the cursor directly. Returns null if opening or querying throws; otherwise
     * the caller must close the cursor.
     */
    public Cursor getAllReportData() {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
            cursor = db.query(TableInfo.TABLE_NAME, null, null, null, null, null, null);
        }catch (SQLiteException e) {
            Log.e(TAG, "databaseprovider getAllReportData exception=="+e.toString());
        }

        return cursor;
    }


}
