/*
 * Defines the SQLite table that stores wallpaper theme records. createTable builds it from the
 * column names in the nested Impl class, and WALLPAPER_THEME_SELECTION lists those same columns in
 * a fixed order for queries, so the two must change together when a column is added.
 */
package com.bravimex.weather3.wallpaper.data.table;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * 壁纸数据库表
 */
public class WallpaperThemeTable extends BaseTable {

    public static final String TABLE_NAME = "WallpaperData";

    /**
     * Projection order matters: code reading a cursor built from this array can use the trailing
     * indices, so inserting a column shifts every later index.
     */
    public static String[] WALLPAPER_THEME_SELECTION = {
            Impl._ID,            //0
            Impl.THEME_ID,       //1
            Impl.NAME,           //2
            Impl.PATH,           //3
            Impl.STATUS,         //4
            Impl.SMALL_IMG,      //5
            Impl.BIG_IMG,        //6
            Impl.ZIP_NAME,       //7
            Impl.ZIP_SIZE,       //8
            Impl.ZIP_DOWNLOAD_SIZE,  //9
            Impl.VERSION         //10
    };

    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            // Dropping first means every call discards all stored rows and starts from an empty
            // table; an SQLException from either statement is only printed, not rethrown.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            // LONG is not a SQLite type name, so the two size columns get NUMERIC affinity; whole
            // byte counts are still stored as integers.
            String sql = "CREATE TABLE " + TABLE_NAME + "(" +
                    Impl._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    Impl.THEME_ID + " INTEGER" + ", " +
                    Impl.NAME + " TEXT" + ", " +
                    Impl.PATH + " TEXT" + ", " +
                    Impl.STATUS + " INTEGER" + ", " +
                    Impl.SMALL_IMG + " TEXT" + ", " +
                    Impl.BIG_IMG + " TEXT" + ", " +
                    Impl.ZIP_NAME + " TEXT" + ", " +
                    Impl.ZIP_SIZE + " LONG" + ", " +
                    Impl.ZIP_DOWNLOAD_SIZE + " LONG" + ", " +
                    Impl.VERSION + " INTEGER" +
                    ");";
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static final class Impl implements BaseTableColumns {

        public static final String VERSION = "version";
        public static final String STATUS = "status";
        public static final String PATH = "path";
        public static final String NAME = "name";
        public static final String THEME_ID = "theme_id";
        public static final String BIG_IMG = "big_img";
        public static final String SMALL_IMG = "small_img";
        public static final String ZIP_NAME = "zip";
        public static final String ZIP_DOWNLOAD_SIZE = "zip_download_size";
        public static final String ZIP_SIZE = "zip_size";

        private Impl() {
        }

    }
}
