/*
 * Helpers for the app's output files on external storage: one folder named after the app,
 * timestamped mp4 file names, human-readable sizes and a check that storage is mounted.
 * createVideoFile calls getAppDirectory, so the folder is created before a file path inside it is
 * returned.
 */
package com.valbeno.vidifymusicvideo.util;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

    public static File getAppDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory(), "VidifyMusicVideo");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    public static File createVideoFile(String title) {
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Non-word characters are removed, so a title of "My Song!" becomes "MySong_", while a
        // null title adds nothing.
        String safeTitle = title != null ? title.replaceAll("\\W+", "") + "_" : "";
        return new File(getAppDirectory(), "VidifyMusicVideo" + "_" + safeTitle + timestamp + ".mp4");
    }

    public static String formatFileSize(long size) {
        if (size <= 0)
            return "0";
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The exponent picks the unit, so 1536 gives about 1.06, truncated to 1, which is
        // formatted as "1.5 KB"; a size of 500 gives 0 and "500 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
