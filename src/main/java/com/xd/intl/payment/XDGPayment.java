/*
 * The static payment facade the game and the bridge call. Each method delegates with the same
 * arguments to AbsPaymentLib.getInstance(); init, called by the SDK start, must come first.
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
 * Holds no state; each call fetches the implementation from AbsPaymentLib.getInstance() at that
 * moment and passes its arguments on unchecked, nulls included.
 */
public class XDGPayment {

    public static void init(Activity activity) {
        AbsPaymentLib.getInstance().init(activity);
    }

    /**
     * The store purchase is described by PaymentParams, and its outcome comes on the callback.
     */
    public static void initiatePayment(Activity activity, PaymentParams params, XDGPaymentCallback<Object> callback) {
        AbsPaymentLib.getInstance().initiatePayment(activity, params, callback);
    }

    /**
     * A caller passing these positionally must keep the order orderId, productId, roleId,
     * serverId, extras; the strings all share a type, so a swap still compiles.
     */
    public static void payWithProduct(String orderId, String productId, String roleId, String serverId, String extras,
                                      XDGPaymentCallback<Object> callback) {
        AbsPaymentLib.getInstance().payWithProduct(orderId, productId, roleId, serverId, extras, callback);
    }

    /**
     * Takes payWithProduct's arguments plus productName and payAmount, the same two fields
     * PayDetailsParams adds over PaymentParams.
     */
    public static void payWithWeb(String orderId, String productId, String productName, double payAmount, String roleId,
                                  String serverId, String extras, XDGPaymentCallback<Object> callback) {
        AbsPaymentLib.getInstance().payWithWeb(orderId, productId, productName, payAmount, roleId, serverId, extras, callback);
    }

    /**
     * Each GoogleProductDetails has priceAmountMicros 0 and a null price and currency when the
     * product has no one-time offer; in micros, 1990000 means 1.99.
     */
    public static void queryWithProductIds(List<String> productIds, XDGPaymentCallback<List<GoogleProductDetails>> callback) {
        AbsPaymentLib.getInstance().queryWithProductIds(productIds, callback);
    }

    public static void queryRestoredPurchases(XDGPaymentCallback<List<XDGPendingPurchase>> callback) {
        AbsPaymentLib.getInstance().queryRestoredPurchases(callback);
    }

    public static void restorePurchase(Activity activity, PaymentParams params, XDGPaymentCallback<Object> callback) {
        AbsPaymentLib.getInstance().restorePurchase(activity, params, callback);
    }

    public static void checkRefundStatus(XDGPaymentCallback<Object> callback) {
        AbsPaymentLib.getInstance().checkRefundStatus(callback);
    }

    /**
     * Unlike IPaymentFeatures.checkRefundStatusWithUI, this takes no Activity.
     */
    public static void checkRefundStatusWithUI(XDGPaymentCallback<Object> callback) {
        AbsPaymentLib.getInstance().checkRefundStatusWithUI(callback);
    }

    /**
     * This is the server-side product list; there is no region parameter here, whereas
     * TDSGlobalPaymentComponent.queryGameProductSkuInfo takes one.
     */
    public static void queryProductList(List<String> productIds, XDGPaymentCallback<List<ProductSkuInfo>> callback) {
        AbsPaymentLib.getInstance().queryProductList(productIds, callback);
    }

    public static void pay(PayDetailsParams params, XDGPaymentCallback<Object> callback) {
        AbsPaymentLib.getInstance().pay(params, callback);
    }

    public static void pay(String payType, PayDetailsParams params, XDGPaymentCallback<Object> callback) {
        AbsPaymentLib.getInstance().pay(payType, params, callback);
    }
}
