/*
 * Sends info and error lines to Android's log, all under one fixed tag.
 */
package cn.calsaza.function.util;

import android.util.Log;

/**
 * The app's log.
 */
public class Logger {

    private static final String TAG = "calsaza";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
