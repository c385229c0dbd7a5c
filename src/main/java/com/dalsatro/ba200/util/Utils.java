package com.dalsatro.ba200.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Helpers of the settings screens; the version and dp helpers hand on to tools.Utils.
 */
public class Utils {

    /**
     * The whole asset file as one string with its line breaks dropped; "" if it cannot be read.
     */
    public static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * The version name behind a "V", e.g. "V1.0".
     */
    public static String getVersion(Context context) {
        return "V" + com.dalsatro.ba200.tools.Utils.getAppVersionName(context);
    }

    public static int dpToPx(Context context, int dp) {
        return com.dalsatro.ba200.tools.Utils.dip2px(context, dp);
    }

    /**
     * Deletes the directory with everything in it; a missing path does nothing.
     */
    public static void deleteDir(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDir(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }
}
