/*
 * Declares the payment operations a concrete payment implementation supplies: start, store
 * purchase and restore, product and purchase queries, refund checks, web pay and the CN pay
 * methods. Its static getInstance is where callers obtain that implementation.
 */
package com.xd.intl.payment;

import android.app.Activity;

import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.api.PaymentParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.XDGPendingPurchase;

import java.util.List;

/**
 * Results come back only through XDGPaymentCallback, never as return values; the two product
 * queries and the pending purchase query give typed lists, and the rest give Object data.
 */
abstract class AbsPaymentLib {
    /**
     * Package-private, so code outside com.xd.intl.payment reaches the implementation only through
     * XDGPayment; the object returned is whatever XDPaymentCore.getInstance() gives, typed as this
     * class.
     */
    static AbsPaymentLib getInstance() {
        return XDPaymentCore.getInstance();
    }

    public abstract void init(Activity activity);

    public abstract void initiatePayment(Activity activity, PaymentParams params, XDGPaymentCallback<Object> callback);

    public abstract void payWithProduct(String orderId, String productId, String roleId, String serverId, String extras,
                                        XDGPaymentCallback<Object> callback);

    public abstract void payWithWeb(String orderId, String productId, String productName, double payAmount, String roleId,
                                    String serverId, String extras, XDGPaymentCallback<Object> callback);

    /**
     * Gives store product data from Play Billing, whereas queryProductList gives the server's
     * ProductSkuInfo.
     */
    public abstract void queryWithProductIds(List<String> productIds, XDGPaymentCallback<List<GoogleProductDetails>> callback);

    public abstract void queryRestoredPurchases(XDGPaymentCallback<List<XDGPendingPurchase>> callback);

    /**
     * PaymentParams carries a pendingPurchaseToken field, the same kind of value as
     * XDGPendingPurchase.purchaseToken from queryRestoredPurchases.
     */
    public abstract void restorePurchase(Activity activity, PaymentParams params, XDGPaymentCallback<Object> callback);

    public abstract void checkRefundStatus(XDGPaymentCallback<Object> callback);

    public abstract void checkRefundStatusWithUI(XDGPaymentCallback<Object> callback);

    public abstract void queryProductList(List<String> productIds, XDGPaymentCallback<List<ProductSkuInfo>> callback);

    public abstract void pay(PayDetailsParams params, XDGPaymentCallback<Object> callback);

    /**
     * payType names a CN channel: PayChannelTypeBean maps "WeChatPay" and "Alipay" to WECHAT and
     * ALIPAY, and any other value, null included, to UNIONPAY.
     */
    public abstract void pay(String payType, PayDetailsParams params, XDGPaymentCallback<Object> callback);
}
