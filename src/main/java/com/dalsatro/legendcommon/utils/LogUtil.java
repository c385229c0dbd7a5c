/*
 * Static logger that writes each message to logcat, to a half-day log file on external storage, or
 * to both. Every switch starts off, and isDEBUG gates both outputs. Console output needs isPrint
 * and isDEBUG; file output needs saveToFile and isDEBUG. Each level method prints at its own Log
 * level and then always calls toFile, which checks its own flags, so the two outputs are switched
 * independently.
 */
package com.dalsatro.legendcommon.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {

    private static boolean isPrint = false;
    private static boolean saveToFile = false;
    private static boolean isDEBUG = false;
    private static String logDir = "com.dalsatro";

    public static void setIsPrint(boolean isPrint) {
        LogUtil.isPrint = isPrint;
    }

    public static void setSaveToFile(boolean saveToFile) {
        LogUtil.saveToFile = saveToFile;
    }

    public static void setIsDEBUG(boolean isDEBUG) {
        LogUtil.isDEBUG = isDEBUG;
    }

    public static void setLogDir(String dir) {
        // A null or blank directory is ignored, so logDir keeps its last valid value.
        if (dir != null && !dir.trim().isEmpty()) {
            logDir = dir;
        }
    }

    public static void e(String tag, String msg) {
        if (isPrint && isDEBUG) {
            Log.e(tag, msg);
        }
        toFile(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isPrint && isDEBUG) {
            Log.w(tag, msg);
        }
        toFile(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isPrint && isDEBUG) {
            Log.d(tag, msg);
        }
        toFile(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isPrint && isDEBUG) {
            Log.i(tag, msg);
        }
        toFile(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (isPrint && isDEBUG) {
            Log.v(tag, msg);
        }
        toFile(tag, msg);
    }

    private static void toFile(String tag, String msg) {
        if (saveToFile && isDEBUG) {
            // The directory sits under the external storage root, e.g. <root>/com.dalsatro/.
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + logDir + "/");
            // If the directory is missing and cannot be created, the message is dropped without
            // any error.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            // The name is "app-", the day as yyyyMMdd, "-", the locale's AM/PM marker and ".log".
            // That gives two files per day, one for each half.
            File file = new File(dir.getAbsolutePath() + new SimpleDateFormat("'/app-'yyyyMMdd-a'.log'", Locale.getDefault()).format(new Date()));
            try {
                if (!file.exists() && !file.createNewFile()) {
                    return;
                }
                // Opened in append mode with a new writer per message; the finally block closes it
                // even if an append throws.
                FileWriter fileWriter = new FileWriter(file, true);
                try {
                    // Each entry is one line: timestamp with weekday and milliseconds, then
                    // "tag:<tag>--->msg:<msg>" and a newline.
                    fileWriter.append(new SimpleDateFormat("yyyy/MM/dd E HH:mm:ss:SSS ", Locale.getDefault()).format(new Date()));
                    fileWriter.append(String.format("tag:%s", tag));
                    fileWriter.append(String.format("--->msg:%s\n", msg));
                } finally {
                    fileWriter.close();
                }
            } catch (IOException e) {
                // I/O failures are only printed, so logging never passes an IOException to the
                // caller.
                e.printStackTrace();
            }
        }
    }
}
