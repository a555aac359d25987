/*
 * Stores wallpaper theme records in SQLite and keeps a theme cache in step with them. Public
 * methods only build a DatabaseTask and hand it to the base class. Reads, inserts and status
 * changes therefore happen later on the database pool, each inside one transaction, and results
 * return through callbacks on that thread. The singleton's constructor queues a task that adds the
 * default theme row if it is missing. InsertWallpaperTask merges incoming theme lists by id and
 * version, and WallpaperThemeSelectTask moves the selected status from one theme to another.
 */
package com.bravimex.weather3.wallpaper.data.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.weather3.wallpaper.WallpaperConfig;
import com.bravimex.weather3.wallpaper.WallpaperThemeData;
import com.bravimex.weather3.wallpaper.WallpaperThemeDataCache;
import com.bravimex.weather3.wallpaper.WallpaperThemeStatus;
import com.bravimex.weather3.wallpaper.callback.GetWallpaperThemeDataCallback;
import com.bravimex.weather3.wallpaper.callback.WallpaperThemeObtainCallback;
import com.bravimex.weather3.wallpaper.data.DatabaseTask;
import com.bravimex.weather3.wallpaper.data.table.WallpaperThemeTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 壁纸数据库操作类
 */
public class WallpaperDatabaseManager extends BaseDatabaseManager {

    private static final String TAG = "WallpaperDbManager";

    /**
     * Joins the big image names into one column. A name that contains this character is split
     * apart when read back.
     */
    private static final String BIG_IMG_SEPARATE = ";";
    private static WallpaperDatabaseManager mWallpaperDatabaseManager;
    private Context mContext;

    /**
     * Lazy singleton built from the application context. While no instance exists, a null context
     * returns null instead of creating one.
     */
    public static synchronized WallpaperDatabaseManager getInstance(Context context) {
        if (mWallpaperDatabaseManager == null && context != null) {
            mWallpaperDatabaseManager = new WallpaperDatabaseManager(context.getApplicationContext());
        }
        return mWallpaperDatabaseManager;
    }

    private WallpaperDatabaseManager(Context context) {
        super(context);
        mContext = context;
        // Queues the default-row check at construction. That row is written without touching the
        // cache.
        addDefaultWallpaperThemeData();
    }

    /**
     * The lock covers only the queuing. The merge itself runs later in InsertWallpaperTask, which
     * reports through callback.onNewTheme.
     */
    public synchronized void addWallpaperThemeData(@NonNull List<WallpaperThemeData> wallpaperThemeDataList,
            WallpaperThemeObtainCallback callback) {
        Log.d(TAG, "[addWallpaperThemeData]");

        DatabaseTask task = new InsertWallpaperTask(wallpaperThemeDataList, callback);
        submitDatabaseTask(task);
    }

    /**
     * Decides whether a record with a newer version may overwrite the stored one, and copies the
     * stored status onto the new record when it may, so the status survives the overwrite. It
     * returns true when the zip name is unchanged or the stored status is LOCK or UNLOCK. A null
     * argument, or a changed zip name with any other stored status, returns false and the row
     * stays as it is.
     */
    private boolean isUpdateNewVersionThemeData(WallpaperThemeData originThemeData, WallpaperThemeData newThemeData) {
        boolean ret = false;
        if (originThemeData == null || newThemeData == null) {

        }else if (originThemeData.getThemeZipName().equals(newThemeData.getThemeZipName())) {
            newThemeData.setThemeStatus(originThemeData.getThemeStatus());
            ret = true;
        }else if (originThemeData.getThemeStatus() == WallpaperThemeStatus.LOCK_STATUS
                || originThemeData.getThemeStatus() == WallpaperThemeStatus.UNLOCK_STATUS) {
            newThemeData.setThemeStatus(originThemeData.getThemeStatus());
            ret = true;
        }

        return ret;
    }

    private void addDefaultWallpaperThemeData() {
        Log.d(TAG, "[addDefaultWallpaperThemeData]");
        DatabaseTask task = new WallpaperDatabaseManager.AddDefaultWallpaperTask();
        submitDatabaseTask(task);
    }

    /**
     * Only the id, name and SELECT status are set; every other field keeps WallpaperThemeData's
     * defaults.
     */
    private WallpaperThemeData getDefaultWallpaperThemeData() {
        WallpaperThemeData defaultWallpaperThemeData = new WallpaperThemeData();
        defaultWallpaperThemeData.setId(WallpaperConfig.DEFAULT_THEME_ID);
        defaultWallpaperThemeData.setName(WallpaperConfig.DEFAULT_THEME_NAME);
        defaultWallpaperThemeData.setThemeStatus(WallpaperThemeStatus.SELECT_STATUS);
        return defaultWallpaperThemeData;
    }

    /**
     * The callback receives the whole table, or null when the table is empty, on the database
     * thread.
     */
    public void getWallpaperThemeDataFromDB(GetWallpaperThemeDataCallback callback) {
        Log.d(TAG, "[getWallpaperThemeData]");
        DatabaseTask task = new WallpaperDatabaseManager.GetWallpaperTask(callback);
        submitDatabaseTask(task);
    }

    /**
     * Writes only the status column, to the database and not to the cache.
     */
    public void updateWallpaperThemeStatus(WallpaperThemeData wallpaperThemeData) {
        Log.d(TAG, "[updateWallpaperThemeStatus]");
        if (wallpaperThemeData != null) {
            DatabaseTask task = new UpdateWallpaperThemeTask(wallpaperThemeData);
            submitDatabaseTask(task);
        }
    }

    /**
     * Mutates the given object to SELECT and updates the cache right away, before the queued task
     * changes the database, so readers of the cache see the new choice before the row changes.
     */
    public void setWallpaperThemeSelect(WallpaperThemeData wallpaperThemeData) {
        Log.d(TAG, "[setWallpaperThemeSelect]");
        if (wallpaperThemeData != null) {
            Log.d(TAG, "[setWallpaperThemeSelect] : themeName = " + wallpaperThemeData.getName());
            wallpaperThemeData.setThemeStatus(WallpaperThemeStatus.SELECT_STATUS);
            WallpaperThemeDataCache.getInstance(mContext).setSelectWallpaperThemeData(wallpaperThemeData);

            DatabaseTask task = new WallpaperDatabaseManager.WallpaperThemeSelectTask(wallpaperThemeData);
            submitDatabaseTask(task);
        }
    }

    /**
     * Returns null rather than an empty list when the database is missing or the table has no
     * rows, so callers test for null. The cursor is closed in finally even if mapping a row
     * throws.
     */
    private List<WallpaperThemeData> queryWallpaperThemeData() {
        Log.d(TAG, "[queryWallpaperThemeData]");
        List<WallpaperThemeData> dataList = null;

        if (mDB != null) {
            Cursor c = null;
            try{
                c = mDB.query(WallpaperThemeTable.TABLE_NAME,
                        WallpaperThemeTable.WALLPAPER_THEME_SELECTION, null, null, null, null, null);
                if (c != null && c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        dataList = new ArrayList<>();
                        do {
                            dataList.add(getWallpaperThemeDataByCursor(c));
                        }while (c.moveToNext());
                        Log.d(TAG, "[queryWallpaperThemeData] size = " + dataList.size());
                    }
                }
            }finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return dataList;
    }

    /**
     * Looks up a theme by theme_id and maps the first matching row, or returns null.
     */
    private WallpaperThemeData queryWallpaperThemeDataById(int themeId) {
        WallpaperThemeData data = null;

        if (mDB != null) {
            Cursor c = null;
            try{
                c = mDB.query(WallpaperThemeTable.TABLE_NAME,
                        WallpaperThemeTable.WALLPAPER_THEME_SELECTION, "theme_id=?",
                        new String[]{String.valueOf(themeId)}, null, null, null);
                if (c != null && c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        data = getWallpaperThemeDataByCursor(c);
                    }
                }
            }finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return data;
    }

    /**
     * Finds a row whose status is SELECT. If several match, only the first one the cursor returns
     * is used.
     */
    private WallpaperThemeData querySelectWallpaperThemeData() {
        WallpaperThemeData data = null;

        if (mDB != null) {
            Cursor c = null;
            try{
                c = mDB.query(WallpaperThemeTable.TABLE_NAME,
                        WallpaperThemeTable.WALLPAPER_THEME_SELECTION, "status=?",
                        new String[]{String.valueOf(WallpaperThemeStatus.SELECT_STATUS)}, null, null, null);
                if (c != null && c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        data = getWallpaperThemeDataByCursor(c);
                    }
                }
            }finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return data;
    }

    /**
     * SQLiteDatabase.insert returns -1 on error, so only a positive row id counts as success. Only
     * then, and only when isCache is set, is the record added to the cache.
     */
    private synchronized void insertWallpaperThemeData(WallpaperThemeData wallpaperThemeData, boolean isCache) {
        if (mDB != null) {
            long row_id;
            row_id = mDB.insert(WallpaperThemeTable.TABLE_NAME,
                    null, getInsertContentValues(wallpaperThemeData));
            if (row_id > 0) {
                Log.d(TAG, "[insertWallpaperThemeData] : success");
                if (isCache) {
                    WallpaperThemeDataCache.getInstance(mContext).addWallpaperThemeData(wallpaperThemeData);
                }
            }else {
                Log.d(TAG, "[insertWallpaperThemeData] : fail");
            }

        }
    }

    private void updateWallpaperThemeData(WallpaperThemeData wallpaperThemeData, boolean isCache) {
        if (mDB != null) {
            // Overwrites every column of the row with the matching theme_id. The cache is updated
            // when isCache is set, even if no row matched.
            mDB.update(WallpaperThemeTable.TABLE_NAME,
                    getInsertContentValues(wallpaperThemeData), "theme_id=?",
                    new String[]{String.valueOf(wallpaperThemeData.getId())});
            if (isCache) {
                WallpaperThemeDataCache.getInstance(mContext).updateWallpaperThemeData(wallpaperThemeData);
            }
        }
    }

    /**
     * Maps every persisted field to its column. For a big image list such as [a.jpg, b.jpg], the
     * loop writes a.jpg;b.jpg, adding the separator only between items. A null or empty list
     * leaves BIG_IMG out of the values.
     */
    private ContentValues getInsertContentValues(WallpaperThemeData wallpaperThemeData) {
        ContentValues cv = new ContentValues();

        cv.put(WallpaperThemeTable.Impl.THEME_ID, wallpaperThemeData.getId());
        cv.put(WallpaperThemeTable.Impl.NAME, wallpaperThemeData.getName());
        cv.put(WallpaperThemeTable.Impl.PATH, wallpaperThemeData.getPath());
        cv.put(WallpaperThemeTable.Impl.STATUS, wallpaperThemeData.getThemeStatus());
        cv.put(WallpaperThemeTable.Impl.SMALL_IMG, wallpaperThemeData.getSmallImgName());
        if (wallpaperThemeData.getBigImgNameList() != null && wallpaperThemeData.getBigImgNameList().size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i=0; i<wallpaperThemeData.getBigImgNameList().size(); i++) {
                sb.append(wallpaperThemeData.getBigImgNameList().get(i));
                if (i < wallpaperThemeData.getBigImgNameList().size() - 1) {
                    sb.append(BIG_IMG_SEPARATE);
                }
            }
            cv.put(WallpaperThemeTable.Impl.BIG_IMG, sb.toString());
        }
        cv.put(WallpaperThemeTable.Impl.ZIP_NAME, wallpaperThemeData.getThemeZipName());
        cv.put(WallpaperThemeTable.Impl.ZIP_SIZE, wallpaperThemeData.getThemeSize());
        cv.put(WallpaperThemeTable.Impl.ZIP_DOWNLOAD_SIZE, wallpaperThemeData.getThemeDownloadSize());
        cv.put(WallpaperThemeTable.Impl.VERSION, wallpaperThemeData.getVersion());

        return cv;
    }

    private ContentValues getUpdateStatusContentValues(WallpaperThemeData wallpaperThemeData) {
        ContentValues cv = new ContentValues();

        cv.put(WallpaperThemeTable.Impl.STATUS, wallpaperThemeData.getThemeStatus());

        return cv;
    }

    /**
     * Reads the row at the cursor's current position. Each column must be in the
     * WALLPAPER_THEME_SELECTION projection, because getColumnIndex gives -1 for a missing column.
     */
    private WallpaperThemeData getWallpaperThemeDataByCursor(Cursor c) {
        WallpaperThemeData wallpaperThemeData = new WallpaperThemeData();

        wallpaperThemeData.setId(c.getInt(c.getColumnIndex(WallpaperThemeTable.Impl.THEME_ID)));
        wallpaperThemeData.setName(c.getString(c.getColumnIndex(WallpaperThemeTable.Impl.NAME)));
        wallpaperThemeData.setPath(c.getString(c.getColumnIndex(WallpaperThemeTable.Impl.PATH)));
        wallpaperThemeData.setThemeStatus(c.getInt(c.getColumnIndex(WallpaperThemeTable.Impl.STATUS)));
        wallpaperThemeData.setSmallImgName(c.getString(c.getColumnIndex(WallpaperThemeTable.Impl.SMALL_IMG)));
        String bigImg = c.getString(c.getColumnIndex(WallpaperThemeTable.Impl.BIG_IMG));
        if (!TextUtils.isEmpty(bigImg)) {
            List<String> bigImgNameList = new ArrayList<>();
            // Reverses the join, so a.jpg;b.jpg becomes [a.jpg, b.jpg]. An empty or null column
            // leaves the list unset.
            String[] bigImgNameArray = bigImg.split(BIG_IMG_SEPARATE);
            for (String str : bigImgNameArray) {
                bigImgNameList.add(str);
            }
            wallpaperThemeData.setBigImgNameList(bigImgNameList);
        }
        wallpaperThemeData.setThemeZipName(c.getString(c.getColumnIndex(WallpaperThemeTable.Impl.ZIP_NAME)));
        wallpaperThemeData.setThemeSize(c.getLong(c.getColumnIndex(WallpaperThemeTable.Impl.ZIP_SIZE)));
        wallpaperThemeData.setThemeDownloadSize(c.getLong(c.getColumnIndex(WallpaperThemeTable.Impl.ZIP_DOWNLOAD_SIZE)));
        wallpaperThemeData.setVersion(c.getInt(c.getColumnIndex(WallpaperThemeTable.Impl.VERSION)));

        return wallpaperThemeData;
    }

    /**
     * 插入壁纸数据库任务
     */
    private class InsertWallpaperTask implements DatabaseTask {

        List<WallpaperThemeData> wallpaperThemeDataList;
        WallpaperThemeObtainCallback callback;

        InsertWallpaperTask(List<WallpaperThemeData> list, WallpaperThemeObtainCallback callback) {
            this.wallpaperThemeDataList = list;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Loads the stored rows so that incoming themes can be matched by id.
            List<WallpaperThemeData> wallpaperThemeOriginDataList = queryWallpaperThemeData();
            boolean hasNewTheme = false;
            if (wallpaperThemeOriginDataList != null && wallpaperThemeOriginDataList.size() > 0) {
                Map<Integer, WallpaperThemeData> wallpaperThemeOriginDataMap = new HashMap<>();
                for (WallpaperThemeData data : wallpaperThemeOriginDataList) {
                    wallpaperThemeOriginDataMap.put(data.getId(), data);
                }

                // The map is not updated after an insert, so a repeated id in the incoming list
                // also takes the insert path.
                for (WallpaperThemeData data : wallpaperThemeDataList) {
                    // An unknown id is a new theme: it starts locked and sets hasNewTheme.
                    if (wallpaperThemeOriginDataMap.get(data.getId()) == null) {
                        data.setThemeStatus(WallpaperThemeStatus.LOCK_STATUS);
                        insertWallpaperThemeData(data, true);
                        hasNewTheme = true;
                    }else {
                        WallpaperThemeData originThemeData = wallpaperThemeOriginDataMap.get(data.getId());
                        // Only a strictly higher version is considered, and updates do not count
                        // as new themes. For example, stored id 2 at version 1 and incoming id 2
                        // at version 2 with the same zip name: the row is rewritten and keeps its
                        // stored status.
                        if (originThemeData.getVersion() < data.getVersion()) {
                            if (isUpdateNewVersionThemeData(originThemeData, data)) {
                                updateWallpaperThemeData(data, true);
                            }
                        }
                    }
                }
            }else {
                // Empty table: the default theme goes in first, cached this time, then every
                // incoming theme goes in locked. hasNewTheme stays false only when the incoming
                // list is empty.
                insertWallpaperThemeData(getDefaultWallpaperThemeData(), true);

                for (WallpaperThemeData data : wallpaperThemeDataList) {
                    data.setThemeStatus(WallpaperThemeStatus.LOCK_STATUS);
                    insertWallpaperThemeData(data, true);
                    hasNewTheme = true;
                }
            }

            // Runs on the database thread inside the transaction; an exception earlier in the task
            // skips it.
            if (callback != null) {
                callback.onNewTheme(hasNewTheme);
            }
        }
    }

    /**
     * 添加默认壁纸数据库任务
     */
    private class AddDefaultWallpaperTask implements DatabaseTask {

        @Override
        public void run() {
            // Inserts the default only when its id is absent, so running this again adds no second
            // default row.
            WallpaperThemeData wallpaperThemeData = queryWallpaperThemeDataById(WallpaperConfig.DEFAULT_THEME_ID);
            if (wallpaperThemeData == null) {
                insertWallpaperThemeData(getDefaultWallpaperThemeData(), false);
            }
        }
    }

    /**
     * 获取壁纸数据库任务
     */
    private class GetWallpaperTask implements DatabaseTask {

        GetWallpaperThemeDataCallback callback;

        GetWallpaperTask(GetWallpaperThemeDataCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (callback != null) {
                // Queries and delivers within this task's transaction, on the pool thread.
                callback.onWallpaperThemeDataCallback(queryWallpaperThemeData());
            }
        }
    }

    /**
     * 更新壁纸数据库任务
     */
    private class UpdateWallpaperThemeTask implements DatabaseTask {

        WallpaperThemeData wallpaperThemeData;

        UpdateWallpaperThemeTask(WallpaperThemeData wallpaperThemeData) {
            this.wallpaperThemeData = wallpaperThemeData;
        }

        @Override
        public void run() {
            // When run directly from WallpaperThemeSelectTask, this joins that task's transaction
            // instead of starting one of its own.
            if (mDB != null) {
                mDB.update(WallpaperThemeTable.TABLE_NAME,
                        getUpdateStatusContentValues(wallpaperThemeData), "theme_id=?",
                        new String[]{String.valueOf(wallpaperThemeData.getId())});
            }
        }
    }

    /**
     * Moves the selection. The previously selected theme (status 8) is set to 7, first in the
     * cache and then in the database. The status writes run directly inside this task, so the next
     * select task sees them.
     */
    private class WallpaperThemeSelectTask implements DatabaseTask {

        WallpaperThemeData wallpaperThemeData;

        WallpaperThemeSelectTask(WallpaperThemeData wallpaperThemeData) {
            this.wallpaperThemeData = wallpaperThemeData;
        }

        @Override
        public void run() {
            if (mDB != null) {
                // The current SELECT row, read before this task writes anything.
                WallpaperThemeData currentSelectTheme = querySelectWallpaperThemeData();
                // Reselecting the same theme, or having no theme selected, skips the demotion and
                // only writes the new status.
                if (currentSelectTheme != null && currentSelectTheme.getId() != wallpaperThemeData.getId()) {
                    // The old choice becomes USABLE in both the cache and the database, so it no
                    // longer holds SELECT.
                    currentSelectTheme.setThemeStatus(WallpaperThemeStatus.USABLE_STATUS);
                    WallpaperThemeDataCache.getInstance(mContext).updateWallpaperThemeStatus(
                            currentSelectTheme.getId(), WallpaperThemeStatus.USABLE_STATUS);
                    // Both writes share this task's transaction, so an exception rolls back the
                    // demotion and the new selection together.
                    new UpdateWallpaperThemeTask(currentSelectTheme).run();
                    new UpdateWallpaperThemeTask(wallpaperThemeData).run();
                }else {
                    new UpdateWallpaperThemeTask(wallpaperThemeData).run();
                }
            }
        }
    }
}
