/*
 * Guards SDK entry points against repeated taps: a call within the interval of the previous one
 * is refused with a short tip.
 */
package com.xd.intl.common.utils;

import android.os.SystemClock;

public final class CheckClickHelper {
    private static final long INTERVAL_MS = 500;
    private static long lastClick = -INTERVAL_MS;

    private CheckClickHelper() {
    }

    public static synchronized boolean antiShakeClickWithTips() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < INTERVAL_MS) {
            ToastUtils.showShort(LifeUtil.getApp(), Res.getStringValue(LifeUtil.getApp(), "tds_click_too_fast"));
            return true;
        }
        lastClick = now;
        return false;
    }
}
