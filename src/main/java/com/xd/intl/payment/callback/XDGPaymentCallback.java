/*
 * The game's payment callback. The SDK reports a flow's real outcome through
 * onPaymentCallbackReal, which first passes the SDK's own inner callback (result display and
 * purchase events, installed by the CN pay checks) and then reaches onPaymentCallback. The order
 * the payment runs for is filled in before the flow starts.
 */
package com.xd.intl.payment.callback;

import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.wallet.XDGPaymentResult;

public abstract class XDGPaymentCallback<T> {
    private XDGOrderInfo orderInfo;
    private InnerCallback<T> innerCallback;

    public abstract void onPaymentCallback(XDGPaymentResult result, T data);

    public void onPaymentCallbackReal(XDGPaymentResult result, T data) {
        if (innerCallback != null) {
            innerCallback.onPaymentCallback(result, data);
        }
        onPaymentCallback(result, data);
    }

    public void fillOrderInfo(XDGOrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setInnerCallBack(InnerCallback<T> innerCallback) {
        this.innerCallback = innerCallback;
    }

    public interface InnerCallback<T> {
        void onPaymentCallback(XDGPaymentResult result, T data);
    }
}
