/*
 * Keeps usage counters in a SQLite table, one row per key from TimeUtils.toLocalDateWithoutDay,
 * holding a launcher count and a notification count. insertUseHabitData reads the current key's
 * row through getData, raises one counter through addUseHabit, then either inserts a new row or
 * updates the existing one. Inserting a new row also turns every row with a lower key into a
 * UseHabitEvent, sends it and deletes the row. All work goes through the one SQLiteDatabase held
 * by the singleton, and the synchronized methods share that instance's lock.
 */
package com.bravimex.weather3.data.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravimex.statisticalanalysis.util.LogUtils;
import com.bravimex.weather3.data.database.DatabaseConfig;
import com.bravimex.weather3.data.database.StatisticsDatabaseHelper;
import com.bravimex.weather3.data.database.bean.UseHabitBean;
import com.bravimex.weather3.data.database.table.UseHabitTable;
import com.bravimex.weather3.statistics.event.UseHabitEvent;
import com.bravimex.weather3.utils.TimeUtils;

public class UseHabitDao {
    private static final String TAG = UseHabitDao.class.getSimpleName();

    /**
     * Chooses which counter addUseHabit raises by one.
     */
    public enum Type{
        Launcher,
        Notification
    }

    /**
     * Static and replaced with the application context on every getInstance call;
     * StatisticsUseHabitData reads it when it builds each event.
     */
    private static Context mContext;

    private static volatile UseHabitDao mDao;

    public static synchronized UseHabitDao getInstance(Context ctx) {
        // Must be assigned before the constructor runs, because the constructor passes mContext to
        // StatisticsDatabaseHelper.getInstance.
        mContext = ctx.getApplicationContext();
        if (mDao == null) {
            mDao = new UseHabitDao();
        }

        return mDao;
    }

    /**
     * Fetched once in the constructor; each method checks it for null and does nothing when it is
     * missing.
     */
    private SQLiteDatabase mDB;

    private UseHabitDao() {
        StatisticsDatabaseHelper dbHelper = StatisticsDatabaseHelper.getInstance(mContext);
        mDB = dbHelper.getDatabase();
    }

    /**
     * Example: the first Launcher call under a new key finds no row, so it inserts a fresh bean
     * with launcher raised by one and flushes older keys; a later Notification call under the same
     * key finds that row and writes it back with notification raised by one.
     */
    public synchronized void insertUseHabitData(Type type){
        LogUtils.debug(TAG, "[insertUseHabitData]");

        String date = TimeUtils.toLocalDateWithoutDay();
        UseHabitBean data = getData(date);
        if(data == null){
            LogUtils.debug(TAG, "[insertUseHabitData] : insert data " + type.name());
            data = new UseHabitBean();
            data.setDate(date);
            addUseHabit(type, data);
            insertData(data);
            // Runs only on the insert path, so older rows are flushed once, when the first use
            // under a new key is recorded.
            StatisticsUseHabitData(date);
        }else{
            LogUtils.debug(TAG, "[insertUseHabitData] : update data " + type.name());
            addUseHabit(type, data);
            updateData(data);
        }
    }

    /**
     * Changes only the bean in memory; the caller stores it afterwards. Example: launcher 3 and
     * notification 1 with Launcher become 4 and 1.
     */
    private synchronized void addUseHabit(Type type, UseHabitBean data){
        switch (type){
            case Launcher:
                data.setLauncher_times(data.getLauncher_times()+1);
                break;
            case Notification:
                data.setNotification_times(data.getNotification_times()+1);
                break;
        }
    }

    private synchronized void insertData(UseHabitBean habitBean){
        if (mDB != null) {
            mDB.insert(DatabaseConfig.USE_HABIT_TABLE_NAME,null,getInsertContentValues(habitBean));
        }
    }

    private synchronized void updateData(UseHabitBean habitBean) {
        if(mDB != null){
            // The where clause matches every row with this use_date, so all such rows receive the
            // bean's counts.
            mDB.update(DatabaseConfig.USE_HABIT_TABLE_NAME, getUpdateContentValues(habitBean),
                    "use_date=?",
                    new String[]{habitBean.getDate()});
        }
    }

    private synchronized void deleteDatabyDate(String date){
        if(mDB != null){
            mDB.delete(DatabaseConfig.USE_HABIT_TABLE_NAME, "use_date=?",
                    new String[]{date});
        }
    }

    /**
     * Returns the first row whose use_date equals the key, or null when there is none, the cursor
     * is null or mDB is null.
     */
    private synchronized UseHabitBean getData(String date){
        if(mDB != null){
            Cursor cursor = mDB.query(DatabaseConfig.USE_HABIT_TABLE_NAME, UseHabitTable.PROJECTION,
                    "use_date=?",
                    new String[]{date}, null, null, null);
            if(cursor != null){
                try{
                    if(cursor.getCount() > 0){
                        cursor.moveToFirst();
                        return getDataByCursor(cursor);
                    }
                }finally{
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * UseHabitTable.PROJECTION must contain use_date, launcher_times and notification_times, as the
     * column indexes are used without checks.
     */
    private UseHabitBean getDataByCursor(Cursor cursor){
        UseHabitBean data = new UseHabitBean();
        data.setDate(cursor.getString(cursor.
                getColumnIndex(UseHabitTable.USE_DATE)));
        data.setLauncher_times(cursor.getInt(cursor.
                getColumnIndex(UseHabitTable.LAUNCHER_TIMES)));
        data.setNotification_times(cursor.getInt(cursor.
                getColumnIndex(UseHabitTable.NOTIFICATION_TIMES)));
        return data;
    }

    private ContentValues getInsertContentValues(UseHabitBean habitBean){
        ContentValues values =  new ContentValues();
        values.put(UseHabitTable.USE_DATE,habitBean.getDate());
        values.put(UseHabitTable.LAUNCHER_TIMES,habitBean.getLauncher_times());
        values.put(UseHabitTable.NOTIFICATION_TIMES,habitBean.getNotification_times());
        return values;
    }

    private ContentValues getUpdateContentValues(UseHabitBean habitBean){
        ContentValues values =  new ContentValues();
        values.put(UseHabitTable.USE_DATE,habitBean.getDate());
        values.put(UseHabitTable.LAUNCHER_TIMES,habitBean.getLauncher_times());
        values.put(UseHabitTable.NOTIFICATION_TIMES,habitBean.getNotification_times());
        return values;
    }

    // Sends the records of earlier dates as events and removes them afterwards.
    private void StatisticsUseHabitData(String date){
        if(mDB != null){
            // Selects rows whose use_date compares lower than the current key under SQLite's
            // comparison, so the current key's row is left in place.
            Cursor cursor = mDB.query(DatabaseConfig.USE_HABIT_TABLE_NAME, UseHabitTable.PROJECTION,
                    "use_date<?",
                    new String[]{date}, null, null, null);
            if(cursor != null){
                try{
                    if(cursor.getCount() > 0){
                        cursor.moveToFirst();
                        do{
                            UseHabitBean data = getDataByCursor(cursor);
                            UseHabitEvent statisticsObj = new UseHabitEvent(mContext, data);
                            statisticsObj.sendEvent();
                            // The row is deleted whatever sendEvent returns, and also when
                            // UseHabitEvent built no parameters because both counts were zero.
                            deleteDatabyDate(data.getDate());
                        }while(cursor.moveToNext());
                    }
                }finally{
                    cursor.close();
                }
            }
        }
    }
}
