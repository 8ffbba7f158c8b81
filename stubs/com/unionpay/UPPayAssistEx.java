/*
 * Plain stand-in for the UnionPay SDK (the UnionPay app can't be had here): no payment starts,
 * as when the UnionPay plugin is missing, so every order stays unpaid.
 */
package com.unionpay;

import android.content.Context;

public final class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_FOUND = -1;

    private UPPayAssistEx() {
    }

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_FOUND;
    }
}
