/*
 * Declares the payment operations the bridge can call by name. Each @BridgeMethod value is the
 * name the caller sends, each @BridgeParam value the argument key that fills the parameter; every
 * method answers once through its BridgeCallback with one JSON string.
 */
package com.xd.intl.payment.unityBridge;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

import org.json.JSONObject;

@BridgeService("XDGPaymentService")
public interface XDGPaymentService extends IBridgeService {
    @BridgeMethod("payWithProduct")
    void payWithProduct(@BridgeParam("orderId") String orderId, @BridgeParam("productId") String productId,
                        @BridgeParam("roleId") String customRoleId, @BridgeParam("serverId") String customServerId,
                        @BridgeParam("ext") String ext, BridgeCallback callback);

    @BridgeMethod("queryWithProductIds")
    void queryWithProductIds(@BridgeParam("productIds") String[] productIds, BridgeCallback bridgeCallback);

    @BridgeMethod("queryRestoredPurchases")
    void queryRestoredPurchases(BridgeCallback bridgeCallback);

    @BridgeMethod("restorePurchase")
    void restorePurchase(Activity activity, @BridgeParam("purchaseToken") String purchaseToken,
                         @BridgeParam("productId") String productId, @BridgeParam("orderId") String orderId,
                         @BridgeParam("roleId") String customRoleId, @BridgeParam("serverId") String customServerId,
                         @BridgeParam("ext") String ext, BridgeCallback callback);

    /** The arguments go to XDGPayment.payWithWeb in its order: order, product, name, amount, role, server, extras. */
    @BridgeMethod("payWithWeb")
    void payWithWeb(@BridgeParam("orderId") String orderId, @BridgeParam("productId") String productId,
                    @BridgeParam("productName") String productName, @BridgeParam("payAmount") double payAmount,
                    @BridgeParam("roleId") String roleId, @BridgeParam("serverId") String serverId,
                    @BridgeParam("extras") String extras, BridgeCallback callback);

    @BridgeMethod("queryProductList")
    void queryProductList(@BridgeParam("productIds") String[] productIds, BridgeCallback bridgeCallback);

    /** CN payment through the given pay type (WeChatPay, Alipay, CloudQuickPay). */
    @BridgeMethod("payWithType")
    void pay(@BridgeParam("payType") String payType, @BridgeParam("orderId") String orderId,
             @BridgeParam("productId") String productId, @BridgeParam("productName") String productName,
             @BridgeParam("payAmount") double price, @BridgeParam("roleId") String customRoleId,
             @BridgeParam("serverId") String customServerId, @BridgeParam("ext") String ext,
             BridgeCallback bridgeCallback);

    /** CN payment through the checkout dialog. */
    @BridgeMethod("pay")
    void pay(@BridgeParam("orderId") String orderId, @BridgeParam("productId") String productId,
             @BridgeParam("productName") String productName, @BridgeParam("payAmount") double price,
             @BridgeParam("roleId") String customRoleId, @BridgeParam("serverId") String customServerId,
             @BridgeParam("ext") String ext, BridgeCallback bridgeCallback);

    @BridgeMethod("payWithParams")
    void payWithParams(Activity activity, @BridgeParam("params") JSONObject jsonObject, BridgeCallback bridgeCallback);

    @BridgeMethod("checkRefundStatus")
    void checkRefundStatus(BridgeCallback bridgeCallback);

    @BridgeMethod("checkRefundStatusWithUI")
    void checkRefundStatusWithUI(BridgeCallback bridgeCallback);
}
