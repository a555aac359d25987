/*
 * Fetches the wallpaper theme catalogue as JSON and turns it into a list of WallpaperThemeData
 * records for a callback. getRequestInterface supplies the address, chosen by the config's debug
 * flag, and onSuccess parses the body so that every theme shares the top-level "prefix" as its
 * path. The callback only hears about a non-empty list: an empty body, a missing prefix, an empty
 * "theme" array or a JSONException all end with a log line or stack trace and no callback.
 */
package com.bravimex.weather3.wallpaper.task;

import android.text.TextUtils;
import android.util.Log;

import com.bravimex.weather3.config.WeatherConfig;
import com.bravimex.weather3.wallpaper.WallpaperThemeData;
import com.bravimex.weather3.wallpaper.callback.WallpaperThemeObtainCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperJsonTask extends WallpaperRequestTask {

    private static final String TAG = "WallpaperJsonTask";

    private WallpaperThemeObtainCallback mThemeObtainCallback;
    private WeatherConfig mWeatherConfig;

    public WallpaperJsonTask(WallpaperThemeObtainCallback callback, WeatherConfig weatherConfig) {
        mThemeObtainCallback = callback;
        mWeatherConfig = weatherConfig;
    }

    @Override
    public String getRequestInterface() {
        // A null config falls back to the release address rather than the debug one.
        return (mWeatherConfig != null && mWeatherConfig.isDebug())
                ? "http://cdn.weather-vendor.example/weather-wallpaper/debug/wallpaper.json"
                : "http://cdn.weather-vendor.example/weather-wallpaper/wallpaper.json";
    }

    @Override
    public void onSuccess(String result) {
        Log.d(TAG, "[onSuccess] : " + result);

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject wallpaperJsonObject = new JSONObject(result);

                // optString yields an empty string when "prefix" is absent, which sends parsing to
                // the else branch below.
                String path = wallpaperJsonObject.optString("prefix");
                if (!TextUtils.isEmpty(path)) {
                    JSONArray themeJsonArray = wallpaperJsonObject.optJSONArray("theme");
                    if (themeJsonArray != null && themeJsonArray.length() > 0) {
                        List<WallpaperThemeData> wallpaperThemeDataList = new ArrayList<WallpaperThemeData>();
                        for (int i = 0; i < themeJsonArray.length(); i++) {
                            JSONObject wallpaperTheme = themeJsonArray.optJSONObject(i);

                            WallpaperThemeData wallpaperThemeData = new WallpaperThemeData();
                            // Missing fields do not fail the parse: optInt gives 0 and optString
                            // gives an empty string.
                            wallpaperThemeData.setId(wallpaperTheme.optInt("id"));
                            wallpaperThemeData.setName(wallpaperTheme.optString("name"));
                            // The one top-level prefix is copied into every theme, so all themes
                            // resolve their files against the same path.
                            wallpaperThemeData.setPath(path);
                            wallpaperThemeData.setSmallImgName(wallpaperTheme.optString("small_img"));

                            JSONArray bigImgJsonArray = wallpaperTheme.optJSONArray("big_img");
                            // When "big_img" is absent or empty, setBigImgNameList is never called
                            // and the record keeps whatever list it started with.
                            if (bigImgJsonArray != null && bigImgJsonArray.length() > 0) {
                                List<String> bigImgList = new ArrayList<String>();
                                for (int j = 0; j < bigImgJsonArray.length(); j++) {
                                    bigImgList.add(bigImgJsonArray.optString(j));
                                }
                                wallpaperThemeData.setBigImgNameList(bigImgList);
                            }

                            wallpaperThemeData.setThemeZipName(wallpaperTheme.optString("zip"));
                            wallpaperThemeData.setVersion(wallpaperTheme.optInt("version"));

                            wallpaperThemeDataList.add(wallpaperThemeData);
                        }

                        // The callback is reached only after every array entry has been turned
                        // into a record, so it gets the whole list in one call.
                        if (wallpaperThemeDataList != null && wallpaperThemeDataList.size() > 0) {
                            if (mThemeObtainCallback != null) {
                                mThemeObtainCallback.onObtainTheme(wallpaperThemeDataList);
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "prefix is null");
                }
            } catch (JSONException e) {
                // A malformed body is only printed, and the callback is never invoked for it.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFail(String errorMsg) {
        // A request failure is logged only; mThemeObtainCallback is not told about it.
        Log.d(TAG, "[onFail] : " + errorMsg);
    }


}
