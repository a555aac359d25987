package com.bravimex.weather3.wallpaper.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class WallpaperZipUtils {
    private static final String TAG = "WallpaperZipUtils";

    /**
     * Extracts every entry into outPathString, overwriting existing files. Returns false on the
     * first exception, and entries written before it stay on disk.
     */
    public static boolean Unzip(String zipFileString, String outPathString) {
        Log.d(TAG, "[Unzip] : zipFile = " + zipFileString + " targetDir = " + outPathString);
        int BUFFER = 4096;

        ZipInputStream inZip = null;
        try {
            String strEntry;
            inZip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFileString)));
            // The trailing separator keeps the prefix check from accepting a sibling such as
            // "out2" when the target is "out".
            String targetCanonicalPath = new File(outPathString).getCanonicalPath() + File.separator;
            ZipEntry zipEntry;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                strEntry = zipEntry.getName();
                String tmpPath = outPathString;
                // 跳过会解压到目标目录之外的条目
                if (!new File(tmpPath, strEntry).getCanonicalPath().startsWith(targetCanonicalPath)) {
                    Log.d(TAG, "[Unzip] : skip entry outside targetDir = " + strEntry);
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    File folder = new File(tmpPath, strEntry);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                } else {
                    byte[] buffer = new byte[BUFFER];
                    File file = new File(tmpPath, strEntry);

                    // 看一下上层目录是否存在，不存在，要创建
                    if (file.getParent() != null) {
                        File parent = new File(file.getParent());
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                    }

                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream buffOut = new BufferedOutputStream(fos, BUFFER);
                    try {
                        int bytesRead = 0;
                        // On ZipInputStream, read returns -1 at the end of the current entry, not
                        // the end of the archive.
                        while ((bytesRead = inZip.read(buffer, 0, BUFFER)) != -1) {
                            buffOut.write(buffer, 0, bytesRead);
                        }

                        buffOut.flush();
                    } finally {
                        buffOut.close();
                    }
                }
            }
            // Returns true even when some entries were skipped.
            return true;
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
