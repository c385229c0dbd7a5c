/*
 * Each logging method checks the static DEBUG flag before it calls Log, so nothing is written
 * until setDEBUG(true). e and v log under the fixed tag "lib", and w logs under the tag the caller
 * passes.
 */
package com.dalsatro.lib.utils;

import android.util.Log;

/**
 * Logging of the lib classes; silent until setDEBUG(true).
 */
public class LogUtils {

    private static final String TAG = "lib";
    private static boolean DEBUG = false;

    public static void setDEBUG(boolean debug) {
        DEBUG = debug;
    }

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static void w(String tag, Throwable tr) {
        if (DEBUG) {
            Log.w(tag, tr);
        }
    }

    public static void v(String msg) {
        if (DEBUG) {
            Log.v(TAG, msg);
        }
    }
}
