/*
 * The SDK's log, written to logcat under one tag.
 */
package com.xd.intl.common.utils;

import android.util.Log;

public final class XDLogger {
    /**
     * This is the same tag that EnvHelper.isLogDebuggable queries.
     */
    private static final String TAG = "XDGSDK";

    private XDLogger() {
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null", because the Log methods reject
        // a null message.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
