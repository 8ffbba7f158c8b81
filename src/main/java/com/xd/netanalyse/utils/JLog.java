/*
 * The probe's log. Each level prints only while its SHOW_ flag is on; UCConfig.handleConfig sets
 * the flags from the chosen log level, and until then they stand as for RELEASE.
 */
package com.xd.netanalyse.utils;

import android.util.Log;

public class JLog {

    public static boolean SHOW_TEST = false;
    public static boolean SHOW_DEBUG = false;
    public static boolean SHOW_VERBOSE = false;
    public static boolean SHOW_INFO = true;
    public static boolean SHOW_WARN = false;
    public static boolean SHOW_ERROR = true;

    public static void T(String tag, String msg) {
        if (SHOW_TEST) {
            Log.d(tag, msg);
        }
    }

    public static void E(String tag, String msg) {
        if (SHOW_ERROR) {
            Log.e(tag, msg);
        }
    }
}
