/*
 * Defines and creates the SQLite database behind the settings provider, with one table whose rows
 * hold an auto-incrementing id, an integer weather_used value and a text temperature unit.
 * SQLiteOpenHelper calls onCreate the first time the database file is opened, so the table exists
 * before any query or write reaches it.
 */
package com.bravimex.weather3.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WeatherSettingsDBHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1001;
    public static final String DATABASE_NAME = "weather_settings.db";
    public static final String SETTINGS_TABLE_NAME = "settings";

    public static final String _ID = "_id";
    public static final String WEATHER_USED = "weather_used";
    public static final String TEMP_UNIT = "temp_unit";

    public WeatherSettingsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps the statement from failing when the table is already in the file.
        StringBuilder stringBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        stringBuilder.append(SETTINGS_TABLE_NAME);
        stringBuilder.append(" (");
        stringBuilder.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");

        stringBuilder.append(WEATHER_USED).append(" INTEGER");
        stringBuilder.append(", ").append(TEMP_UNIT).append(" TEXT"); // Temp unit
        stringBuilder.append(");");

        db.execSQL(stringBuilder.toString());

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
