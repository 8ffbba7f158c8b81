/*
 * The redirect URL that pages opened by the SDK return to when they are done; the app's scheme
 * handlers recognise it.
 */
package com.xd.intl.common.cct;

import com.xd.intl.common.utils.LifeUtil;

public final class CustomTabUtils {
    private CustomTabUtils() {
    }

    public static String getCCTRedirectUrl() {
        return "xdsdk-" + LifeUtil.getApp().getPackageName() + "://callback";
    }
}
