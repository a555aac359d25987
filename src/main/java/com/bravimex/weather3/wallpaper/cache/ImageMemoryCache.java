/*
 * Holds decoded wallpaper bitmaps in an LRU cache keyed by name and sized in bytes, locking the
 * cache object around each lookup, insert and removal.
 */
package com.bravimex.weather3.wallpaper.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

public class ImageMemoryCache {

    private static LruCache<String, Bitmap> mLruCache = null;

    public ImageMemoryCache(Context context) {
        // get cache size
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = manager.getMemoryClass();
        // Budget is one eighth of the app's memory class, in bytes: memClass 64 gives
        // 1024*1024*64/8 = 8,388,608.
        int cacheSize = 1024 * 1024 * memClass / 8;

        mLruCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bytes per row times rows, the same unit as the budget; a 1080x1920 ARGB_8888
                // bitmap counts 4320*1920 = 8,294,400.
                return value.getRowBytes() * value.getHeight();
            }

        };
    }

    public Bitmap getBitmapFromCache(String name) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(name)) {
            return bitmap;
        } else {
            synchronized (mLruCache) {
                bitmap = mLruCache.get(name);
                if (bitmap != null) {
                    mLruCache.remove(name);
                    mLruCache.put(name, bitmap);
                    return bitmap;
                }
            }
        }

        return bitmap;
    }

    public void addBitmapToCache(String name, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (mLruCache) {
                mLruCache.put(name, bitmap);
            }
        }
    }

    public void removieBitmapFromCache(String name) {
        if (mLruCache != null) {
            synchronized (mLruCache) {
                mLruCache.remove(name);
            }
        }
    }

    public void clearAllCache() {
        mLruCache.evictAll();
    }
}
