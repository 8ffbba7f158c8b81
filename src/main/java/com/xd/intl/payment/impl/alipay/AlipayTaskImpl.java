/*
 * Pays a CN order with the Alipay SDK's PayTask from the order string the server gave; Alipay's
 * result status 9000 is paid, 6001 cancelled, anything else failed.
 */
package com.xd.intl.payment.impl.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.xd.intl.payment.api.AbsPayTask;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Keeps no state besides the inherited purchase event bean, which is handed on only with a
 * success.
 */
public class AlipayTaskImpl extends AbsPayTask {
    @Override
    public String getPayType() {
        // PayChannelTypeBean maps this exact text to ALIPAY; any other spelling would give the
        // channel UNIONPAY.
        return "Alipay";
    }

    @Override
    public void pay(Activity activity, Map<String, String> payInfo, XDGPaymentCallback<Object> callback) {
        // payV2 runs on the io scheduler and the result is read on the main thread; orderString
        // comes from the server's payInfo and is null if the key is absent.
        Single.fromCallable(() -> new PayTask(activity).payV2(payInfo.get("orderString"), true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The status is compared as text, so a missing resultStatus falls to the
                    // failure branch.
                    String status = result.get("resultStatus");
                    if ("9000".equals(status)) {
                        callback.onPaymentCallbackReal(new XDGPaymentResult(0, "payment completed."), purchaseEventParametersBean);
                    } else if ("6001".equals(status)) {
                        callback.onPaymentCallbackReal(new XDGPaymentResult(1, "payment cancelled"), null);
                    } else {
                        // A thrown error bypasses these branches and is also reported as -1, with
                        // the text "null" when it carries no message.
                        callback.onPaymentCallbackReal(new XDGPaymentResult(-1, "Alipay: " + result.get("memo")), null);
                    }
                }, e -> callback.onPaymentCallbackReal(new XDGPaymentResult(-1, String.valueOf(e.getMessage())), null));
    }
}
