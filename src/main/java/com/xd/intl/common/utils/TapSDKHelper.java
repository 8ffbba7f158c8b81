/*
 * Whether the game runs inside the TapTap sandbox or cloud play, told by the system properties
 * "tapsdk.sandbox" and "tapsdk.cloud" that those hosts set.
 */
package com.xd.intl.common.utils;

public final class TapSDKHelper {
    private TapSDKHelper() {
    }

    public static boolean isRunInSandbox() {
        return Boolean.getBoolean("tapsdk.sandbox");
    }

    public static boolean isRunInCloud() {
        return Boolean.getBoolean("tapsdk.cloud");
    }
}
