/*
 * The store payment features the global payment module gives through its ISC service: purchase,
 * product details, pending (promotion) purchases and their restore, and the repay check.
 */
package com.xd.intl.payment.api;

import android.app.Activity;

import com.xd.intl.common.tracker.aliyun.PaymentLogTrace;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.XDGPendingPurchase;

import java.util.List;

public interface IPaymentFeatures {
    void payWithParams(Activity activity, PaymentParams params, PaymentLogTrace trace, XDGPaymentCallback<Object> callback);

    void queryWithProductIds(List<String> productIds, XDGPaymentCallback<List<GoogleProductDetails>> callback);

    void queryPromotionPurchases(XDGPaymentCallback<List<XDGPendingPurchase>> callback);

    void handlePromotionPurchases(Activity activity, PaymentParams params, PaymentLogTrace trace, XDGPaymentCallback<Object> callback);

    void checkRefundStatusWithUI(Activity activity, XDGPaymentCallback<Object> callback);
}
