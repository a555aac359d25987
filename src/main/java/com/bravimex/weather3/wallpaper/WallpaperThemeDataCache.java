/*
 * Keeps an in-memory, process-wide copy of the wallpaper themes: a list in load order, a map by
 * id, the id of the selected theme, lazily parsed per-theme type data and a list of image records.
 * init fills the list and map from the database through a callback. When WallpaperShareData says a
 * refresh is due, init also runs WallpaperJsonTask to fetch the theme list, save it to the
 * database and flag new themes. Other code then reads themes by id, adds or updates them and
 * selects one. Adding and updating themes is synchronized on the instance; selection, type data
 * and all getters are not.
 */
package com.bravimex.weather3.wallpaper;

import android.content.Context;
import android.util.Log;

import com.bravimex.weather3.config.WeatherConfig;
import com.bravimex.weather3.wallpaper.callback.GetWallpaperThemeDataCallback;
import com.bravimex.weather3.wallpaper.callback.WallpaperThemeObtainCallback;
import com.bravimex.weather3.wallpaper.data.WallpaperShareData;
import com.bravimex.weather3.wallpaper.data.manager.WallpaperDatabaseManager;
import com.bravimex.weather3.wallpaper.task.WallpaperJsonTask;
import com.bravimex.weather3.wallpaper.utils.WallpaperTypeParseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallpaperThemeDataCache {
    private static final String TAG = "WallpaperThemeDataCache";
    /**
     * Application context, so the singleton does not keep an activity alive.
     */
    private Context mContext;
    /**
     * Null until init's database callback delivers a non-empty list or a theme is added, so
     * callers of getWallpaperThemeDataList must handle null.
     */
    private List<WallpaperThemeData> mWallpaperThemeDataList;
    private Map<Integer, WallpaperThemeData> mWallpaperThemeDataMap;
    /**
     * Maps a theme id to that theme's type data, keyed by the strings WallpaperTypeParseUtils
     * returns; filled lazily by getWallpaperTypeData.
     */
    private Map<Integer, Map<String, WallpaperThemeTypeData>> mWallpaperThemeTypeDataMap;
    private static WallpaperThemeDataCache mWallpaperThemeDataCache;
    private List<WallpaperThemeImageData> mWallpaperThemeImageDataList;
    /**
     * -1 means no theme is selected, and getSelectWallpaperThemeData then returns null.
     */
    private int mSelectWallpaperThemeId = -1;

    private WallpaperThemeDataCache(Context context) {
        mContext = context.getApplicationContext();
        mWallpaperThemeDataMap = new HashMap<Integer, WallpaperThemeData>();
        mWallpaperThemeTypeDataMap = new HashMap<Integer, Map<String, WallpaperThemeTypeData>>();
    }

    /**
     * Lazily creates the single instance; only the first caller's context is used, and
     * synchronized keeps two threads from building two instances.
     */
    public static synchronized WallpaperThemeDataCache getInstance(
            Context context) {
        if (mWallpaperThemeDataCache == null) {
            mWallpaperThemeDataCache = new WallpaperThemeDataCache(context);
        }
        return mWallpaperThemeDataCache;
    }

    /**
     * 壁纸初始化
     */
    public void init() {
        GetWallpaperThemeDataCallback getWallpaperThemeDataCallback = new GetWallpaperThemeDataCallback() {
            @Override
            public void onWallpaperThemeDataCallback(
                    List<WallpaperThemeData> wallpaperThemeDataList) {
                // A null or empty result leaves the earlier list and map untouched.
                if (wallpaperThemeDataList != null && wallpaperThemeDataList.size() > 0) {
                    // The callback's list becomes the cache's list itself, so later adds go into
                    // that same list.
                    mWallpaperThemeDataList = wallpaperThemeDataList;
                    for (WallpaperThemeData wallpaperThemeData : wallpaperThemeDataList) {
                        // If several rows are marked selected, the last one in list order wins.
                        if (wallpaperThemeData.getThemeStatus() == WallpaperThemeStatus.SELECT_STATUS) {
                            mSelectWallpaperThemeId = wallpaperThemeData.getId();
                        }

                        // The map is not cleared first, so themes from an earlier load stay
                        // reachable by id even if they are absent from the new list.
                        mWallpaperThemeDataMap.put(wallpaperThemeData.getId(), wallpaperThemeData);
                    }
                }
            }
        };
        WallpaperDatabaseManager.getInstance(mContext).getWallpaperThemeDataFromDB(getWallpaperThemeDataCallback);
        // The theme list is fetched in the background at most once a day; new themes light the
        // Settings "new" dot until the theme screen is opened.
        if (WallpaperShareData.isNeedRequestWallpaper(mContext)) {
            new WallpaperJsonTask(new WallpaperThemeObtainCallback() {
                @Override
                public void onObtainTheme(List<WallpaperThemeData> dataList) {
                    // The request time is stored as soon as themes are obtained and before the
                    // database write, so the next refresh check counts from this moment.
                    WallpaperShareData.setWallpaperRequestTime(mContext, System.currentTimeMillis());
                    WallpaperDatabaseManager.getInstance(mContext).addWallpaperThemeData(dataList, this);
                }

                @Override
                public void onNewTheme(boolean result) {
                    // Only a true result sets the flag; false never clears a flag set earlier.
                    if (result) {
                        WallpaperShareData.setNewWallpaper(mContext, true);
                    }
                }
            }, WeatherConfig.getInstance(mContext)).execute();
        }
    }

    public List<WallpaperThemeData> getWallpaperThemeDataList() {
        return mWallpaperThemeDataList;
    }

    /**
     * Returns null for an unknown id and reads the map without locking.
     */
    public WallpaperThemeData getWallpaperThemeDataById(int id) {
        return mWallpaperThemeDataMap.get(id);
    }

    public synchronized void addWallpaperThemeData(
            WallpaperThemeData wallpaperThemeData) {
        if (wallpaperThemeData != null) {
            if (mWallpaperThemeDataList == null) {
                mWallpaperThemeDataList = new ArrayList<WallpaperThemeData>();
            }
            // There is no duplicate check: adding an id twice leaves both objects in the list,
            // while the map keeps the newer one.
            mWallpaperThemeDataList.add(wallpaperThemeData);

            mWallpaperThemeDataMap.put(wallpaperThemeData.getId(), wallpaperThemeData);
        }
    }

    public synchronized void updateWallpaperThemeData(
            WallpaperThemeData wallpaperThemeData) {
        if (wallpaperThemeData != null) {
            // The existing object is updated in place rather than replaced, so the list and the
            // map, which share it, both see the new values.
            WallpaperThemeData oldWallpaperThemeData = mWallpaperThemeDataMap.get(wallpaperThemeData.getId());
            if (oldWallpaperThemeData != null) {
                //修改内存中的信息
                updateOldWallpaperThemeData(oldWallpaperThemeData, wallpaperThemeData);
            } else {
                // A theme not yet cached is not added here; addWallpaperThemeData is needed for
                // that.
                Log.d(TAG, "[updateWallpaperThemeData] : no old wallpaperThemeData");
            }
        }
    }

    public synchronized void updateWallpaperThemeStatus(int wallpaperThemeId, int wallpaperThemeStatus) {
        WallpaperThemeData wallpaperThemeData = mWallpaperThemeDataMap.get(wallpaperThemeId);
        if (wallpaperThemeData != null) {
            // Changes only the in-memory status; mSelectWallpaperThemeId is not touched, so the
            // selection must be set separately.
            wallpaperThemeData.setThemeStatus(wallpaperThemeStatus);
        }
    }

    private void updateOldWallpaperThemeData(WallpaperThemeData oldWallpaperThemeData,
                                               WallpaperThemeData newWallpaperThemeData) {
        if (oldWallpaperThemeData != null && newWallpaperThemeData != null) {
            oldWallpaperThemeData.setName(newWallpaperThemeData.getName());
            oldWallpaperThemeData.setPath(newWallpaperThemeData.getPath());
            oldWallpaperThemeData.setSmallImgName(newWallpaperThemeData.getSmallImgName());
            oldWallpaperThemeData.setBigImgNameList(newWallpaperThemeData.getBigImgNameList());
            oldWallpaperThemeData.setThemeZipName(newWallpaperThemeData.getThemeZipName());
            // id, themeStatus and the size fields are not copied, so selection and download
            // progress survive a refresh of the theme list.
            oldWallpaperThemeData.setVersion(newWallpaperThemeData.getVersion());
        }
    }

    public void setSelectWallpaperThemeData(
            WallpaperThemeData selectWallpaperThemeData) {
        if (selectWallpaperThemeData != null) {
            // Records only the id: the theme's themeStatus is left unchanged, and if the object is
            // not in the map, getSelectWallpaperThemeData returns null.
            mSelectWallpaperThemeId = selectWallpaperThemeData.getId();
        }
    }

    public WallpaperThemeData getSelectWallpaperThemeData() {
        WallpaperThemeData selectWallpaperThemeData = null;
        if (mSelectWallpaperThemeId != -1) {
            selectWallpaperThemeData = mWallpaperThemeDataMap.get(mSelectWallpaperThemeId);
        }
        return selectWallpaperThemeData;
    }

    public void addWallpaperTypeData(WallpaperThemeData wallpaperThemeData,
                                       Map<String, WallpaperThemeTypeData> wallpaperThemeTypeDataMap) {
        // Null or empty maps are ignored, so a theme's stored entry is never replaced by an empty
        // one.
        if (wallpaperThemeData != null && wallpaperThemeTypeDataMap != null && wallpaperThemeTypeDataMap.size() > 0) {
            mWallpaperThemeTypeDataMap.put(wallpaperThemeData.getId(), wallpaperThemeTypeDataMap);
        }
    }

    public Map<String, WallpaperThemeTypeData> getWallpaperTypeData(
            Context context, WallpaperThemeData wallpaperThemeData) {
        if (context != null && wallpaperThemeData != null) {
            // A cache hit returns the stored map itself, not a copy.
            Map<String, WallpaperThemeTypeData> wallpaperThemeTypeDataMap = mWallpaperThemeTypeDataMap.get(wallpaperThemeData.getId());
            if (wallpaperThemeTypeDataMap != null && wallpaperThemeTypeDataMap.size() > 0) {
                return wallpaperThemeTypeDataMap;
            }

            // Parses with the cache's application context; the context argument only has to be
            // non-null. An empty parse result is not cached, so parsing is retried on the next
            // call.
            wallpaperThemeTypeDataMap = WallpaperTypeParseUtils.getWallpaperTypeData(mContext, wallpaperThemeData);

            if (wallpaperThemeTypeDataMap != null && wallpaperThemeTypeDataMap.size() > 0) {
                addWallpaperTypeData(wallpaperThemeData, wallpaperThemeTypeDataMap);
                return wallpaperThemeTypeDataMap;
            }
        }
        // Null when either argument is null or parsing produced nothing.
        return null;
    }

    public void setWallpaperThemeShowImageData(List<WallpaperThemeImageData> wallpaperThemeImageDataList) {
        // Stores the caller's list reference, and getWallpaperThemeShowImageData hands back that
        // same list.
        mWallpaperThemeImageDataList = wallpaperThemeImageDataList;
    }

    public List<WallpaperThemeImageData> getWallpaperThemeShowImageData() {
        return mWallpaperThemeImageDataList;
    }
}
