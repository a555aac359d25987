/*
 * Base for the database managers. It takes the shared SQLiteDatabase once, at construction, and
 * runs each submitted task on the database thread pool inside a transaction of its own.
 */
package com.bravimex.weather3.wallpaper.data.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bravimex.weather3.wallpaper.data.DatabaseManager;
import com.bravimex.weather3.wallpaper.data.DatabaseTask;
import com.bravimex.weather3.wallpaper.manager.WallpaperThreadManager;

import java.util.concurrent.ExecutorService;

/**
 * 数据库操作基类
 */
public class BaseDatabaseManager {

    private static final String TAG = "BaseDatabaseManager";

    protected SQLiteDatabase mDB;

    BaseDatabaseManager(Context context) {
        mDB = DatabaseManager.getInstance(context).getDataBase();
    }

    protected void submitDatabaseTask(final DatabaseTask task) {
        // With no database the task is dropped after a log line. The same happens, with no log,
        // when the pool is null, so any callback inside the task never fires.
        if (mDB == null) {
            Log.d(TAG, "database is null, can not submit task");
            return;
        }

        ExecutorService pool = WallpaperThreadManager.getInstance().getDatabaseThreadPool();
        if (pool != null) {
            pool.submit(new Runnable() {
                @Override
                public void run() {
                    // The task commits only if it returns normally. Any exception is printed and
                    // swallowed, and endTransaction then rolls back all of the task's writes.
                    mDB.beginTransaction();
                    try {
                        task.run();
                        mDB.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mDB.endTransaction();
                    }
                }
            });
        }
    }
}
