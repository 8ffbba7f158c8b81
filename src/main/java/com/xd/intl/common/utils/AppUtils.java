/*
 * Facts about other apps on the device.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppUtils {
    private AppUtils() {
    }

    public static boolean checkApkExist(Context context, String packageName) {
        // Null or empty input gives false without asking the package manager.
        if (context == null || packageName == null || packageName.isEmpty()) return false;
        try {
            // Flags 0 asks for no extra data, because only whether the lookup throws matters; an
            // unknown package throws NameNotFoundException and gives false.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
