/*
 * Creates and migrates the SQLite file forecasts.db for the weather data. It holds city rows that
 * point at their weather and forecast rows, a flags table marking the current and located city,
 * and per-city weather_new, forecast, summary and hourly tables. It also holds two hot-city tables
 * and three views: city_view, weather and current_view. onCreate builds version 2007 directly.
 * onUpgrade first runs one branch for files at 2000, 2001 or 2002, then adds each later step
 * through cumulative version checks. The four mutable fields carry what initLocateCity2002 finds
 * into the later 2001 steps and into the 2006 and 2007 checks of the same upgrade.
 */
package com.bravimex.weather3.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.weather3.core.field.DBColumn;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.data.util.LocationCityInfo;
import com.bravimex.weather3.utils.CommonUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * One instance serves one file. The four migration fields are instance state, and
 * initLocateCity2002, called only on the 2001 branch of onUpgrade, is the only method that writes
 * them. On every other path they stay null and false, so each isUpdate2002 check returns false
 * there.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = DBHelper.class.getName();

    public static final String TABLE_CITY_FLAGS = "city_flags";
    public static final String TABLE_CITY = "city";
    /**
     * A view, not a table: the city rows plus 0/1 current_city and located_city columns that
     * createCityView computes from city_flags.
     */
    public static final String TABLE_VIEW_CITY = "city_view";
    /**
     * onCreate and every upgrade path end with this name as a view over city and weather_new. On
     * the 2000 and 2001 upgrade paths it is still a table until renameWeather turns it into
     * weather_new, so steps that alter or query it as a table must run before that rename.
     */
    public static final String TABLE_WEATHER = "weather";
    /**
     * Holds the stored current-weather rows; readers going through the weather view see them
     * joined to city on city_id.
     */
    public static final String TABLE_WEATHER_NEW = "weather_new";
    public static final String TABLE_FORECAST = "forecast";
    public static final String TABLE_SUMMARY = "summary";
    public static final String TABLE_HOURLY = "hourly";
    public static final String TABLE_HOT_CITY = "hot_city";
    public static final String TABLE_HOT_CITY_UPDATE = "hot_city_update";
    /**
     * A view of at most one row, holding the current city's weather and earliest forecast, built
     * by createCurrentCityView.
     */
    public static final String TABLE_CURRENT_VIEW = "current_view";

    /**
     * Passed to SQLiteOpenHelper, which compares it with the version stored in the file to choose
     * onCreate, onUpgrade or onDowngrade. Raising it needs a matching step in onUpgrade and
     * changes what onDowngrade receives as newVersion.
     */
    private static final int DATABASE_VERSION = 2007;
    private static final String DATABASE_NAME = "forecasts.db";

    /**
     * Schema versions that onUpgrade tests against. 2000, 2001 and 2002 select a whole branch with
     * ==, while 2004 to 2007 gate cumulative steps with <, so a file at 2001 also passes every
     * later gate.
     */
    private static final int DB_BASE_VERSION = 2000;
    private static final int DB_ADD_HOURLY_VERSION = 2001;
    private static final int DB_UPDATE_TRIGGER_VERSION = 2002;
    private static final int DB_UPDATE_CITY_SORT_ID_VERSION = 2003;
    private static final int DB_UPDATE_HOT_CITY_VERSION = 2004;
    private static final int DB_UPDATE_CURRENT_CITY_VIEW_VERSION = 2005;
    private static final int DB_UPDATE_ACCU_WEATHER_VERSION = 2006;
    private static final int DB_UPDATE_DETAIL_WEATHER_VERSION = 2007;

    /**
     * Formatted with a table name. For example, forecast gives city_forecast_cleanup, the same
     * name createDeleteCityTrigger uses for its forecast trigger, and weather_new gives
     * city_weather_new_cleanup.
     */
    private static final String TRIGGER_CITY_CLEANUP = "city_%s_cleanup";

    /**
     * Kept for the LocationCityInfo and CommonUtils clean-up calls made in onUpgrade and
     * onDowngrade.
     */
    private Context mContext;

    /**
     * city._id, read as text, of the row city_flags marks as located. It stays null when no flags
     * row has a non-null located_city.
     */
    private String located_city = null;
    /**
     * city_id of the located row, bound as the parameter of the 2002 queries that look for rows
     * sharing it.
     */
    private String located_city_id = null;
    /**
     * _id of another city row with the same city_id whose located_city flag in city_view is 0. A
     * non-empty value means a duplicate exists and switches on every isUpdate2002 step.
     */
    private String same_located_city = null;
    /**
     * True when the located row and its duplicate point at different forecast0 rows.
     * updateCity2002 then copies all ten forecast pointers, and updateForecast2002 deletes the
     * duplicate's own forecasts first.
     */
    private boolean isUpdateForecast = false;

    /**
     * A null factory gives the default cursors. The file is opened, and onCreate, onUpgrade or
     * onDowngrade run, only on the first getReadableDatabase or getWritableDatabase call, not
     * here.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Rows may share a city_id, which the cleanup triggers and the 2002 steps allow for.
     * weather_id and forecast0 to forecast9 hold _id values of weather and forecast rows, as
     * createDeleteCityTrigger and updateCity2002 use them. IF NOT EXISTS makes the call a no-op on
     * an existing table, and updateCity2003 calls it right after dropping city.
     */
    private void createCityTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS city ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "city_id INTEGER,"
                + "sort_id INTEGER,"
                + "name TEXT,"
                + "weather_id INTEGER,"
                + "forecast0 INTEGER,"
                + "forecast1 INTEGER,"
                + "forecast2 INTEGER,"
                + "forecast3 INTEGER,"
                + "forecast4 INTEGER,"
                + "forecast5 INTEGER,"
                + "forecast6 INTEGER,"
                + "forecast7 INTEGER,"
                + "forecast8 INTEGER,"
                + "forecast9 INTEGER,"
                + "timeZone TEXT" + ");"
        );
    }

    /**
     * No key or constraint. initLocateCity2002 and updateCityFlags read only the first row, and
     * the views compare both columns with city._id, so each column names a city by its _id.
     */
    private void createCityFlagsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS city_flags ("
                        + "current_city INTEGER,"
                        + "located_city INTEGER"
                        + ");"
        );
    }

    /**
     * Builds weather_new, not weather, with the full 2007 column set. _id INTEGER PRIMARY KEY is
     * the rowid without AUTOINCREMENT; the weather view exposes the city row's _id instead, so
     * readers of the view never see this one.
     */
    private void createWeatherTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS weather_new ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "city_id INTEGER,"
                        + "update_millis TEXT,"
                        + "forecast_date TEXT,"
                        + "condition TEXT,"
                        + "temperature INTEGER,"
                        + "humidity TEXT,"
                        + "wind_speed TEXT,"
                        + "wind_direction INTEGER,"
                        + "pressure TEXT,"
                        + "sunrise TEXT,"
                        + "sunset TEXT,"
                        + "visibility TEXT,"
                        + "pcpn TEXT,"
                        + "fl TEXT,"
                        + "acc_code TEXT,"
                        + "phrase TEXT,"
                        + "logo TEXT,"
                        + "logo_text TEXT,"
                        + "logo_image TEXT,"
                        + "alert_text TEXT,"
                        + "condition_link TEXT,"
                        + "hourly_link TEXT,"
                        + "suggestion_link TEXT,"
                        + "realfeel_value TEXT,"
                        + "uvindex TEXT,"
                        + "uvindex_text TEXT,"
                        + "pressurelocalized_text TEXT,"
                        + "pressure_code TEXT,"
                        + "dewpoint_value TEXT,"
                        + "windgust_value TEXT,"
                        + "windgust_unit TEXT,"
                        + "cloud_cover TEXT,"
                        + "ceiling_value TEXT,"
                        + "ceiling_unit TEXT,"
                        + "past24_value TEXT,"
                        + "headline_text TEXT"
                        + ");"
        );

    }

    /**
     * Forecast rows are reached two ways: by _id from the city forecastN pointers, and by city_id
     * from current_view and the city_forecast_cleanup trigger. A table built here already has
     * every column that alterTable2001, alterTable2006 and alterTableForecast2007 add elsewhere.
     */
    private void createForecastTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS forecast ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "low INTEGER,"
                        + "high INTEGER,"
                        + "condition TEXT,"
                        + "dayofweek TEXT,"
                        + "city_id INTEGER,"
                        + "date INTEGER,"
                        + "code_n TEXT,"
                        + "acc_code TEXT,"
                        + "code_phrase TEXT,"
                        + "short_phrase TEXT,"
                        + "long_phrase TEXT,"
                        + "link TEXT,"
                        + "sun_rise TEXT,"
                        + "sun_set TEXT,"
                        + "realfeel_minvalue TEXT,"
                        + "realfeel_maxvalue TEXT,"
                        + "d_rainpr TEXT,"
                        + "d_snowpr TEXT,"
                        + "d_windspdval TEXT,"
                        + "d_winddirdeg TEXT,"
                        + "d_winddirloc TEXT,"
                        + "d_windgustspdval TEXT,"
                        + "d_windgustdirdeg TEXT,"
                        + "d_windgustdirloc TEXT,"
                        + "d_rainvalue TEXT,"
                        + "d_snowvalue TEXT,"
                        + "d_hoursofrain TEXT,"
                        + "d_hoursofsnow TEXT,"
                        + "d_cloudcover TEXT,"
                        + "n_rainpr TEXT,"
                        + "n_snowpr TEXT,"
                        + "n_windspdval TEXT,"
                        + "n_winddirdeg TEXT,"
                        + "n_winddirloc TEXT,"
                        + "n_windgustspdval TEXT,"
                        + "n_windgustdirdeg TEXT,"
                        + "n_windgustdirloc TEXT,"
                        + "n_rainvalue TEXT,"
                        + "n_snowvalue TEXT,"
                        + "n_hoursofrain TEXT,"
                        + "n_hoursofsnow TEXT,"
                        + "n_cloudcover TEXT,"
                        + "n_iconphrase TEXT,"
                        + "n_shortphrase TEXT,"
                        + "n_longphrase TEXT"
                        + ");"
        );
    }

    /**
     * Installs triggers with SQLite's default BEFORE timing. They remove the weather row and the
     * up to ten forecast rows that a deleted city row points at. onUpgrade drops triggers by these
     * names before installing the city_id-based ones from createCityTrigger.
     */
    private void createDeleteCityTrigger(SQLiteDatabase db) {
        db.execSQL(" CREATE TRIGGER city_weather_cleanup "
                + " DELETE ON city "
                + " BEGIN "
                + " DELETE FROM weather WHERE _id =old.weather_id; "
                + "END;");

        db.execSQL(" CREATE TRIGGER city_forecast_cleanup "
                + " DELETE ON city "
                + " BEGIN "
                + " DELETE FROM forecast WHERE _id =old.forecast0 "
                + "OR _id =old.forecast1 "
                + "OR _id =old.forecast2 "
                + "OR _id =old.forecast3 "
                + "OR _id =old.forecast4 "
                + "OR _id =old.forecast5 "
                + "OR _id =old.forecast6 "
                + "OR _id =old.forecast7 "
                + "OR _id =old.forecast8 "
                + "OR _id =old.forecast9; "
                + "END;");
    }

    /**
     * Created in onCreate and, through IF NOT EXISTS, for upgrades from files older than 2004. The
     * statement is logged before it runs.
     */
    private void createHotCityTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_HOT_CITY).append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("city_id").append(" INTEGER, ")
                .append("name").append(" TEXT, ")
                .append("country").append(" TEXT, ")
                .append("language").append(" TEXT, ")
                .append("type").append(" INTEGER")
                .append(")");
        Logger.i(TAG, "SQL:" + sql.toString());
        db.execSQL(sql.toString());
    }

    /**
     * Built the same way as createHotCityTable; update_time is TEXT.
     */
    private void createHotCityUpdateTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_HOT_CITY_UPDATE).append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("country").append(" TEXT, ")
                .append("language").append(" TEXT, ")
                .append("update_time").append(" TEXT")
                .append(")");
        Logger.i(TAG, "SQL:" + sql.toString());
        db.execSQL(sql.toString());
    }

    /**
     * Example: city rows _id 3 and 8 both have city_id 101. Deleting _id 8 leaves 3, so nothing
     * else is removed. Deleting 3 afterwards removes every row with city_id 101 from weather_new,
     * forecast, summary and hourly.
     */
    private void createCityTrigger(SQLiteDatabase db) {
        triggerCity(db, TABLE_WEATHER_NEW);
        triggerCity(db, TABLE_FORECAST);
        triggerCity(db, TABLE_SUMMARY);
        triggerCity(db, TABLE_HOURLY);
    }

    /**
     * Builds one AFTER DELETE trigger on city for the given table. The WHEN clause fires the
     * delete only when no city row with the deleted row's city_id is left.
     */
    private void triggerCity(SQLiteDatabase db, String table) {
        String trigger = String.format(TRIGGER_CITY_CLEANUP, table);
        // CREATE TRIGGER without IF NOT EXISTS fails on a duplicate name. Dropping first lets
        // onCreate, onDowngrade and each upgrade branch call this on a file that may already have
        // the trigger.
        db.execSQL("DROP TRIGGER IF EXISTS " + trigger);
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TRIGGER ").append(trigger);
        // AFTER matters: by the time the WHEN subquery runs the deleted row is already gone, so
        // the subquery sees only the rows that remain.
        builder.append(" AFTER DELETE ON ").append(TABLE_CITY);
        builder.append(" WHEN OLD.").append("city_id").append(" NOT IN ");
        builder.append(" (SELECT ").append("city_id").append(" FROM ")
                .append(TABLE_CITY).append(")");
        builder.append("BEGIN");
        builder.append(" DELETE FROM ").append(table);
        builder.append(" WHERE ").append("city_id").append("=");
        builder.append(" OLD.").append("city_id").append(";");
        builder.append("END;");
        Log.i(TAG, "SQL: " + builder.toString());

        db.execSQL(builder.toString());
    }

    /**
     * Expected to hold a row per city; updateSummary2002 trims a duplicate for the located city.
     * Deleting the last city row for a city_id removes its rows here through city_summary_cleanup.
     */
    private void createWeatherSummaryTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_SUMMARY).append(" (");
        sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("city_id").append(" INTEGER,");
        sql.append("aqi_exist").append(" INTEGER,");
        sql.append("suggestion_exist").append(" INTEGER,");
        sql.append("pm25").append(" TEXT,");
        sql.append("pm10").append(" TEXT,");
        sql.append("SO2").append(" TEXT,");
        sql.append("NO2").append(" TEXT,");
        sql.append("CO").append(" TEXT,");
        sql.append("O3").append(" TEXT,");
        sql.append("qlty").append(" TEXT,");
        sql.append("comf_brf").append(" TEXT,");
        sql.append("comf_txt").append(" TEXT,");
        sql.append("drsg_brf").append(" TEXT,");
        sql.append("drsg_txt").append(" TEXT,");
        sql.append("uv_brf").append(" TEXT,");
        sql.append("uv_txt").append(" TEXT,");
        sql.append("cw_brf").append(" TEXT,");
        sql.append("cw_txt").append(" TEXT,");
        sql.append("trav_brf").append(" TEXT,");
        sql.append("trav_txt").append(" TEXT,");
        sql.append("flu_brf").append(" TEXT,");
        sql.append("flu_txt").append(" TEXT,");
        sql.append("sport_brf").append(" TEXT,");
        sql.append("sport_txt").append(" TEXT");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    /**
     * The column list is the full current set, including acc_code, phrase and the 2007 columns. A
     * table created here never needs alterTable2006 or alterTableHourly2007. That is why
     * updateHourly2002 can drop and recreate through this method, and why onUpgrade then skips
     * those hourly ALTERs.
     */
    private void createWeatherHourlyTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_HOURLY).append(" (");
        sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("city_id").append(" INTEGER,");
        sql.append("date").append(" INTEGER,");
        sql.append("tmp").append(" TEXT,");
        sql.append("pop").append(" TEXT,");
        sql.append("hum").append(" TEXT,");
        sql.append("pres").append(" TEXT,");
        sql.append("wind_spd").append(" TEXT,");
        sql.append("wind_sc").append(" TEXT,");
        sql.append("wind_deg").append(" TEXT,");
        sql.append("wind_dir").append(" TEXT,");
        sql.append("condition").append(" TEXT,");
        sql.append("acc_code").append(" TEXT,");
        sql.append("phrase").append(" TEXT,");
        sql.append("realfeel_value").append(" TEXT,");
        sql.append("visibility_value").append(" TEXT,");
        sql.append("uvindex").append(" TEXT,");
        sql.append("uvindex_text").append(" TEXT,");
        sql.append("rain_probability").append(" TEXT,");
        sql.append("snow_probability").append(" TEXT,");
        sql.append("rain_value").append(" TEXT,");
        sql.append("snow_value").append(" TEXT,");
        sql.append("dewpoint_value").append(" TEXT,");
        sql.append("windgustspeed_value").append(" TEXT,");
        sql.append("windgustdirection_degrees").append(" TEXT,");
        sql.append("windgustdirection_localized").append(" TEXT,");
        sql.append("ceiling_value").append(" TEXT,");
        sql.append("cloud_cover").append(" TEXT");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    /**
     * Example: a flags row (current_city=5, located_city=8) gives city _id 5 the values
     * current_city 1 and located_city 0. _id 8 gets the reverse, and every other row gets 0 and 0.
     */
    private void createCityView(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE VIEW IF NOT EXISTS ").append(TABLE_VIEW_CITY).append(" AS ");
        builder.append("SELECT ");
        builder.append("C.").append("_id").append(", ");
        builder.append("C.").append("city_id").append(", ");
        builder.append("C.").append("sort_id").append(", ");
        builder.append("C.").append("name").append(", ");
        builder.append("C.").append("timeZone").append(", ");

        // The scalar subquery yields the flag value or NULL, and the postfix NOT NULL turns that
        // into 1 or 0, so the view column is a flag rather than an id.
        builder.append("(SELECT ");
        builder.append("current_city");
        builder.append(" FROM ").append(TABLE_CITY_FLAGS).append(" WHERE ");
        builder.append("current_city").append("=");
        builder.append("C.").append("_id");
        builder.append(") NOT NULL AS ").append("current_city");
        builder.append(", ");

        builder.append("(SELECT ");
        builder.append("located_city");
        builder.append(" FROM ").append(TABLE_CITY_FLAGS).append(" WHERE ");
        builder.append("located_city").append("=");
        builder.append("C.").append("_id");
        builder.append(") NOT NULL AS ").append("located_city");

        builder.append(" FROM ").append(TABLE_CITY).append(" C");
        Log.i(TAG, "sql:" + builder.toString());
        db.execSQL(builder.toString());
    }

    /**
     * Clears every stored humidity and pressure value in the old weather table. It names weather,
     * so on the 2000 path it must run before renameWeather.
     */
    private void updateWeather2001(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE ").append(TABLE_WEATHER).append(" SET ").append("humidity")
                .append(" =NULL ")
                .append(" WHERE ").append("humidity").append(" NOT NULL");
        Log.i(TAG, "updateWeather2001 sql:" + sb.toString());
        db.execSQL(sb.toString());

        // The same StringBuffer is emptied and reused for the second statement.
        sb.delete(0, sb.length());
        sb.append("UPDATE ").append(TABLE_WEATHER).append(" SET ").append("pressure")
                .append(" =NULL ")
                .append(" WHERE ").append("pressure").append(" NOT NULL");
        Log.i(TAG, "updateWeather2001 sql:" + sb.toString());
        db.execSQL(sb.toString());
    }

    /**
     * ADD COLUMN fails with a duplicate-column error when the column exists, so this must run
     * exactly once and only on a 2000 file. Its last nine weather columns and its five forecast
     * columns are the ones alterTable2006 adds for newer files.
     */
    private void alterTable2001(SQLiteDatabase db) {

        db.execSQL("ALTER TABLE city ADD COLUMN timeZone TEXT;");

        db.execSQL("ALTER TABLE forecast ADD COLUMN city_id INTEGER;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN date INTEGER;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN code_n TEXT;");

        db.execSQL("ALTER TABLE weather ADD COLUMN visibility TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN pcpn TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN fl TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN acc_code TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN phrase TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN logo TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN logo_text TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN logo_image TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN alert_text TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN condition_link TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN hourly_link TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN suggestion_link TEXT;");


        db.execSQL("ALTER TABLE forecast ADD COLUMN acc_code INTEGER;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN code_phrase INTEGER;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN short_phrase TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN long_phrase TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN link TEXT;");
    }

    /**
     * Backfills forecast.city_id and forecast.date from the city row's pointers. It needs the
     * columns added by alterTable2001 and must run before weather is renamed.
     */
    private void updateForecast2001(SQLiteDatabase db) {
        // Column positions come from OldCityBaseColumns: index 1 is written as forecast.city_id,
        // index 4 is the weather row id, and indexes 5 to 14 are the ten forecast row ids.
        Cursor cursor = db.query(TABLE_CITY, DBColumn.OldCityBaseColumns.BASE_COLUMNS, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int[] forecast = new int[10];
                    int city_id = cursor.getInt(1);
                    int weather_id = cursor.getInt(4);
                    forecast[0] = cursor.getInt(5);
                    forecast[1] = cursor.getInt(6);
                    forecast[2] = cursor.getInt(7);
                    forecast[3] = cursor.getInt(8);
                    forecast[4] = cursor.getInt(9);
                    forecast[5] = cursor.getInt(10);
                    forecast[6] = cursor.getInt(11);
                    forecast[7] = cursor.getInt(12);
                    forecast[8] = cursor.getInt(13);
                    forecast[9] = cursor.getInt(14);

                    // Stays 0 when the row has no positive weather_id, the weather row is missing
                    // or its stored time is 0. That city's forecast rows are then left without
                    // city_id and date.
                    long update_millis = 0;
                    if (weather_id > 0) {
                        StringBuilder selection = new StringBuilder();
                        selection.append("_id").append("=?");
                        String[] selectionArgs = {String.valueOf(weather_id)};
                        Cursor weather_cursor = db.query(TABLE_WEATHER, DBColumn.WeatherBaseColumns.BASE_COLUMNS,
                                selection.toString(), selectionArgs, null, null, null
                        );
                        if (weather_cursor != null) {
                            if (weather_cursor.getCount() > 0) {
                                weather_cursor.moveToFirst();
                                // Index 2 of WeatherBaseColumns is read as a millisecond time and
                                // used as day 0 of the forecast dates.
                                update_millis = weather_cursor.getLong(2);
                            }
                            weather_cursor.close();
                        }
                    }

                    if (update_millis > 0) {
                        // Equals 86,400,000 ms. Entry i gets update_millis plus i days: with
                        // update_millis 1,000,000 and i=2 the date is 173,800,000. i is widened to
                        // long before the multiply, so ten days cannot overflow.
                        long SINGLE_DAY_MILLIS = 24 * 60 * 60 * 1000;
                        Calendar calendar = Calendar.getInstance();
                        for (int i = 0; i < forecast.length; i++) {
                            // The Calendar only stores and returns this sum; no field changes in
                            // between, so date equals update_millis plus i days exactly.
                            calendar.setTimeInMillis(update_millis + i * SINGLE_DAY_MILLIS);
                            int forecastId = forecast[i];
                            StringBuilder selection = new StringBuilder();
                            selection.append("_id").append("=?");
                            String[] selectionArgs = {String.valueOf(forecastId)};

                            ContentValues values = new ContentValues();
                            values.put("city_id", city_id);
                            values.put("date", calendar.getTimeInMillis());
                            // A pointer of 0, or one whose forecast row no longer exists, matches
                            // nothing and updates 0 rows, which is only logged.
                            int row = db.update(TABLE_FORECAST, values, selection.toString(), selectionArgs);
                            Log.i(TAG, "update forecast row:" + row);
                        }
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Rebuilds city keeping only _id, city_id, sort_id and name. CREATE TABLE AS carries no
     * PRIMARY KEY or AUTOINCREMENT into the new table.
     */
    private void updateCity(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE city_tmp AS SELECT ");
        builder.append("_id").append(", ");
        builder.append("city_id").append(", ");
        builder.append("sort_id").append(", ");
        builder.append("name");
        builder.append(" FROM ").append(TABLE_CITY);
        Log.i(TAG, "SQL: " + builder.toString());
        db.execSQL(builder.toString());
        // The temporary copy must exist before this drop, because the drop also removes any
        // triggers defined on city.
        db.execSQL("DROP TABLE city");
        db.execSQL("CREATE TABLE city AS SELECT * FROM city_tmp");
        db.execSQL("DROP TABLE city_tmp");
    }

    /**
     * Rewrites each positive flag in the first city_flags row from a city._id to that row's
     * city_id through builderCityFlagsSQL. A flag of 0 or NULL is left as it is.
     */
    private void updateCityFlags(SQLiteDatabase db) {
        Cursor cursor = db.query(TABLE_CITY_FLAGS, DBColumn.CityFlagBaseColumns.BASE_COLUMNS, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int current_city = cursor.getInt(0);
                int located_city = cursor.getInt(1);
                String sql = null;
                if (current_city > 0) {
                    sql = builderCityFlagsSQL("current_city", current_city);
                    db.execSQL(sql);
                }
                if (located_city > 0) {
                    sql = builderCityFlagsSQL("located_city", located_city);
                    db.execSQL(sql);
                }
            }
            cursor.close();
        }
    }

    /**
     * Example: builderCityFlagsSQL("current_city", 5) gives UPDATE city_flags SET current_city=(
     * SELECT city_id FROM city WHERE _id=5) WHERE current_city=5. When city row 5 has city_id 101
     * the flag becomes 101; when there is no row 5 the subquery yields NULL and the flag becomes
     * NULL.
     */
    private String builderCityFlagsSQL(String columnName, int _id) {
        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE ").append(TABLE_CITY_FLAGS);
        builder.append(" SET ").append(columnName);
        builder.append("=(");
        builder.append(" SELECT ").append("city_id").append(" FROM ").append(TABLE_CITY);
        builder.append(" WHERE ").append("_id").append("=").append(_id);
        builder.append(")");
        // The outer WHERE limits the change to flags still holding the old _id.
        builder.append(" WHERE ").append(columnName).append("=").append(_id);
        return builder.toString();
    }

    /**
     * Looks for a located city that also appears as a second, unflagged row. It reads the located
     * row's _id from city_flags, then its city_id from city, then any other city_view row with
     * that city_id and located_city 0. Example: flags located_city=8, city _id 8 has city_id 101,
     * and _id 3 also has 101; this gives "8", "101" and "3".
     */
    private void initLocateCity2002(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append("located_city");
        builder.append(" FROM ").append(TABLE_CITY_FLAGS);
        builder.append(" WHERE ").append("located_city").append(" NOT NULL");
        Log.i(TAG, "[initLocateCity2002]select located city _id in city, sql:" + builder.toString());
        Cursor cursor = db.rawQuery(builder.toString(), null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only the first non-null flags row counts; with no such row located_city stays
                // null and nothing else runs.
                located_city = cursor.getString(cursor.getColumnIndex("located_city"));
            }
            cursor.close();
        }
        if (!TextUtils.isEmpty(located_city)) {
            builder.delete(0, builder.length());
            builder.append("SELECT ").append("city_id");
            builder.append(" FROM ").append(TABLE_CITY);
            builder.append(" WHERE ").append("_id").append("=?");
            Log.i(TAG, "[initLocateCity2002]select located city _id in city, sql:" + builder.toString());
            // With no city row at that _id, located_city_id stays null.
            cursor = db.rawQuery(builder.toString(), new String[]{located_city});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    located_city_id = cursor.getString(cursor.getColumnIndex("city_id"));
                }
                cursor.close();
            }
            builder.delete(0, builder.length());
            builder.append("SELECT ").append("_id");
            builder.append(" FROM ").append(TABLE_VIEW_CITY);
            builder.append(" WHERE ").append("city_id").append("=?");
            // located_city=0 excludes the flagged row itself, so only a second row with the same
            // city_id can match.
            builder.append(" AND ").append("located_city").append("=0");
            Log.i(TAG, "[initLocateCity2002]select same located city _id in city, sql:" + builder.toString());
            cursor = db.rawQuery(builder.toString(), new String[]{located_city_id});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    same_located_city = cursor.getString(cursor.getColumnIndex("_id"));
                }
                cursor.close();
            }
            // The forecast comparison is made only once a duplicate is known, and its result is
            // kept for updateCity2002 and updateForecast2002.
            if (!TextUtils.isEmpty(same_located_city)) {
                isUpdateForecast = checkForecast(db);
            }
        }
    }

    /**
     * The single switch that every 2002 step, alterTable2006 and the hourly part of the 2007 block
     * test. It is true only when initLocateCity2002 found a duplicate row.
     */
    private boolean isUpdate2002() {
        return (!TextUtils.isEmpty(same_located_city));
    }

    /**
     * Compares forecast0 across the rows that share located_city_id. Example: "12" and "22" give
     * true, while "12" and "12" give false. A single matching row leaves the second slot null,
     * which also gives false.
     */
    private boolean checkForecast(SQLiteDatabase db) {
        boolean isUpdateForecast = false;
        if (isUpdate2002()) {
            //check forecast
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT ").append("forecast0");
            builder.append(" FROM ").append(TABLE_CITY);
            builder.append(" WHERE ").append("city_id").append("=?");
            Log.i(TAG, "[checkForecast]select forecast0 from city, sql:" + builder.toString());
            Cursor cursor = db.rawQuery(builder.toString(), new String[]{located_city_id});
            if (cursor != null) {
                int i = 0;
                // Two slots, one for the located row and one for its duplicate; the order the
                // cursor returns them in does not matter because the comparison is symmetric.
                String[] forecast0 = new String[2];
                while (cursor.moveToNext()) {
                    forecast0[i++] = cursor.getString(cursor.getColumnIndex("forecast0"));
                }
                cursor.close();
                // getString returns null for a NULL column, so a missing pointer on either row
                // keeps the result false.
                if (forecast0[0] != null && forecast0[1] != null) {
                    isUpdateForecast = !forecast0[0].equals(forecast0[1]);
                }
            }
        }
        return isUpdateForecast;
    }

    /**
     * Points the duplicate row at the located row's weather and, when isUpdateForecast is true, at
     * its ten forecast rows. Each value comes from a subquery on city._id = located_city, and the
     * final WHERE confines the change to _id = same_located_city. updateForecast2002 must run
     * first, because it reads the duplicate's old forecast pointers.
     */
    private void updateCity2002(SQLiteDatabase db) {
        if (isUpdate2002()) {
            //update same located city
            StringBuilder builder = new StringBuilder();
            if (isUpdateForecast) {
                builder.append("UPDATE ").append(TABLE_CITY).append(" SET ");
                builder.append("weather_id").append("=");
                builder.append("(SELECT ").append("weather_id");
                builder.append(" FROM ").append(TABLE_CITY);
                builder.append(" WHERE ").append("_id").append("=").append(located_city);
                builder.append(")");
                builder.append(",");

                builder.append("forecast0").append("=");
                builder.append("(SELECT ").append("forecast0");
                builder.append(" FROM ").append(TABLE_CITY);
                builder.append(" WHERE ").append("_id").append("=").append(located_city);
                builder.append(")");
                builder.append(",");

                builder.append("forecast1").append("=");
                builder.append("(SELECT ").append("forecast1");
                builder.append(" FROM ").append(TABLE_CITY);
                builder.append(" WHERE ").append("_id").append("=").append(located_city);
                builder.append(")");
                builder.append(",");

                builder.append("forecast2").append("=");
                builder.append("(SELECT ").append("forecast2");
                builder.append(" FROM ").append(TABLE_CITY);
                builder.append(" WHERE ").append("_id").append("=").append(located_city);
                builder.append(")");
                builder.append(",");

                builder.append("forecast3").append("=");
                builder.append("(SELECT ").append("forecast3");
                builder.append(" FROM ").append(TABLE_CITY);
                builder.append(" WHERE ").append("_id").append("=").append(located_city);
                builder.append(")");
                builder.append(",");

                builder.append("forecast4").append("=");
                builder.append("(SELECT ").append("forecast4");
                builder.append(" FROM ").append(TABLE_CITY);
                builder.append(" WHERE ").append("_id").append("=").append(located_city);
                builder.append(")");
                builder.append(",");

                builder.append("forecast5").append("=");
                builder.append("(SELECT ").append("forecast5");
                builder.append(" FROM ").append(TABLE_CITY);
                builder.append(" WHERE ").append("_id").append("=").append(located_city);
                builder.append(")");
                builder.append(",");

                builder.append("forecast6").append("=");
                builder.append("(SELECT ").append("forecast6");
                builder.append(" FROM ").append(TABLE_CITY);
                builder.append(" WHERE ").append("_id").append("=").append(located_city);
                builder.append(")");
                builder.append(",");

                builder.append("forecast7").append("=");
                builder.append("(SELECT ").append("forecast7");
                builder.append(" FROM ").append(TABLE_CITY);
                builder.append(" WHERE ").append("_id").append("=").append(located_city);
                builder.append(")");
                builder.append(",");

                builder.append("forecast8").append("=");
                builder.append("(SELECT ").append("forecast8");
                builder.append(" FROM ").append(TABLE_CITY);
                builder.append(" WHERE ").append("_id").append("=").append(located_city);
                builder.append(")");
                builder.append(",");

                builder.append("forecast9").append("=");
                builder.append("(SELECT ").append("forecast9");
                builder.append(" FROM ").append(TABLE_CITY);
                builder.append(" WHERE ").append("_id").append("=").append(located_city);
                builder.append(")");
                builder.append(" WHERE ").append("_id").append("=").append(same_located_city);
            } else {
                // Forecast pointers are equal or unknown here, so only weather_id is copied and
                // the forecast columns stay as they are.
                builder.append("UPDATE ").append(TABLE_CITY).append(" SET ");
                builder.append("weather_id").append("=");
                builder.append("(SELECT ").append("weather_id");
                builder.append(" FROM ").append(TABLE_CITY);
                builder.append(" WHERE ").append("_id").append("=").append(located_city);
                builder.append(")");
                builder.append(" WHERE ").append("_id").append("=").append(same_located_city);
            }
            Log.i(TAG, "[updateCity2002]update city, sql:" + builder.toString());
            db.execSQL(builder.toString());
        }
    }

    /**
     * Deletes the weather rows referenced by any row with this city_id other than the located row.
     * It runs before updateCity2002, so the subquery still sees the duplicate's own weather_id.
     */
    private void updateWeather2002(SQLiteDatabase db) {
        if (isUpdate2002()) {
            StringBuilder builder = new StringBuilder();
            builder.append("DELETE FROM ").append(TABLE_WEATHER);
            builder.append(" WHERE ").append("_id").append(" IN ");
            builder.append("(SELECT ").append("weather_id");
            builder.append(" FROM ").append(TABLE_CITY);
            builder.append(" WHERE ").append("city_id").append("=?");
            builder.append(" AND ").append("_id").append("!=?)");
            Log.i(TAG, "[updateWeather2002]delete weather, sql:" + builder.toString());
            // The bind order matches the two placeholders: the shared city_id first, then the
            // located row's _id to exclude.
            db.execSQL(builder.toString(), new String[]{located_city_id, located_city});
        }
    }

    /**
     * Runs only when a duplicate was found. It collapses hourly to one row per city_id and date by
     * copying through hourly_tmp, dropping hourly, recreating it through createWeatherHourlyTable
     * and inserting the copy back.
     */
    private void updateHourly2002(SQLiteDatabase db) {
        if (isUpdate2002()) {
            StringBuilder builder = new StringBuilder();
            String temp_hourly = "hourly_tmp";
            // Dropping first keeps a leftover hourly_tmp from failing the CREATE below.
            db.execSQL("DROP TABLE IF EXISTS " + temp_hourly);
            builder.append("CREATE TABLE ").append(temp_hourly).append(" AS SELECT ");
            builder.append("city_id").append(", ");
            builder.append("date").append(", ");
            builder.append("tmp").append(", ");
            builder.append("pop").append(", ");
            builder.append("hum").append(", ");
            builder.append("pres").append(", ");
            builder.append("wind_spd").append(", ");
            builder.append("wind_sc").append(", ");
            builder.append("wind_deg").append(", ");
            builder.append("wind_dir").append(", ");
            builder.append("condition");
            builder.append(" FROM ").append(TABLE_HOURLY);
            // SQLite takes the non-grouped columns from one row of each group. Example: two rows
            // for city 101 at date 5000 become one, and which row's values survive is up to
            // SQLite.
            builder.append(" GROUP BY ");
            builder.append("city_id").append(", ");
            builder.append("date");
            Log.i(TAG, "[updateHourly2002]create hourly_tmp table, sql:" + builder.toString());
            db.execSQL(builder.toString());
            // Drop and recreate give hourly the current full column list with an AUTOINCREMENT
            // _id, so later hourly ALTERs must be skipped for this case.
            db.execSQL("DROP TABLE " + TABLE_HOURLY);
            createWeatherHourlyTable(db);

            builder.delete(0, builder.length());
            // This column list names the eleven kept columns in the same order as hourly_tmp, so
            // SELECT * lines up. Every other column is NULL and _id is assigned afresh.
            builder.append("INSERT INTO ").append(TABLE_HOURLY).append("(");
            builder.append("city_id").append(", ");
            builder.append("date").append(", ");
            builder.append("tmp").append(", ");
            builder.append("pop").append(", ");
            builder.append("hum").append(", ");
            builder.append("pres").append(", ");
            builder.append("wind_spd").append(", ");
            builder.append("wind_sc").append(", ");
            builder.append("wind_deg").append(", ");
            builder.append("wind_dir").append(", ");
            builder.append("condition");
            builder.append(") ");
            builder.append("SELECT * FROM ").append(temp_hourly);
            Log.i(TAG, "[updateHourly2002]select data from hourly_tmp and insert into hourly, sql:" + builder.toString());
            db.execSQL(builder.toString());
            db.execSQL("DROP TABLE " + temp_hourly);
        }
    }

    /**
     * Deletes only the summary row with the highest _id for located_city_id. Example: with rows
     * _id 4 and 9 for that city, 9 is deleted and 4 kept. With one row, that row is deleted; with
     * none, nothing is.
     */
    private void updateSummary2002(SQLiteDatabase db) {
        if (isUpdate2002()) {
            StringBuilder builder = new StringBuilder();
            builder.append("DELETE FROM ").append(TABLE_SUMMARY);
            builder.append(" WHERE ").append("_id").append("=");
            builder.append("(SELECT ").append("_id");
            builder.append(" FROM ").append(TABLE_SUMMARY);
            builder.append(" WHERE ").append("city_id").append("=?");
            // ORDER BY _id DESC LIMIT 1 makes the subquery return a single _id, so the =
            // comparison matches at most one row.
            builder.append(" ORDER BY ").append("_id");
            builder.append(" DESC LIMIT 1)");
            Log.i(TAG, "[updateSummary2002]delete summary, sql:" + builder.toString());
            db.execSQL(builder.toString(), new String[]{located_city_id});
        }
    }

    /**
     * Runs only when the duplicate's forecast pointers differ from the located row's. It deletes
     * the forecast rows the duplicate points at, before updateCity2002 overwrites those pointers.
     */
    private void updateForecast2002(SQLiteDatabase db) {
        if (isUpdate2002() && isUpdateForecast) {
            //get forecast ids
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT ").append("forecast0").append(",");
            builder.append("forecast1").append(",");
            builder.append("forecast2").append(",");
            builder.append("forecast3").append(",");
            builder.append("forecast4").append(",");
            builder.append("forecast5").append(",");
            builder.append("forecast6").append(",");
            builder.append("forecast7").append(",");
            builder.append("forecast8").append(",");
            builder.append("forecast9");
            builder.append(" FROM ").append(TABLE_CITY);
            builder.append(" WHERE ").append("city_id").append("=?");
            builder.append(" AND ").append("_id").append("!=?");
            Log.i(TAG, "[updateForecast2002]select forecast, sql:" + builder.toString());
            // Same bind order as updateWeather2002: the shared city_id, then the located _id to
            // exclude.
            Cursor cursor = db.rawQuery(builder.toString(), new String[]{located_city_id, located_city});
            String forecast_ids = null;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Set<Integer> ids = new HashSet<Integer>();
                    // Only the first matching row is read; rows beyond it are not collected.
                    cursor.moveToFirst();
                    ids.add(cursor.getInt(cursor.getColumnIndex("forecast0")));
                    ids.add(cursor.getInt(cursor.getColumnIndex("forecast1")));
                    ids.add(cursor.getInt(cursor.getColumnIndex("forecast2")));
                    ids.add(cursor.getInt(cursor.getColumnIndex("forecast3")));
                    ids.add(cursor.getInt(cursor.getColumnIndex("forecast4")));
                    ids.add(cursor.getInt(cursor.getColumnIndex("forecast5")));
                    ids.add(cursor.getInt(cursor.getColumnIndex("forecast6")));
                    ids.add(cursor.getInt(cursor.getColumnIndex("forecast7")));
                    ids.add(cursor.getInt(cursor.getColumnIndex("forecast8")));
                    ids.add(cursor.getInt(cursor.getColumnIndex("forecast9")));
                    // The set collapses repeated pointers, and its text form is reshaped into an
                    // SQL list. Example: {22, 23} prints as "[22, 23]" and becomes "(22, 23)",
                    // while ten zeros become "(0)", which deletes nothing.
                    forecast_ids = ids.toString().replace('[', '(').replace(']', ')');
                }
                cursor.close();
            }

            // Stays null when no row matched, and then no DELETE runs.
            if (forecast_ids != null) {
                builder.delete(0, builder.length());
                builder.append("DELETE FROM ").append(TABLE_FORECAST);
                builder.append(" WHERE ").append("_id").append(" IN ");
                builder.append(forecast_ids);
                Log.i(TAG, "[updateForecast2002]delete forecast, sql:" + builder.toString());
                db.execSQL(builder.toString());
            }
        }
    }

    /**
     * RENAME keeps the rows and columns and frees the name weather for the view.
     * updateWeather2001, alterTable2001 and alterTableWeather2007 name weather, so on the 2000
     * path they must run before this.
     */
    private void renameWeather(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("ALTER TABLE ").append(TABLE_WEATHER).append(" RENAME TO ").append(TABLE_WEATHER_NEW);
        Log.i(TAG, "[renameWeather]rename weather to weather_new, sql:" + builder.toString());
        db.execSQL(builder.toString());
    }

    /**
     * Builds the weather view with the columns present before 2007. C._id becomes the view's _id,
     * so a lookup by _id on weather finds the city row. The LEFT JOIN keeps cities with no
     * weather_new row and fills their weather columns with NULL.
     */
    private void createWeatherView(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE VIEW IF NOT EXISTS ").append(TABLE_WEATHER).append(" AS SELECT ");
        builder.append("C.").append("_id").append(", ");
        builder.append("W.").append("city_id").append(", ");
        builder.append("W.").append("update_millis").append(", ");
        builder.append("W.").append("forecast_date").append(", ");
        builder.append("W.").append("condition").append(", ");
        builder.append("W.").append("temperature").append(", ");
        builder.append("W.").append("humidity").append(", ");
        builder.append("W.").append("wind_speed").append(", ");
        builder.append("W.").append("wind_direction").append(", ");
        builder.append("W.").append("pressure").append(", ");
        builder.append("W.").append("sunrise").append(", ");
        builder.append("W.").append("sunset").append(", ");
        builder.append("W.").append("visibility").append(", ");
        builder.append("W.").append("pcpn").append(", ");
        builder.append("W.").append("fl").append(", ");
        builder.append("W.").append("acc_code").append(", ");
        builder.append("W.").append("phrase").append(", ");
        builder.append("W.").append("logo").append(", ");
        builder.append("W.").append("logo_text").append(", ");
        builder.append("W.").append("logo_image").append(", ");
        builder.append("W.").append("alert_text").append(", ");
        builder.append("W.").append("condition_link").append(", ");
        builder.append("W.").append("hourly_link").append(", ");
        builder.append("W.").append("suggestion_link");

        builder.append(" FROM ").append(TABLE_CITY).append(" C ");
        // The join is on city_id, so two city rows sharing a city_id both show the same
        // weather_new row.
        builder.append(" LEFT JOIN ").append(TABLE_WEATHER_NEW).append(" W ");
        builder.append(" ON ").append("C.").append("city_id").append("=");
        builder.append("W.").append("city_id");

        Log.i(TAG, "[createWeatherView]create weather view, sql:" + builder.toString());
        db.execSQL(builder.toString());

    }

    /**
     * Same join as createWeatherView plus the thirteen columns that alterTableWeather2007 and
     * alterTableWeatherNew2007 add. onCreate and the 2007 upgrade step both install this version.
     */
    private void createWeatherView2007(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE VIEW IF NOT EXISTS ").append(TABLE_WEATHER).append(" AS SELECT ");
        builder.append("C.").append("_id").append(", ");
        builder.append("W.").append("city_id").append(", ");
        builder.append("W.").append("update_millis").append(", ");
        builder.append("W.").append("forecast_date").append(", ");
        builder.append("W.").append("condition").append(", ");
        builder.append("W.").append("temperature").append(", ");
        builder.append("W.").append("humidity").append(", ");
        builder.append("W.").append("wind_speed").append(", ");
        builder.append("W.").append("wind_direction").append(", ");
        builder.append("W.").append("pressure").append(", ");
        builder.append("W.").append("sunrise").append(", ");
        builder.append("W.").append("sunset").append(", ");
        builder.append("W.").append("visibility").append(", ");
        builder.append("W.").append("pcpn").append(", ");
        builder.append("W.").append("fl").append(", ");
        builder.append("W.").append("acc_code").append(", ");
        builder.append("W.").append("phrase").append(", ");
        builder.append("W.").append("logo").append(", ");
        builder.append("W.").append("logo_text").append(", ");
        builder.append("W.").append("logo_image").append(", ");
        builder.append("W.").append("alert_text").append(", ");
        builder.append("W.").append("condition_link").append(", ");
        builder.append("W.").append("hourly_link").append(", ");
        builder.append("W.").append("suggestion_link").append(", ");

        builder.append("W.").append("realfeel_value").append(", ");
        builder.append("W.").append("uvindex").append(", ");
        builder.append("W.").append("uvindex_text").append(", ");
        builder.append("W.").append("pressurelocalized_text").append(", ");
        builder.append("W.").append("pressure_code").append(", ");
        builder.append("W.").append("dewpoint_value").append(", ");
        builder.append("W.").append("windgust_value").append(", ");
        builder.append("W.").append("windgust_unit").append(", ");
        builder.append("W.").append("cloud_cover").append(", ");
        builder.append("W.").append("ceiling_value").append(", ");
        builder.append("W.").append("ceiling_unit").append(", ");
        builder.append("W.").append("past24_value").append(", ");
        builder.append("W.").append("headline_text");

        builder.append(" FROM ").append(TABLE_CITY).append(" C ");
        builder.append(" LEFT JOIN ").append(TABLE_WEATHER_NEW).append(" W ");
        builder.append(" ON ").append("C.").append("city_id").append("=");
        builder.append("W.").append("city_id");

        Log.i(TAG, "[createWeatherView]create weather view, sql:" + builder.toString());
        db.execSQL(builder.toString());

    }

    /**
     * Rebuilds city inside a transaction, then renumbers sort_id from 1 in ascending sort_id
     * order. Example: sort_ids 3, 7 and 10 become 1, 2 and 3; rows with equal sort_ids are
     * numbered in whatever order SQLite returns them.
     */
    private void updateCity2003(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        Cursor cursor = null;
        try {
            db.beginTransaction();
            // CREATE TABLE AS copies the rows and column names but no PRIMARY KEY or
            // AUTOINCREMENT; recreating through createCityTable restores both.
            builder.append("CREATE TABLE city_tmp AS SELECT * FROM ").append(TABLE_CITY);
            Log.i(TAG, "SQL: " + builder.toString());
            db.execSQL(builder.toString());

            builder.delete(0, builder.length());
            builder.append("DROP TABLE ").append(TABLE_CITY);
            Log.i(TAG, "SQL:" + builder.toString());
            // SQLite drops every trigger defined on city together with the table, so each caller
            // reinstalls the cleanup triggers afterwards.
            db.execSQL(builder.toString());

            createCityTable(db);

            builder.delete(0, builder.length());
            // The column count and order of city_tmp must match createCityTable. On the
            // DB_BASE_VERSION path that holds only because alterTable2001 added timeZone first.
            builder.append("INSERT INTO ").append(TABLE_CITY).append(" SELECT * FROM city_tmp");
            Log.i(TAG, "SQL:" + builder.toString());
            db.execSQL(builder.toString());

            builder.delete(0, builder.length());
            builder.append("DROP TABLE city_tmp");
            Log.i(TAG, "SQL:" + builder.toString());
            db.execSQL(builder.toString());

            // Read after the INSERT so it sees the rebuilt rows; the ascending sort_id order fixes
            // the new numbering.
            cursor = db.query(TABLE_CITY, DBColumn.OldCityBaseColumns.BASE_COLUMNS, null, null, null, null, "sort_id" + " ASC");
            if (cursor != null) {
                ContentValues values = new ContentValues();
                int i = 0;
                // All _ids are gathered in a first loop and updated in a second one, so rows are
                // not changed while the cursor is being read.
                String[] _ids = new String[cursor.getCount()];
                while (cursor.moveToNext()) {
                    String _id = cursor.getString(0);
                    _ids[i++] = _id;
                }

                for (i = 0; i < _ids.length; ++i) {
                    String _id = _ids[i];
                    values.clear();
                    // Position i becomes sort_id i+1, so the numbers start at 1 with no gaps.
                    values.put("sort_id", i + 1);
                    int row = db.update(TABLE_CITY, values, "_id" + "=?", new String[]{_id});
                    Log.i(TAG, "update sort_id, city._id=" + _id + ", sort_id=" + values.getAsString("sort_id") +
                            ", row=" + row);
                }
            }
            // Without this call endTransaction rolls the rebuild back. SQLiteOpenHelper already
            // runs onUpgrade in a transaction, so this one nests inside it, and a failure here
            // fails the whole upgrade.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Selects city rows whose _id appears in city_flags.current_city and joins them to weather_new
     * and forecast by city_id. It then keeps only the row with the earliest forecast date, so the
     * view holds at most one row.
     */
    private void createCurrentCityView(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE VIEW IF NOT EXISTS ").append(TABLE_CURRENT_VIEW).append(" AS SELECT ");
        builder.append("C.").append("_id").append(", ");
        builder.append("C.").append("city_id").append(", ");
        builder.append("C.").append("name").append(", ");
        builder.append("W.").append("condition").append(", ");
        builder.append("W.").append("temperature").append(", ");
        builder.append("B.").append("low").append(", ");
        builder.append("B.").append("high").append(", ");
        builder.append("B.").append("date");

        builder.append(" FROM ").append(TABLE_CITY).append(" C ");
        builder.append(" LEFT JOIN ").append(TABLE_WEATHER_NEW).append(" W ");
        builder.append(" ON ").append("C.").append("city_id").append("=");
        builder.append("W.").append("city_id");
        builder.append(" LEFT JOIN ").append(TABLE_FORECAST).append(" B ");
        builder.append(" ON ").append("C.").append("city_id").append("=");
        builder.append("B.").append("city_id");
        builder.append(" WHERE C.").append("_id").append(" IN ");
        builder.append(" (SELECT F.").append("current_city").append(" FROM ")
                .append(TABLE_CITY_FLAGS).append(" F)");
        // SQLite sorts NULL before any value in ascending order. A joined row with a NULL date
        // therefore wins over dated rows, and a city with no forecast rows still yields one row
        // with NULL low, high and date.
        builder.append(" ORDER BY B.").append("date").append(" ASC LIMIT 1");
        Log.i(TAG, "[createCurrentCityView]create current city view, sql:" + builder.toString());
        db.execSQL(builder.toString());
    }

    /**
     * Adds the 2006 columns to tables that do not have them yet. A DB_BASE_VERSION file already
     * got them through alterTable2001 or the newly created hourly table, and an hourly table
     * rebuilt by updateHourly2002 already has its two, so they are skipped there.
     */
    private void alterTable2006(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE weather_new ADD COLUMN acc_code TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN phrase TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN logo TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN logo_text TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN logo_image TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN alert_text TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN condition_link TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN hourly_link TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN suggestion_link TEXT;");

        db.execSQL("ALTER TABLE forecast ADD COLUMN acc_code INTEGER;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN code_phrase INTEGER;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN short_phrase TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN long_phrase TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN link TEXT;");

        if (!isUpdate2002()) {
            db.execSQL("ALTER TABLE hourly ADD COLUMN acc_code INTEGER;");
            db.execSQL("ALTER TABLE hourly ADD COLUMN phrase TEXT;");
        }
    }

    /**
     * Alters the table named weather, so it works only while weather is still a table; onUpgrade
     * calls it on the 2000 path before renameWeather.
     */
    private void alterTableWeather2007(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE weather ADD COLUMN realfeel_value TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN uvindex TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN uvindex_text TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN pressurelocalized_text TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN pressure_code TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN dewpoint_value TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN windgust_value TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN windgust_unit TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN cloud_cover TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN ceiling_value TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN ceiling_unit TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN past24_value TEXT;");
        db.execSQL("ALTER TABLE weather ADD COLUMN headline_text TEXT;");

    }

    /**
     * Adds to weather_new the same thirteen columns that alterTableWeather2007 adds to weather,
     * for files that are past the rename; each ALTER fails if its column already exists.
     */
    private void alterTableWeatherNew2007(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE weather_new ADD COLUMN realfeel_value TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN uvindex TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN uvindex_text TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN pressurelocalized_text TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN pressure_code TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN dewpoint_value TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN windgust_value TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN windgust_unit TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN cloud_cover TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN ceiling_value TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN ceiling_unit TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN past24_value TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN headline_text TEXT;");

    }

    /**
     * Called on the 2000 path after alterTable2001 and, for newer files, from the 2007 block. A
     * forecast table built by createForecastTable already has these 33 columns.
     */
    private void alterTableForecast2007(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE forecast ADD COLUMN sun_rise TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN sun_set TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN realfeel_minvalue TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN realfeel_maxvalue TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_rainpr TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_snowpr TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_windspdval TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_winddirdeg TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_winddirloc TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_windgustspdval TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_windgustdirdeg TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_windgustdirloc TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_rainvalue TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_snowvalue TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_hoursofrain TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_hoursofsnow TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_cloudcover TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_rainpr TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_snowpr TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_windspdval TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_winddirdeg TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_winddirloc TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_windgustspdval TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_windgustdirdeg TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_windgustdirloc TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_rainvalue TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_snowvalue TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_hoursofrain TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_hoursofsnow TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_cloudcover TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_iconphrase TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_shortphrase TEXT;");
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_longphrase TEXT;");

    }

    /**
     * These fourteen columns are the tail of createWeatherHourlyTable's list. An hourly table
     * rebuilt by updateHourly2002 already has them, which is why onUpgrade skips this for that
     * case.
     */
    private void alterTableHourly2007(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE hourly ADD COLUMN realfeel_value TEXT;");
        db.execSQL("ALTER TABLE hourly ADD COLUMN visibility_value TEXT;");
        db.execSQL("ALTER TABLE hourly ADD COLUMN uvindex TEXT;");
        db.execSQL("ALTER TABLE hourly ADD COLUMN uvindex_text TEXT;");
        db.execSQL("ALTER TABLE hourly ADD COLUMN rain_probability TEXT;");
        db.execSQL("ALTER TABLE hourly ADD COLUMN snow_probability TEXT;");
        db.execSQL("ALTER TABLE hourly ADD COLUMN rain_value TEXT;");
        db.execSQL("ALTER TABLE hourly ADD COLUMN snow_value TEXT;");
        db.execSQL("ALTER TABLE hourly ADD COLUMN dewpoint_value TEXT;");
        db.execSQL("ALTER TABLE hourly ADD COLUMN windgustspeed_value TEXT;");
        db.execSQL("ALTER TABLE hourly ADD COLUMN windgustdirection_degrees TEXT;");
        db.execSQL("ALTER TABLE hourly ADD COLUMN windgustdirection_localized TEXT;");
        db.execSQL("ALTER TABLE hourly ADD COLUMN ceiling_value TEXT;");
        db.execSQL("ALTER TABLE hourly ADD COLUMN cloud_cover TEXT;");
    }

    /**
     * Copies condition into acc_code in weather_new, forecast and hourly for every row,
     * overwriting any acc_code already stored.
     */
    private void updateDatabase2006(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE ").append(TABLE_WEATHER_NEW).append(" SET ").append("acc_code")
                .append("=").append("condition").append(";");
        db.execSQL(builder.toString());

        builder.delete(0, builder.length());
        builder.append("UPDATE ").append(TABLE_FORECAST).append(" SET ").append("acc_code")
                .append("=").append("condition").append(";");
        db.execSQL(builder.toString());

        builder.delete(0, builder.length());
        builder.append("UPDATE ").append(TABLE_HOURLY).append(" SET ").append("acc_code")
                .append("=").append("condition").append(";");
        db.execSQL(builder.toString());
    }

    /**
     * Dropping first is required because createWeatherView uses IF NOT EXISTS and would otherwise
     * leave an existing weather view unchanged.
     */
    private void updateWeatherView2006(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS weather");
        createWeatherView(db);
    }

    /**
     * Same reasoning as updateWeatherView2006; the replacement view adds the 2007 columns.
     */
    private void updateWeatherView2007(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS weather");
        createWeatherView2007(db);
    }

    /**
     * Builds the 2007 schema directly, so none of the upgrade steps or migration fields are
     * involved in a new file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createCityTable(db);
        createCityFlagsTable(db);
        createWeatherTable(db);
        createForecastTable(db);
        createWeatherSummaryTable(db);
        createWeatherHourlyTable(db);
        // Must follow createCityTable, since CREATE TRIGGER ... ON city fails when city does not
        // exist.
        createCityTrigger(db);
        // Views are created after the tables whose columns they select.
        createCityView(db);
        createWeatherView2007(db);

        createHotCityTable(db);
        createHotCityUpdateTable(db);
        createCurrentCityView(db);
    }

    /**
     * Example for a 2003 file: no branch at the top matches, then the hot-city tables,
     * current_view, the 2006 columns and the 2007 columns are added in that order, with the
     * preference clean-up after each of the last two blocks. Because the gates use <, each step
     * runs for every older file that reaches it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A 2000 file gets its columns through explicit ALTERs here and new tables built at their
        // current shape, which is why the 2006 block and the 2007 ALTERs skip it.
        if (oldVersion == DB_BASE_VERSION) {
            // summary and hourly are created here with their current column sets.
            createWeatherSummaryTable(db);
            createWeatherHourlyTable(db);
            // updateWeather2001 and alterTable2001 work on the old weather table and must stay
            // above renameWeather.
            updateWeather2001(db);
            alterTable2001(db);
            alterTableWeather2007(db);
            alterTableForecast2007(db);
            // Must follow alterTable2001, which adds forecast.city_id and forecast.date.
            updateForecast2001(db);
            // Rebuilding city also drops its triggers, which is why the cleanup triggers are
            // reinstalled below it.
            updateCity2003(db);
            // Removes the pointer-based triggers by name before the city_id-based ones go in; IF
            // EXISTS keeps this from failing when they are absent.
            db.execSQL("DROP TRIGGER IF EXISTS city_weather_cleanup");
            db.execSQL("DROP TRIGGER IF EXISTS city_forecast_cleanup");
            createCityTrigger(db);
            createCityView(db);

            // Frees the name weather for the view built on the next line; every step that names
            // weather as a table is above this.
            renameWeather(db);
            // The view has the pre-2007 columns; the 2007 block later replaces it with the wider
            // one.
            createWeatherView(db);
        } else if (oldVersion == DB_ADD_HOURLY_VERSION) {
            // Fills the fields that the 2002 steps below and the 2007 step depend on.
            initLocateCity2002(db);

            // updateWeather2002 and updateForecast2002 read the duplicate's own pointers, so both
            // must precede updateCity2002, which overwrites them.
            updateWeather2002(db);
            updateForecast2002(db);
            updateCity2002(db);
            // Rebuilds hourly at the current column set only when a duplicate was found; the 2006
            // and 2007 hourly ALTERs check the same condition through isUpdate2002.
            updateHourly2002(db);
            updateSummary2002(db);
            // Renumbers sort_id after the 2002 fixes. Dropping city removes its triggers, so
            // createCityTrigger follows.
            updateCity2003(db);
            db.execSQL("DROP TRIGGER IF EXISTS city_weather_cleanup");
            createCityTrigger(db);

            // Same rename-then-view order as the 2000 branch.
            renameWeather(db);
            createWeatherView(db);
        } else if (oldVersion == DB_UPDATE_TRIGGER_VERSION) {
            // Same city rebuild, followed by the trigger reinstall that the rebuild makes
            // necessary.
            updateCity2003(db);
            createCityTrigger(db);
        }

        // Both tables use IF NOT EXISTS, so a file that already has them is left unchanged.
        if (oldVersion < DB_UPDATE_HOT_CITY_VERSION) {
            createHotCityTable(db);
            createHotCityUpdateTable(db);
        }

        // CREATE VIEW IF NOT EXISTS keeps an existing current_view.
        if (oldVersion < DB_UPDATE_CURRENT_CITY_VIEW_VERSION) {
            createCurrentCityView(db);
        }

        // Applies to files at 2001 through 2005.
        if (oldVersion != DB_BASE_VERSION && oldVersion < DB_UPDATE_ACCU_WEATHER_VERSION) {
            alterTable2006(db);
            updateWeatherView2006(db);
            // Called after the schema change; on a 2001 to 2005 file the 2007 block below calls it
            // a second time.
            LocationCityInfo.cleanLocationPreferences(mContext);
        }

        // A 2000 file got the 2007 weather and forecast columns at the top of the method, and its
        // hourly table was created whole, so only the view rebuild and the clean-up calls run for
        // it here.
        if (oldVersion < DB_UPDATE_DETAIL_WEATHER_VERSION) {
            // For a 2001 file this adds the forecast columns on top of those alterTable2006 added
            // just above.
            if (oldVersion != DB_BASE_VERSION) {
                alterTableWeatherNew2007(db);
                alterTableForecast2007(db);
            }
            if (oldVersion != DB_BASE_VERSION) {
                // An hourly table rebuilt by updateHourly2002 already has these fourteen columns,
                // and adding them again would fail with a duplicate-column error.
                if (oldVersion != DB_ADD_HOURLY_VERSION || !isUpdate2002()) {
                    alterTableHourly2007(db);
                }
            }
            // Runs for every file older than 2007 and replaces whichever weather view exists with
            // the one exposing the 2007 columns.
            updateWeatherView2007(db);
            LocationCityInfo.cleanLocationPreferences(mContext);
            // These clean-up calls run only after the schema steps above have succeeded.
            CommonUtils.removeUpdatedTime(mContext);
            CommonUtils.removeRefreshTime(mContext);
        }
    }

    /**
     * SQLiteOpenHelper passes its own version as newVersion, here 2007, so the first branch runs.
     * Every stored row is discarded and the 2007 schema rebuilt, then the LocationCityInfo and
     * CommonUtils clean-up calls run.
     */
    @Override
    public void onDowngrade (SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "[db onDowngrade]oldVersiion:" + oldVersion + ";newVersion:" + newVersion);
        if (newVersion >= DB_UPDATE_DETAIL_WEATHER_VERSION) {
            reCreateAllTables(db);
            LocationCityInfo.cleanLocationPreferences(mContext);
            CommonUtils.removeLocationTime(mContext);
            CommonUtils.removeUpdatedTime(mContext);
            CommonUtils.removeRefreshTime(mContext);
            CommonUtils.removeCityInfo(mContext);
        } else {
            // The base class's default throws an SQLiteException that refuses the downgrade.
            super.onDowngrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Drops the three views and eight tables, then onCreate builds the 2007 schema, so all stored
     * rows are lost.
     */
    private void reCreateAllTables(SQLiteDatabase db) {
        dropView(db, TABLE_VIEW_CITY);
        dropView(db, TABLE_WEATHER);
        dropView(db, TABLE_CURRENT_VIEW);
        // Dropping city also removes its cleanup triggers; onCreate reinstalls them through
        // createCityTrigger.
        dropTable(db, TABLE_CITY);
        dropTable(db, TABLE_CITY_FLAGS);
        dropTable(db, TABLE_WEATHER_NEW);
        dropTable(db, TABLE_FORECAST);
        dropTable(db, TABLE_SUMMARY);
        dropTable(db, TABLE_HOURLY);
        dropTable(db, TABLE_HOT_CITY);
        dropTable(db, TABLE_HOT_CITY_UPDATE);
        onCreate(db);
    }

    /**
     * IF EXISTS lets the rebuild run on a file where a table is already missing.
     */
    private void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * IF EXISTS lets the rebuild run on a file where a view is already missing.
     */
    private void dropView(SQLiteDatabase db, String viewName) {
        db.execSQL("DROP VIEW IF EXISTS " + viewName);
    }

    /**
     * Adds no setup of its own; each open only performs what the base class does.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
