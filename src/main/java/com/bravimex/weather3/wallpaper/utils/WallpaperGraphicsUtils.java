package com.bravimex.weather3.wallpaper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bravimex.weather3.wallpaper.WallpaperThemeImageData;

/**
 * Decodes a wallpaper image from a file path. When both recorded dimensions in the image data are
 * positive, it scales the image to the recorded width; otherwise it decodes at full size.
 */
public class WallpaperGraphicsUtils {
    private static final String TAG = "WallpaperGraphicsUtils";

    public static Bitmap getWallpaperThumbnailBitmap(Context context,String path, WallpaperThemeImageData imageData) {
        Bitmap bitmap = null;

        int w = 0;
        int h = 0;

        if (imageData != null) {
            w = imageData.getImageWidth();
        }

        if (imageData != null) {
            h = imageData.getImageHeight();
        }

        Log.d(TAG,"[getWallpaperThumbnailBitmap] path = " + path + " w = " + w + " h = " + h);

        if (w > 0 && h > 0) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // 先只读取图片长宽，此时把options.inJustDecodeBounds 设为true
            newOpts.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(path, newOpts);

            Log.d(TAG, "bitmap w = " + newOpts.outWidth + " bitmap h = " + newOpts.outHeight);

            // 读取图片长宽
            newOpts.inJustDecodeBounds = false;
            // Ratio of actual to wanted width; a 1080-pixel-wide file with w = 540 gives 2.0.
            double widthScale = newOpts.outWidth / (double) w;

            // 设置缩放比例
            float densityDpi = context.getResources().getDisplayMetrics().densityDpi;
            // Decoding scales by inTargetDensity / inDensity, so at 480 dpi the example gives 480
            // / 960 = 0.5 and a 540-pixel-wide bitmap. Height shrinks by the same factor, so the
            // recorded h only gates this branch.
            newOpts.inDensity = (int) (densityDpi * widthScale);
            newOpts.inTargetDensity = (int) densityDpi;
            // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
            bitmap = BitmapFactory.decodeFile(path, newOpts);
        } else {
            bitmap = BitmapFactory.decodeFile(path);
        }

        return bitmap;
    }
}
