/*
 * Loads a wallpaper theme's type table and images from app storage under
 * filesDir/WALLPAPER_DIRECTORY/<theme name>. getWallpaperTypeData finds the JSON type file
 * anywhere beneath the theme directory, reads it into one string and turns its array into a map
 * keyed by type and category. getWallpaperThemeBitmap uses the same directory and recursive search
 * to find the image named by one type entry, then decodes it. Both public methods return null when
 * an argument is null or the directory or file is missing.
 */
package com.bravimex.weather3.wallpaper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.weather3.wallpaper.WallpaperConfig;
import com.bravimex.weather3.wallpaper.WallpaperThemeData;
import com.bravimex.weather3.wallpaper.WallpaperThemeTypeData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperTypeParseUtils {
    private static final String TAG = "WallpaperTypeParseUtils";

    public static Map<String, WallpaperThemeTypeData> getWallpaperTypeData(Context context, WallpaperThemeData wallpaperThemeData) {
        if (context != null && wallpaperThemeData != null) {
            File file = context.getFilesDir();
            String filePath = file.getAbsolutePath();
            File wallpaperDir = new File(filePath, WallpaperConfig.WALLPAPER_DIRECTORY);
            File wallpaperThemeDir = new File(wallpaperDir, wallpaperThemeData.getName());
            String typeJsonFileName = WallpaperConfig.WALLPAPER_TYPE_JSON_NAME;
            if (wallpaperThemeDir.exists()) {
                File typeJsonFile = getWallpaperFile(wallpaperThemeDir, typeJsonFileName);
                if (typeJsonFile != null && typeJsonFile.exists() && typeJsonFile.isFile()) {
                    String typeJsonContent = getWallpaperTypeJsonContent(typeJsonFile);
                    Log.d(TAG, "[getWallpaperTypeData] : json content = " + typeJsonContent);
                    // An empty string comes back both for an empty file and for a read failure,
                    // and either case ends in null.
                    if (!TextUtils.isEmpty(typeJsonContent)) {
                        Map<String, WallpaperThemeTypeData> map = parseWallpaperTypeData(typeJsonContent);
                        return map;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search in listFiles order: a subdirectory listed before a matching file is
     * searched first, and the first file whose name equals wallpaperFileName wins. Only files
     * match, never directories. listFiles gives null for a non-directory or on an I/O error, which
     * yields null here.
     */
    private static File getWallpaperFile(File file, String wallpaperFileName) {
        File wallpaperFile = null;
        File[] srcFiles = file.listFiles();
        if (srcFiles != null) {
            for (int i = 0; i < srcFiles.length; i++) {
                File srcFile = srcFiles[i];
                if (srcFile.isDirectory()) {
                    wallpaperFile = getWallpaperFile(srcFile, wallpaperFileName);
                    if (wallpaperFile != null) {
                        break;
                    }
                } else {
                    if (wallpaperFileName.equals(srcFile.getName())) {
                        wallpaperFile = srcFile;
                        break;
                    }
                }
            }
        }
        return wallpaperFile;
    }

    private static String getWallpaperTypeJsonContent(File file) {
        String json = "";
        FileInputStream fis = null;
        BufferedReader bufferedReader = null;
        try {
            fis = new FileInputStream(file);
            bufferedReader = new BufferedReader(new InputStreamReader(fis));
            String tmp = "";
            // readLine strips line terminators, so lines are joined directly; JSON treats newlines
            // only as whitespace, so the parsed result is unchanged.
            while ((tmp = bufferedReader.readLine()) != null) {
                json = json + tmp;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the wrapped InputStreamReader and FileInputStream.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    private static Map<String, WallpaperThemeTypeData> parseWallpaperTypeData(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
                // An empty array falls through to return null, the same as a parse failure.
                if (jsonArray != null && jsonArray.length() > 0) {
                    Map<String, WallpaperThemeTypeData> map = new HashMap<String, WallpaperThemeTypeData>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        WallpaperThemeTypeData wallpaperThemeTypeData = new WallpaperThemeTypeData();
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        // Through the opt getters, missing fields become 0, or an empty string for
                        // img.
                        wallpaperThemeTypeData.setType(jsonObject.optInt("type"));
                        wallpaperThemeTypeData.setCategory(jsonObject.optInt("category"));
                        wallpaperThemeTypeData.setName(jsonObject.optString("img"));
                        wallpaperThemeTypeData.setEffect(jsonObject.optInt("effect"));
                        // The key is type, separator and category as text, so type 2 and category
                        // 3 give "2" + separator + "3". A later entry with the same pair replaces
                        // an earlier one in the map.
                        String key = wallpaperThemeTypeData.getType()+WallpaperConfig.WALLPAPER_TYPE_SEPARATED+wallpaperThemeTypeData.getCategory();
                        map.put(key, wallpaperThemeTypeData);
                    }
                    return map;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Bitmap getWallpaperThemeBitmap(Context context, WallpaperThemeData wallpaperThemeData, WallpaperThemeTypeData wallpaperThemeTypeData) {
        if (context != null && wallpaperThemeData != null && wallpaperThemeTypeData != null) {
            File file = context.getFilesDir();
            String filePath = file.getAbsolutePath();
            File wallpaperDir = new File(filePath, WallpaperConfig.WALLPAPER_DIRECTORY);
            File wallpaperThemeDir = new File(wallpaperDir, wallpaperThemeData.getName());
            if (wallpaperThemeDir.exists()) {
                // For an entry built by getWallpaperTypeData, the name is the img field from the
                // JSON, so this finds that image file anywhere under the theme directory.
                File wallpaperImageFile = getWallpaperFile(wallpaperThemeDir, wallpaperThemeTypeData.getName());
                if (wallpaperImageFile != null && wallpaperImageFile.exists() && wallpaperImageFile.isFile()) {
                    // Decoded without sampling or scaling options; BitmapFactory returns null if
                    // the file is not a decodable image.
                    Bitmap bitmap = BitmapFactory.decodeFile(wallpaperImageFile.getAbsolutePath());
                    return bitmap;
                }
            }
        }
        return null;
    }
}
