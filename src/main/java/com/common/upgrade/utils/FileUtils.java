package com.common.upgrade.utils;

import android.util.Log;

import java.io.File;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Create a file and its parent directories if they do not exist; an existing file is left as it is
     */
    public static void createNewFile(File file) throws Exception {
        // A null file is ignored without error.
        if (file != null) {
            Log.i(TAG, "create file:" + file);
            File pfile = file.getParentFile();
            if (pfile != null && !pfile.exists()) {
                // Failure is only logged; createNewFile below then throws IOException if the
                // parent still does not exist.
                boolean ret = pfile.mkdirs();
                Log.i(TAG, "create parent file:" + ret);
            }
            if (!file.exists()) {
                boolean ret = file.createNewFile();
                Log.i(TAG, "create file:" + ret);
            }
        }
    }

}
