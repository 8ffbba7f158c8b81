/*
 * Whether the SDK's parameter reporting is switched on; it follows the SDK's debug logging.
 */
package com.xd.intl.common.utils;

public final class D4MUtils {
    private D4MUtils() {
    }

    public static boolean getConfigUploadEnable() {
        return EnvHelper.isLogDebuggable();
    }
}
