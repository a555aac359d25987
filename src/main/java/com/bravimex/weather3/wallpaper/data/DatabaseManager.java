/*
 * A process-wide SQLiteOpenHelper for the wallpaper database named in Config. Its tables are
 * created through WallpaperThemeTable both when the file is first created and on any version
 * change. getDataBase wraps getWritableDatabase, which opens the file and runs onCreate or
 * onUpgrade as needed on first use.
 */
package com.bravimex.weather3.wallpaper.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bravimex.weather3.wallpaper.data.table.WallpaperThemeTable;

/**
 * Opens the wallpaper database (Config) once per process and creates its tables.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseManager";
    private static DatabaseManager sInstance;

    private DatabaseManager(Context context) {
        super(context.getApplicationContext(), Config.DATABASE_NAME, null, Config.DATABASE_VERSION);
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseManager(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new WallpaperThemeTable().createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops nothing here; what happens to old rows depends on what createTable does when the
        // table already exists.
        new WallpaperThemeTable().createTable(db);
    }

    /**
     * The writable database, or null when it can't be opened.
     */
    public SQLiteDatabase getDataBase() {
        // The exception is logged and swallowed, so every caller must handle a null result.
        try {
            return getWritableDatabase();
        } catch (Exception e) {
            Log.e(TAG, "can't open " + Config.DATABASE_NAME, e);
            return null;
        }
    }
}
