/*
 * Pays a CN order with the WeChat app through the WeChat open SDK's pay request, from the
 * channel data the server gave for the order. A request WeChat doesn't take fails the payment;
 * otherwise WeChat's answer comes back through WXPayEntryActivity: 0 paid, -2 cancelled, else failed.
 */
package com.xd.intl.payment.impl.wechatpay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.xd.intl.payment.api.AbsPayTask;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.utils.WXPayApiHelper;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import java.util.Map;

public class WechatPayTaskImpl extends AbsPayTask {
    private static WechatPayTaskImpl pending;
    private XDGPaymentCallback<Object> callback;

    public static void onPayResp(int errCode, String errStr) {
        WechatPayTaskImpl task = pending;
        pending = null;
        if (task == null) return;
        if (errCode == 0) {
            task.callback.onPaymentCallbackReal(new XDGPaymentResult(0, "payment completed."), task.purchaseEventParametersBean);
        } else if (errCode == -2) {
            task.callback.onPaymentCallbackReal(new XDGPaymentResult(1, "payment cancelled"), null);
        } else {
            task.callback.onPaymentCallbackReal(new XDGPaymentResult(-1, "WeChat pay error " + errCode + ": " + errStr), null);
        }
    }

    @Override
    public String getPayType() {
        return "WeChatPay";
    }

    @Override
    public void pay(Activity activity, Map<String, String> payInfo, XDGPaymentCallback<Object> callback) {
        PayReq req = new PayReq();
        req.appId = payInfo.get("appId");
        req.partnerId = payInfo.get("partnerId");
        req.prepayId = payInfo.get("prepayId");
        req.nonceStr = payInfo.get("nonceStr");
        req.timeStamp = payInfo.get("timeStamp");
        req.packageValue = payInfo.get("packageValue");
        req.sign = payInfo.get("sign");
        this.callback = callback;
        if (WXPayApiHelper.Companion.getInstance().api(activity, req.appId).sendReq(req)) {
            pending = this;
        } else {
            callback.onPaymentCallbackReal(new XDGPaymentResult(-1, "WeChat pay request failed"), null);
        }
    }
}
