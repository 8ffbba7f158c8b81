/*
 * Alipay for payment: whether the Alipay app is installed, and whether the Alipay SDK is in the
 * build.
 */
package com.xd.intl.payment.utils;

import android.content.Context;

import com.xd.intl.common.utils.AppUtils;

public final class AlipayApiHelper {
    private AlipayApiHelper() {
    }

    public static boolean isAlipayInstalledNative(Context context) {
        return AppUtils.checkApkExist(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isAlipayEnable() {
        try {
            Class.forName("com.alipay.sdk.app.PayTask");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
