/*
 * One native CN payment channel: pays a server order with the channel's app and reports the
 * outcome, carrying the purchase event data that a success hands on.
 */
package com.xd.intl.payment.api;

import android.app.Activity;

import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.ADPurchaseEventParamsBean;

import java.util.Map;

public abstract class AbsPayTask {
    protected ADPurchaseEventParamsBean purchaseEventParametersBean;

    public void setPurchaseEventParametersBean(ADPurchaseEventParamsBean bean) {
        this.purchaseEventParametersBean = bean;
    }

    /** The SDK pay type of the channel (WeChatPay, Alipay, CloudQuickPay). */
    public abstract String getPayType();

    /** Pays the order whose channel data the server gave in payInfo. */
    public abstract void pay(Activity activity, Map<String, String> payInfo, XDGPaymentCallback<Object> callback);
}
