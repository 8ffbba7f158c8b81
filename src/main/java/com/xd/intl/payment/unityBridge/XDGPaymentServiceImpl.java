/*
 * Adapts the static XDGPayment API to a bridge interface that returns every result as a JSON
 * string through a BridgeCallback. Each public method builds or forwards the request, calls the
 * matching XDGPayment method, and in an anonymous XDGPaymentCallback turns the XDGPaymentResult
 * and any data into a map that BridgeJsonHelper serializes. Order calls (payWithProduct,
 * restorePurchase, both pay overloads, payWithParams) share convertOrderResultToBridge, which
 * returns either the request's own fields or an error object. List queries put their list under
 * one key, and add an error when the code is nonzero. Both refund checks share
 * convertRefundCheckResultToBridge, and no state is kept apart from the log tag.
 */
package com.xd.intl.payment.unityBridge;

import android.app.Activity;
import android.util.Log;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.payment.XDGPayment;
import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.api.PaymentParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.XDGPendingPurchase;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stateless, so one instance can serve any number of bridge calls at once; every reply is built
 * only from the arguments and the callback's result.
 */
public class XDGPaymentServiceImpl implements XDGPaymentService {
    private static final String TAG = "XDGPaymentService";

    @Override
    public void payWithProduct(final String orderId, final String productId, final String customRoleId, final String customServerId, final String ext, final BridgeCallback callback) {
        // Every caller-supplied field, including ext, is written to the log before the payment
        // starts.
        Log.i(TAG, "payWithProduct:" + orderId + " productId:" + productId + " role:" + customRoleId + " serverId:" + customServerId + " ext:" + ext);
        // The request values are captured by the callback and echoed back, so the reply never uses
        // the callback's data argument.
        XDGPayment.payWithProduct(orderId, productId, customRoleId, customServerId, ext, new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult paymentResult, Object data) {
                // Success is decided only by paymentResult.code being 0; any other code yields the
                // error object instead of the order fields.
                callback.onResult(convertOrderResultToBridge(orderId, productId, customRoleId, customServerId, ext, paymentResult.code, paymentResult.debugMessage));
            }
        });
    }

    @Override
    public void queryWithProductIds(String[] productIds, final BridgeCallback bridgeCallback) {
        Log.i(TAG, "queryWithProductIds");
        // Arrays.asList throws on a null productIds array, so a null array fails here before any
        // callback can reply.
        XDGPayment.queryWithProductIds(Arrays.asList(productIds), new XDGPaymentCallback<List<GoogleProductDetails>>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult paymentResult, List<GoogleProductDetails> productDetails) {
                Map<String, Object> params = new HashMap<>();
                // The products key is set even when the code is nonzero, so a failed query can
                // return both products and error in one object.
                params.put("products", productDetails);
                // Example: code 0 gives only {"products":[...]}, while code 2 with message "m"
                // adds "error":{"code":2,"error_msg":"m"}.
                if (paymentResult.code != 0) {
                    Map<String, Object> error = new HashMap<>();
                    error.put("code", paymentResult.code);
                    error.put("error_msg", paymentResult.debugMessage);
                    params.put("error", error);
                }
                bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(params));
            }
        });

    }

    @Override
    public void queryRestoredPurchases(final BridgeCallback bridgeCallback) {
        Log.i(TAG, "queryRestoredPurchases");
        XDGPayment.queryRestoredPurchases(new XDGPaymentCallback<List<XDGPendingPurchase>>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult paymentResult, List<XDGPendingPurchase> purchaseList) {
                Map<String, Object> params = new HashMap<>();
                // Uses the same shape as queryWithProductIds, with the restored purchases listed
                // under "transactions".
                params.put("transactions", purchaseList);
                if (paymentResult.code != 0) {
                    Map<String, Object> error = new HashMap<>();
                    error.put("code", paymentResult.code);
                    error.put("error_msg", paymentResult.debugMessage);
                    params.put("error", error);
                }
                bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(params));
            }
        });
    }

    @Override
    public void restorePurchase(Activity activity, String purchaseToken, String productId, final String orderId, String customRoleId, String customServerId, String ext, final BridgeCallback callback) {
        Log.i(TAG, "restorePurchase:" + purchaseToken + " productId:" + productId + " role:" + customRoleId + " serverId:" + customServerId + " ext:" + ext);
        // The purchase token is passed as the pending purchase token, together with the order
        // fields, which the callback echoes back on success.
        XDGPayment.restorePurchase(activity, PaymentParams.newBuilder()
                        .setGameOrderId(orderId)
                        .setProductId(productId)
                        .setRoleId(customRoleId)
                        .setServerId(customServerId)
                        .setExt(ext)
                        .setPendingPurchaseToken(purchaseToken).build(),
                new XDGPaymentCallback<Object>() {
                    @Override
                    public void onPaymentCallback(XDGPaymentResult paymentResult, Object data) {
                        // The reply repeats the order fields given by the caller, not values
                        // returned by the library.
                        callback.onResult(convertOrderResultToBridge(orderId, productId, customRoleId, customServerId, ext, paymentResult.code, paymentResult.debugMessage));
                    }
                });
    }

    @Override
    public void payWithWeb(String orderId, String productId, String productName, double payAmount, String roleId, String serverId, String extras, final BridgeCallback callback) {
        Log.i(TAG, "payWithWeb:" + serverId + " role:" + roleId);
        XDGPayment.payWithWeb(orderId, productId, productName, payAmount, roleId, serverId, extras, new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult paymentResult, Object data) {
                // Unlike the other payment calls, the whole XDGPaymentResult is serialized as it
                // is, so this reply has no orderInfo or error wrapper.
                callback.onResult(BridgeJsonHelper.object2JsonString(paymentResult));
            }
        });
    }

    @Override
    public void queryProductList(String[] productIds, final BridgeCallback bridgeCallback) {
        // Nothing is logged here; the reply uses the same products/error shape as
        // queryWithProductIds, but with ProductSkuInfo items.
        XDGPayment.queryProductList(Arrays.asList(productIds), new XDGPaymentCallback<List<ProductSkuInfo>>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult paymentResult, List<ProductSkuInfo> productList) {
                Map<String, Object> params = new HashMap<>();
                params.put("products", productList);
                if (paymentResult.code != 0) {
                    Map<String, Object> error = new HashMap<>();
                    error.put("code", paymentResult.code);
                    error.put("error_msg", paymentResult.debugMessage);
                    params.put("error", error);
                }
                bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(params));
            }
        });
    }

    /**
     * The try block covers building PayDetailsParams and the pay call itself, so an exception
     * thrown there is turned into a bridge reply instead of reaching the bridge caller.
     */
    @Override
    public void pay(String payType, final String orderId, final String productId, String productName, double price, final String customRoleId, final String customServerId, final String ext, final BridgeCallback bridgeCallback) {
        try {
            XDGPayment.pay(payType
                    , PayDetailsParams.newBuilder()
                            .setGameOrderId(orderId)
                            .setProductId(productId)
                            .setProductName(productName)
                            .setPayAmount(price)
                            .setRoleId(customRoleId)
                            .setServerId(customServerId)
                            .setExt(ext)
                            .build()
                    , new XDGPaymentCallback<Object>() {
                        @Override
                        public void onPaymentCallback(XDGPaymentResult paymentResult, Object data) {
                            // productName and price are sent to the payment but left out of the
                            // echoed orderInfo; only order, product, role, server and ext come
                            // back.
                            bridgeCallback.onResult(convertOrderResultToBridge(orderId, productId, customRoleId, customServerId, ext, paymentResult.code, paymentResult.debugMessage));
                        }
                    });
        } catch (Exception e) {
            String error = "pay error: " + e.getMessage();
            XDLogger.w(error);
            // This failure reply is a serialized XDGPaymentResult with code -1, not the error
            // object built by convertOrderResultToBridge. Example: a message "x" gives "pay error:
            // x". The bridge side must therefore handle both shapes.
            bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(new XDGPaymentResult(-1, error)));
        }
    }

    /**
     * Same flow as the payType overload, but it calls the XDGPayment.pay variant that takes no pay
     * type.
     */
    @Override
    public void pay(String orderId, final String productId, String productName, double price, final String customRoleId, final String customServerId, final String ext, final BridgeCallback bridgeCallback) {
        try {
            XDGPayment.pay(PayDetailsParams.newBuilder()
                            .setGameOrderId(orderId)
                            .setProductId(productId)
                            .setProductName(productName)
                            .setPayAmount(price)
                            .setRoleId(customRoleId)
                            .setServerId(customServerId)
                            .setExt(ext)
                            .build()
                    , new XDGPaymentCallback<Object>() {
                        @Override
                        public void onPaymentCallback(XDGPaymentResult paymentResult, Object data) {
                            bridgeCallback.onResult(convertOrderResultToBridge(orderId, productId, customRoleId, customServerId, ext, paymentResult.code, paymentResult.debugMessage));
                        }
                    });
        } catch (Exception e) {
            String error = "pay error: " + e.getMessage();
            XDLogger.w(error);
            bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(new XDGPaymentResult(-1, error)));
        }
    }

    @Override
    public void payWithParams(Activity activity, JSONObject jsonObject, final BridgeCallback bridgeCallback) {
        // optString returns an empty string for a missing key, so absent fields become "" rather
        // than null. A null jsonObject sends null params to initiatePayment.
        final PaymentParams params = jsonObject != null ? PaymentParams.newBuilder()
                .setGameOrderId(jsonObject.optString("gameOrderId"))
                .setProductId(jsonObject.optString("productId"))
                .setRoleId(jsonObject.optString("roleId"))
                .setServerId(jsonObject.optString("serverId"))
                .setExt(jsonObject.optString("ext"))
                .build() : null;
        XDGPayment.initiatePayment(activity, params, new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult paymentResult, Object data) {
                // With no params there is nothing to echo back, so a success reply carries an
                // orderInfo made of empty strings.
                if (params != null) {
                    bridgeCallback.onResult(convertOrderResultToBridge(params.getGameOrderId(), params.getProductId(), params.getRoleId(), params.getServerId(), params.getExt(), paymentResult.code, paymentResult.debugMessage));
                } else {
                    bridgeCallback.onResult(convertOrderResultToBridge("", "", "", "", "", paymentResult.code, paymentResult.debugMessage));
                }
            }
        });
    }

    @Override
    public void checkRefundStatus(final BridgeCallback bridgeCallback) {
        // The result is formatted by the same converter as checkRefundStatusWithUI, so both
        // produce one reply shape.
        XDGPayment.checkRefundStatus(new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult paymentResult, Object data) {
                bridgeCallback.onResult(convertRefundCheckResultToBridge(paymentResult, data));
            }
        });
    }

    @Override
    public void checkRefundStatusWithUI(final BridgeCallback bridgeCallback) {
        // Differs from checkRefundStatus only in the XDGPayment method it calls.
        XDGPayment.checkRefundStatusWithUI(new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult paymentResult, Object data) {
                bridgeCallback.onResult(convertRefundCheckResultToBridge(paymentResult, data));
            }
        });
    }

    /**
     * Builds exactly one of two shapes. Code 0 gives
     * {"orderInfo":{"orderId","productId","roleId","serverId","ext"}} with the values passed in,
     * and msg is ignored. Any other code gives {"error":{"code":code,"error_msg":msg}}. The output
     * key "orderId" holds the gameOrderId argument, and null arguments go into the HashMap as null
     * values.
     */
    private String convertOrderResultToBridge(String gameOrderId, String productId, String roleId, String serverId, String ext, int code, String msg) {
        Map<String, Object> params = new HashMap<>();
        if (code == 0) {
            Map<String, String> orderInfo = new HashMap<>();
            orderInfo.put("orderId", gameOrderId);
            orderInfo.put("productId", productId);
            orderInfo.put("roleId", roleId);
            orderInfo.put("serverId", serverId);
            orderInfo.put("ext", ext);
            params.put("orderInfo", orderInfo);
        } else {
            Map<String, Object> error = new HashMap<>();
            error.put("code", code);
            error.put("error_msg", msg);
            params.put("error", error);
        }
        return BridgeJsonHelper.object2JsonString(params);
    }

    /**
     * Unlike the order replies, code and msg are always present at the top level, even on success.
     */
    private String convertRefundCheckResultToBridge(XDGPaymentResult result, Object data) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", result.code);
        map.put("msg", result.debugMessage);
        if (result.code == 0) {
            // data is attached only when the code is 0 and data is a List; a non-list payload or a
            // failure leaves out the data key entirely.
            if (data instanceof List) {
                Map<String, Object> dataMap = new HashMap<>();
                try {
                    dataMap.put("list", data);
                } catch (Exception e) {
                    XDLogger.e(e.getMessage());
                }
                // Example: success with a two-item list gives
                // {"code":0,"msg":...,"data":{"list":[a,b]}}.
                map.put("data", dataMap);
            }
        }
        return BridgeJsonHelper.object2JsonString(map);
    }
}
