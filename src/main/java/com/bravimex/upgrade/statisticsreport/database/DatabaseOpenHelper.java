/*
 * Creates and versions the SQLite file that holds upgrade statistics rows. The platform calls
 * onCreate on first open, which drops any old report table and builds it from the TableInfo column
 * names, and calls onUpgrade when DATABASE_VERSION rises. Both paths end in updateDatabase, which
 * changes nothing, so the schema is exactly what createTables builds.
 */
package com.bravimex.upgrade.statisticsreport.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper class that handles database creation and upgrade.
 */
class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "statistic_report.db";
    /**
     * Raising this makes the platform call onUpgrade on existing installs, and onUpgrade only runs
     * updateDatabase, so a schema change needs matching steps there.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate passes 0 as the old version, so any steps added to updateDatabase also run on a
        // brand-new database.
        createTables(db);
        // Initialize new database to the last version.
        updateDatabase(db, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        updateDatabase(db, oldVersion, newVersion);
    }

    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TableInfo.TABLE_NAME);
    }

    private void createTables(SQLiteDatabase db) {
        dropTables(db);

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(TableInfo.TABLE_NAME);
        sb.append(" (");
        sb.append(TableInfo._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(TableInfo.COLUMN_BEGIN_DATE).append(" TEXT, ");
        sb.append(TableInfo.COLUMN_END_DATE).append(" TEXT, ");
        sb.append(TableInfo.COLUMN_CURRENT_VERSION).append(" TEXT, ");
        sb.append(TableInfo.COLUMN_NEW_VERSION).append(" TEXT, ");
        sb.append(TableInfo.COLUMN_PACKAGE_NAME).append(" TEXT, ");
        // Query and download rows never set this column, so they read back as 0.
        sb.append(TableInfo.COLUMN_INSTALL_RESULT).append(" INTEGER DEFAULT 0, ");
        sb.append(TableInfo.COLUMN_REPORT_TYPE).append(" TEXT ");
        sb.append(");");
        db.execSQL(sb.toString());

    }

    private void updateDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing to do.
    }
}
