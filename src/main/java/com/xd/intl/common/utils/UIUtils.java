/*
 * Screen sizes and dp conversion from the device's display metrics.
 */
package com.xd.intl.common.utils;

import android.content.res.Resources;

public final class UIUtils {
    private UIUtils() {
    }

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
