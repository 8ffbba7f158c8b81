/*
 * Pays a CN order with the UnionPay app through the UnionPay SDK, from the transaction number the
 * server gave; the SDK not starting the payment fails it.
 */
package com.xd.sdk.payment.uppay;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;
import com.xd.intl.payment.api.AbsPayTask;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import java.util.Map;

public class UPPayTaskImpl extends AbsPayTask {
    @Override
    public String getPayType() {
        return "CloudQuickPay";
    }

    @Override
    public void pay(Activity activity, Map<String, String> payInfo, XDGPaymentCallback<Object> callback) {
        int started = UPPayAssistEx.startPay(activity, null, null, payInfo.get("tn"), "00");
        if (started != UPPayAssistEx.PLUGIN_VALID) {
            callback.onPaymentCallbackReal(new XDGPaymentResult(-1, "UnionPay payment not started: " + started), null);
        }
    }
}
