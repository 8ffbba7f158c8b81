/*
 * Facts about the running environment: whether debug logging is on for the SDK's log tag, and the
 * country or region the device is set to.
 */
package com.xd.intl.common.utils;

import android.util.Log;

import java.util.Locale;

public final class EnvHelper {
    private EnvHelper() {
    }

    public static boolean isLogDebuggable() {
        return Log.isLoggable("XDGSDK", Log.DEBUG);
    }

    public static String getTargetCountryOrRegion() {
        return Locale.getDefault().getCountry();
    }
}
