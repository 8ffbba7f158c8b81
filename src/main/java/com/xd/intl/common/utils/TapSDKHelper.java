/*
 * Whether the game runs inside the TapTap sandbox or cloud play; a run says so with the system
 * properties "tapsdk.sandbox" and "tapsdk.cloud" (unset: neither).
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
