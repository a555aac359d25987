/*
 * Writes a Bitmap as a PNG file to a path on external storage, first checking that the storage is
 * mounted and optionally creating missing parent directories. Every error is printed and
 * swallowed, so callers get no signal of failure.
 */
package com.bravimex.weather3.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * save bitmap to SD
     */
    public static void writeBitmapToSD(String path, Bitmap bitmap, boolean isCreatePath) {
        File file = null;
        FileOutputStream fos = null;
        try {
            file = new File(path);
            if (!FileUtils.isCanUseSD()) {
                return;
            }
            // Directories are only created when isCreatePath is true and the file does not yet
            // exist; otherwise the FileOutputStream below fails if the parent is missing.
            if (!file.exists() && isCreatePath) {
                String parentPath = file.getParent();
                File parentFile = new File(parentPath);
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                    file.createNewFile();
                }
            }
            fos = new FileOutputStream(path);
            // PNG is lossless, so the encoder ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * check whether SD card avaliable
     */
    public static boolean isCanUseSD() {
        try {
            // Any state other than mounted, including mounted read-only, counts as unusable.
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
