/*
 * Whether the WeChat app is installed.
 */
package com.xd.intl.common.utils;

import android.content.Context;

public final class WeChatUtils {
    private WeChatUtils() {
    }

    public static boolean isWeChatAppInstalled(Context context) {
        return AppUtils.checkApkExist(context, "com.tencent.mm");
    }
}
