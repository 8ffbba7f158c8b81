/*
 * Gives the application the SDK runs in.
 */
package com.xd.intl.common.utils;

import android.annotation.SuppressLint;
import android.app.Application;

public final class LifeUtil {
    private LifeUtil() {
    }

    @SuppressLint("PrivateApi")
    public static Application getApp() {
        try {
            // The framework's ActivityThread.currentApplication is called by reflection, so
            // callers need no Context. A reflection failure becomes an unchecked
            // IllegalStateException.
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
