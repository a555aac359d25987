/*
 * Keeps one static shared wrapper around an SQLiteOpenHelper for the statistics database, whose
 * onCreate builds the use_habit table. Callers go through getInstance and then getDatabase.
 * getDatabase opens the database file and creates the schema on first use.
 */
package com.bravimex.weather3.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravimex.weather3.data.database.table.UseHabitTable;

public class StatisticsDatabaseHelper
{
    private static volatile StatisticsDatabaseHelper mHelper;
    private StatisticsHelper mStatisticsHelper;

    private static Context mContext;

    public static StatisticsDatabaseHelper getInstance(Context context)
    {
        // The context is stored before construction because the private constructor reads it.
        // Later calls overwrite the field but keep reusing the existing helper.
        mContext = context;

        if (mHelper == null) {
            mHelper = new StatisticsDatabaseHelper();
        }

        return mHelper;
    }

    private StatisticsDatabaseHelper()
    {
        mStatisticsHelper = new StatisticsHelper(mContext);
    }

    public SQLiteDatabase getDatabase()
    {
        return mStatisticsHelper.getWritableDatabase();
    }

    public static class StatisticsHelper extends SQLiteOpenHelper
    {
        public StatisticsHelper(Context context)
        {
            super(context, DatabaseConfig.STATISTICS_DATABASE_NAME, null,
                    DatabaseConfig.STATISTICS_DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(UseHabitTable.CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {

        }

        /**
         * This empty override replaces SQLiteOpenHelper's default downgrade behaviour, which
         * throws an exception.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {

        }
    }
}
