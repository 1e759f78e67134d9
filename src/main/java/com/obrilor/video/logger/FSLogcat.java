/*
 * Thin static wrappers over android.util.Log; each passes the message through String.valueOf, so a
 * null message is logged as the text "null", and the one-argument i and e use the default tag.
 */
package com.obrilor.video.logger;

import android.util.Log;

/**
 * Logcat output of the app under one default tag.
 */
public class FSLogcat {

    private static final String TAG = "obrilor";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
