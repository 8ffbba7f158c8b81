/*
 * Gates every payment entry point of the SDK and hands valid requests to a region-specific flow.
 * `init` must run first: it keeps the host activity weakly, registers the region's ISC payment
 * service and sets the `initialized` flag that every other method checks. Outside the CN region,
 * the Google-style methods check region, login and parameters, then delegate to the
 * `IPaymentFeatures` object fetched from the "XDPaymentGlobal" service. In the CN region, the two
 * `pay` methods first query localized SKU info and then open a checkout dialog, a QR-code flow or
 * a native pay task, or fall back to `payWithWeb`. Each attempt carries a `PaymentLogTrace` that
 * records the request and later its failure or completion, while results reach the caller's
 * `XDGPaymentCallback`.
 */
package com.xd.intl.payment;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.cct.CustomTabUtils;
import com.xd.intl.common.entities.ADsPurchaseBean;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.common.net.NetworkError;
import com.xd.intl.common.net.NetworkObserver;
import com.xd.intl.common.net.rest.SignHelper;
import com.xd.intl.common.scheme.SchemeDispatcher;
import com.xd.intl.common.tracker.ads.ADsSdkHelper;
import com.xd.intl.common.tracker.aliyun.PaymentLogTrace;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.AppUtils;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.HttpUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.StringUtils;
import com.xd.intl.common.utils.TapSDKHelper;
import com.xd.intl.common.utils.WeChatUtils;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.payment.api.AbsPayTask;
import com.xd.intl.payment.api.IPaymentFeatures;
import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.api.PaymentParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.ADPurchaseEventParamsBean;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.PayChannelTypeBean;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.entities.XDGPendingPurchase;
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean;
import com.xd.intl.payment.impl.CNPaymentComponent;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.impl.alipay.AlipayTaskImpl;
import com.xd.intl.payment.impl.wechatpay.WechatPayTaskImpl;
import com.xd.intl.payment.scheme.ThirdPartyPaymentSchemeHandler;
import com.xd.intl.payment.ui.CNWebPayDialogFragment;
import com.xd.intl.payment.ui.WebPaymentFragment;
import com.xd.intl.payment.ui.checkout.CheckoutDialog;
import com.xd.intl.payment.utils.AlipayApiHelper;
import com.xd.intl.payment.utils.PaymentApiManager;
import com.xd.intl.payment.utils.WXPayApiHelper;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One lazily created shared instance holds the activity reference and the init flag that all
 * payment calls read.
 */
class XDPaymentCore extends AbsPaymentLib {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private volatile static XDPaymentCore instance;
    /**
     * Held weakly so the SDK does not keep the host activity alive. Methods without an activity
     * parameter (payWithProduct, payWithWeb, checkRefundStatusWithUI, both pay methods) read it,
     * and get() returns null once the activity has been collected or if init never ran.
     */
    private WeakReference<Activity> mWeakRefActivity;
    /**
     * Set to true by init and never reset in this class; every public entry point except
     * checkRefundStatus's forwarding checks it first.
     */
    private boolean initialized;

    /**
     * The first null check avoids locking once the instance exists; the second check inside the
     * lock stops two threads that both saw null from creating two instances.
     */
    public static XDPaymentCore getInstance() {
        if (instance == null) {
            synchronized (XDPaymentCore.class) {
                if (instance == null) {
                    instance = new XDPaymentCore();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Activity activity) {
        // A new WeakReference is made only when none exists or it points elsewhere; calling init
        // twice with the same activity keeps the existing reference object.
        if (mWeakRefActivity == null || mWeakRefActivity.get() != activity) {
            mWeakRefActivity = new WeakReference<>(activity);
        }

        // The ISC service class is loaded by name, so a missing payment module only throws here;
        // the exception is caught and logged, and init still continues. The CN branch registers
        // the service that pay() later asks for "getUPPayTaskImpl" when payType is
        // "CloudQuickPay".
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            try {
                IscServiceManager.register(Class.forName("com.xd.sdk.payment.uppay.isc.IscPaymentUPPay"));
            } catch (Exception e) {
                XDLogger.e("register IscServiceManager error: " + e.getMessage());
            }
        } else {
            try {
                // After registering, the global service's init is called; getPaymentFeaturesOrNull
                // later calls the same "XDPaymentGlobal" service name. A failure is only logged,
                // so later calls pass the init check but can still end with "no payment features
                // available".
                IscServiceManager.register(Class.forName("com.xd.sdk.payment.global.isc.IscPaymentGlobal"));
                IscServiceManager.service("XDPaymentGlobal").method("init").call();
            } catch (Exception e) {
                XDLogger.e("Isc Service register XDPaymentGlobal error: " + e.getMessage());
            }
            // 注册第三方支付结果处理器
            SchemeDispatcher.INSTANCE.registerHandler(new ThirdPartyPaymentSchemeHandler());
        }

        // Set even when the ISC registration above failed, because the registration errors are
        // only logged.
        initialized = true;
    }

    @Override
    public void initiatePayment(Activity activity, PaymentParams params, XDGPaymentCallback<Object> callback) {
        // When this returns true the call ends immediately, and the callback is never invoked for
        // that click.
        if (CheckClickHelper.antiShakeClickWithTips()) return;
        // The product id is read before validation so a trace can be created even for invalid
        // params; null params or an empty id give "".
        String productId = (params != null && !TextUtils.isEmpty(params.getProductId()))
                ? params.getProductId() : "";
        // The trace is created and the request logged before any check, so every failure branch
        // below reports paymentFailed against this same trace.
        PaymentLogTrace logTrace = PaymentLogTrace.google(productId);
        PaymentLogger.logPaymentRequest(logTrace);
        // Checks run in a fixed order and the first failure wins: init, activity, region, params,
        // login, then feature lookup. The logger always gets "-1", but the callback code varies;
        // for example, uninitialized gives 60002, CN region 60030 and an empty productId 60020.
        if (!initialized) {
            PaymentLogger.paymentFailed(logTrace, "-1", "payment module uninitialized");
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(60002,
                        "SDK has not been initialized yet. Please initialize it first."), null);
            }
        } else if (activity == null) {
            PaymentLogger.paymentFailed(logTrace, "-1", "invalid params: activity is null");
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(-1,
                        "invalid params: activity is null"), null);
            }
        } else if (XDConfigManager.getInstance().isRegionTypeCN()) {
            PaymentLogger.paymentFailed(logTrace, "-1", "invalid regionType");
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(
                        60030,
                        "your regionType is CN, Google Payment is not support."), null);
            }
        } else if (params == null || TextUtils.isEmpty(params.getProductId())) {
            PaymentLogger.paymentFailed(logTrace, "-1", "invalid params");
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(
                        60020,
                        "invalid paymentParams, please check!"), null);
            }
        } else {
            // Login is checked only after the params are known to be valid, so invalid params are
            // reported even for a logged-out user.
            if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
                PaymentLogger.paymentFailed(logTrace, "-1", "user hasn't logged in");
                if (callback != null) {
                    callback.onPaymentCallback(new XDGPaymentResult(-1,
                            "user is null, please login first!"), null);
                }
            } else {
                // The trace is passed on, so the delegated flow continues logging under the same
                // event rather than starting a new one.
                IPaymentFeatures paymentFeatures = getPaymentFeaturesOrNull();
                if (paymentFeatures != null) {
                    paymentFeatures.payWithParams(activity, params, logTrace, callback);
                } else {
                    PaymentLogger.paymentFailed(logTrace, "-1", "no payment features available");
                    if (callback != null) {
                        callback.onPaymentCallback(new XDGPaymentResult(-1,
                                "no payment features available"), null);
                    }
                }
            }
        }
    }

    @Override
    public void payWithProduct(String orderId, String productId, String roleId, String serverId, String extras,
                               XDGPaymentCallback<Object> callback) {
        // Same gating as initiatePayment but without an activity argument, and the productId is
        // not checked for emptiness here; a null id is traced as "" and passed into the builder
        // unchanged.
        if (CheckClickHelper.antiShakeClickWithTips()) return;
        String productRef = (productId != null) ? productId : "";
        PaymentLogTrace logTrace = PaymentLogTrace.google(productRef);
        PaymentLogger.logPaymentRequest(logTrace);
        if (!initialized) {
            PaymentLogger.paymentFailed(logTrace, "-1", "you must init sdk first!");
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(-1,
                        "you must init sdk first!"), null);
            }
        } else if (XDConfigManager.getInstance().isRegionTypeCN()) {
            // 属于CN区域则不继续进行本次支付
            PaymentLogger.paymentFailed(logTrace, "-1", "your regionType is CN, Google Payment is not support.");
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(-1,
                        "your regionType is CN, Google Payment is not support."), null);
            }
        } else if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            PaymentLogger.paymentFailed(logTrace, "-1", "user is null, please login first!");
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(-1,
                        "user is null, please login first!"), null);
            }
        } else {
            // Uses the activity stored by init; this is null if that activity has since been
            // collected, which is reported as a finished activity.
            Activity activity = (mWeakRefActivity != null) ? mWeakRefActivity.get() : null;
            if (activity == null) {
                PaymentLogger.paymentFailed(logTrace, "-1", "init activity is Finished, can't handle payment");
                if (callback != null) {
                    callback.onPaymentCallback(new XDGPaymentResult(-1,
                            "init activity is Finished, can't handle payment"), null);
                }
            } else {
                IPaymentFeatures paymentFeatures = getPaymentFeaturesOrNull();
                if (paymentFeatures != null) {
                    // The loose arguments are assembled into the same PaymentParams type that
                    // initiatePayment receives, so both entries end in one payWithParams call.
                    paymentFeatures.payWithParams(activity,
                            PaymentParams.newBuilder().setGameOrderId(orderId).setProductId(productId).setRoleId(roleId)
                                    .setServerId(serverId).setExt(extras).build(),
                            logTrace, callback);
                } else {
                    PaymentLogger.paymentFailed(logTrace, "-1", "no payment features available");
                    if (callback != null) {
                        callback.onPaymentCallback(new XDGPaymentResult(-1,
                                "no payment features available"), null);
                    }
                }
            }
        }
    }

    @Override
    public void payWithWeb(String orderId, String productId, String productName, double payAmount, String roleId,
                           String serverId, String extras, XDGPaymentCallback<Object> callback) {
        // Web payment serves both regions; the CN pay(...) methods also fall back to it through
        // checkPaymentEnvAvailable when no native route applies.
        if (CheckClickHelper.antiShakeClickWithTips()) return;
        String productRef = (productId != null) ? productId : "";
        PaymentLogTrace logTrace = PaymentLogTrace.web(productRef);
        PaymentLogger.logPaymentRequest(logTrace);
        // The trace is marked as the active web trace before validation, so even a rejected call
        // replaces the previous active web trace.
        PaymentLogger.setActiveWebTrace(logTrace);
        if (!initialized) {
            PaymentLogger.paymentFailed(logTrace, "-1", "you must init sdk first!");
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(-1,
                        "you must init sdk first!"), null);
            }
        } else if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            PaymentLogger.paymentFailed(logTrace, "-1", "user is null, please login first!");
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(-1,
                        "user is null, please login first!"), null);
            }
        } else {
            // serverId and roleId are required because both go into the query string and into the
            // signature input below.
            if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)) {
                if (callback != null) {
                    callback.onPaymentCallback(new XDGPaymentResult(-1,
                            "payWithWeb params exception, serverId or roleId is empty."), null);
                }
            } else {
                XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
                if (xdConfig == null) {
                    XDLogger.e("xd config is null, error open web pay!");
                    PaymentLogger.paymentFailed(logTrace, "-1", "xd config is null, error open web pay!");
                    if (callback != null) {
                        callback.onPaymentCallback(new XDGPaymentResult(-1,
                                "xd config is null, error open web pay!"), null);
                    }
                } else {
                    String hostUrl = xdConfig.webPayUrl;
                    // When the config has no webPayUrl, a default host is chosen by region type; a
                    // configured value always takes precedence.
                    if (TextUtils.isEmpty(hostUrl)) {
                        // 根据区域类型选择默认hostUrl
                        if (XDConfigManager.getInstance().isRegionTypeCN()) {
                            hostUrl = "https://sdkpay.cn.example";
                        } else {
                            hostUrl = "https://sdkpay.global.example";
                        }
                    }

                    Uri hostUri;
                    try {
                        // HostManager may rewrite the host before parsing. Any exception here is
                        // turned into a null Uri, which is reported to the callback below.
                        hostUri = Uri.parse(HostManager.getReplacedHost(hostUrl));
                    } catch (Exception e) {
                        hostUri = null;
                        XDLogger.e(e.getMessage());
                    }

                    if (hostUri == null) {
                        XDLogger.e("parse webPayUrl error, uri is null.");
                        if (callback != null) {
                            callback.onPaymentCallback(new XDGPaymentResult(-1,
                                    "parse webPayUrl error, please check!"), null);
                        }
                    } else {
                        // The loading indicator is shown here and dismissed in each web callback
                        // branch (completed, cancelled, failed or error).
                        if (mWeakRefActivity != null)
                            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                        Map<String, String> queryMap = new HashMap<>();
                        queryMap.put("orderId", orderId);
                        queryMap.put("productName", productName);
                        // Double.toString gives forms like "6.0" for 6 and "0.01" for 0.01, but
                        // switches to exponent notation from 10^7 upward, for example "1.0E7".
                        queryMap.put("payAmount", Double.toString(payAmount));
                        queryMap.put("serverId", serverId);
                        queryMap.put("roleId", roleId);
                        // The region key is added only when the target country or region is
                        // non-empty, so it can be absent from the URL.
                        String gameRegion = EnvHelper.getTargetCountryOrRegion();
                        if (!TextUtils.isEmpty(gameRegion)) {
                            queryMap.put("region", gameRegion);
                        }
                        queryMap.put("appId", xdConfig.appId);
                        queryMap.put("lang", Res.INSTANCE.getLang());
                        queryMap.put("productSkuCode", productId);    //商品编码
                        queryMap.put("extras", extras);
                        // The trace's session id travels with the page so the web flow's events
                        // can be matched with this request's log entries.
                        queryMap.put("eventSessionId", logTrace.getEventSessionId());
                        queryMap.put("platform", "Android");
                        queryMap.put("sdkVer", "6.34.0");
                        queryMap.put("wxApp", WeChatUtils.isWeChatAppInstalled(mWeakRefActivity.get()) ? "1" : "0");
                        // The timestamp is in whole seconds; for example, 12345678 milliseconds
                        // becomes "12345".
                        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000L);
                        // The MD5 input is the plain concatenation productId + roleId + serverId +
                        // timestamp + clientId, with no separators. A null productId contributes
                        // the text "null" through Java string concatenation. The value sent is
                        // "<md5>,<timestamp>", so the receiver gets the timestamp that was signed.
                        String signStr = SignHelper.md5(productId + roleId + serverId + timeStamp + xdConfig.clientId);
                        queryMap.put("sign", signStr + "," + timeStamp);
                        // redirect_uri, taken from CustomTabUtils, is added only outside the CN
                        // region, where the page is opened through WebPaymentFragment.
                        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
                            queryMap.put("redirect_uri", CustomTabUtils.getCCTRedirectUrl());
                        }
                        // Cloud takes precedence over sandbox when both report true; otherwise the
                        // environment is "local".
                        if (TapSDKHelper.isRunInCloud()) {
                            queryMap.put("env", "cloud");
                        } else if (TapSDKHelper.isRunInSandbox()) {
                            queryMap.put("env", "sandbox");
                        } else {
                            queryMap.put("env", "local");
                        }
                        Uri loadUri = HttpUtils.buildUri(hostUri, queryMap);
                        if (EnvHelper.isLogDebuggable())
                            XDLogger.d("PayWithWeb load web url: " + loadUri.toString());

                        // The CN region shows CNWebPayDialogFragment with a title from the
                        // "tds_payment_center" string resource; other regions show
                        // WebPaymentFragment with the same URL.
                        if (XDConfigManager.getInstance().isRegionTypeCN()) {
                            CNWebPayDialogFragment payDialogFragment = CNWebPayDialogFragment
                                    .newInstance(Res.getStringValue(mWeakRefActivity.get(), "tds_payment_center"),
                                            loadUri.toString());

                            // Each outcome logs to the trace, reports result code 0 (done), 1
                            // (cancelled) or -1 (failed) to the callback, and dismisses the
                            // loading indicator.
                            payDialogFragment.setWebPayCallback(new CNWebPayDialogFragment.WebPayCallback() {
                                @Override
                                public void payCompleted() {
                                    PaymentLogger.paymentComplete(logTrace);
                                    if (callback != null) {
                                        callback.onPaymentCallback(new XDGPaymentResult(0,
                                                "payment completed."), null);
                                    }
                                    TDSToastManager.instance().dismiss();
                                }

                                @Override
                                public void payCancel() {
                                    // In the CN dialog a cancel is logged with code "-1", while
                                    // the non-CN fragment below logs a cancel with "1".
                                    PaymentLogger.paymentFailed(logTrace, "-1", "user cancel");
                                    if (callback != null) {
                                        callback.onPaymentCallback(new XDGPaymentResult(1,
                                                "payment cancelled"), null);
                                    }
                                    TDSToastManager.instance().dismiss();
                                }

                                @Override
                                public void payFailed(int code, String msg) {
                                    // The logger receives the page's numeric code, but the
                                    // callback always gets -1 with the page's message.
                                    PaymentLogger.paymentFailed(logTrace, String.valueOf(code), msg);
                                    if (callback != null) {
                                        callback.onPaymentCallback(new XDGPaymentResult(-1,
                                                msg), null);
                                    }
                                    TDSToastManager.instance().dismiss();
                                }
                            });
                            // The activity is read again here because the weak reference may have
                            // been cleared since the earlier reads.
                            Activity payActivity = (mWeakRefActivity != null) ? mWeakRefActivity.get() : null;
                            if (payActivity == null) {
                                PaymentLogger.paymentFailed(logTrace, "-1", "activity is not available for showing payment dialog");
                                if (callback != null) {
                                    callback.onPaymentCallback(new XDGPaymentResult(-1,
                                            "activity is not available"), null);
                                }
                            } else {
                                payDialogFragment.show(payActivity.getFragmentManager(), "CNWebPayDialogFragment");
                            }
                        } else {
                            // The non-CN fragment reports errors as a message only, so every error
                            // reaches the callback as code -1.
                            WebPaymentFragment.newInstance(loadUri.toString(), new WebPaymentFragment.WebPayCallback() {
                                @Override
                                public void payCompleted() {
                                    PaymentLogger.paymentComplete(logTrace);
                                    if (callback != null) {
                                        callback.onPaymentCallback(new XDGPaymentResult(0,
                                                "payment completed."), null);
                                    }
                                    TDSToastManager.instance().dismiss();
                                }

                                @Override
                                public void payCancel() {
                                    PaymentLogger.paymentFailed(logTrace, "1", "user cancel");
                                    if (callback != null) {
                                        callback.onPaymentCallback(new XDGPaymentResult(1,
                                                "payment cancelled"), null);
                                    }
                                    TDSToastManager.instance().dismiss();
                                }

                                @Override
                                public void payError(String errorMsg) {
                                    PaymentLogger.paymentFailed(logTrace, "-1", "web pay error: " + errorMsg);
                                    if (callback != null) {
                                        callback.onPaymentCallback(new XDGPaymentResult(-1,
                                                errorMsg), null);
                                    }
                                    TDSToastManager.instance().dismiss();
                                }
                            }).show(mWeakRefActivity.get().getFragmentManager(), "WebPaymentFragment");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void queryWithProductIds(List<String> productIds, XDGPaymentCallback<List<GoogleProductDetails>> callback) {
        // The callback is invoked without a null check here, so callers must pass a non-null
        // callback.
        if (CheckClickHelper.antiShakeClickWithTips()) return;
        if (!initialized) {
            callback.onPaymentCallback(new XDGPaymentResult(-1,
                    "you must init sdk first!"), null);
            return;
        }
        // Unlike the purchase entries, there is no region or login check; everything after init is
        // decided by the delegated features object.
        IPaymentFeatures paymentFeatures = getPaymentFeaturesOrNull();
        if (paymentFeatures != null) {
            paymentFeatures.queryWithProductIds(productIds, callback);
        } else {
            callback.onPaymentCallback(new XDGPaymentResult(-1,
                    "no payment features available"), null);
        }
    }

    @Override
    public void queryRestoredPurchases(final XDGPaymentCallback<List<XDGPendingPurchase>> callback) {
        // The order is init, then region, then feature lookup; the callback must be non-null,
        // because it is called directly.
        if (CheckClickHelper.antiShakeClickWithTips()) return;
        if (!initialized) {
            callback.onPaymentCallback(new XDGPaymentResult(-1,
                    "you must init sdk first!"), null);
            return;
        }

        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            // 属于CN区域则不继续进行本次查询
            callback.onPaymentCallback(new XDGPaymentResult(-1,
                    "your regionType is CN, query Google Purchase is not support."), null);
            return;
        }

        IPaymentFeatures paymentFeatures = getPaymentFeaturesOrNull();
        if (paymentFeatures != null) {
            paymentFeatures.queryPromotionPurchases(callback);
        } else {
            callback.onPaymentCallback(new XDGPaymentResult(-1,
                    "no payment features available"), null);
        }
    }

    @Override
    public void restorePurchase(Activity activity, PaymentParams paymentParams,
                                XDGPaymentCallback<Object> callback) {
        // The activity, params and productId checks run before any trace exists, so those failures
        // reach only the callback and are not sent to PaymentLogger.
        if (CheckClickHelper.antiShakeClickWithTips()) return;

        if (activity == null) {
            callback.onPaymentCallback(new XDGPaymentResult(-1,
                    "invalid params: activity is null"), null);
            return;
        }
        if (paymentParams == null) {
            callback.onPaymentCallback(new XDGPaymentResult(-1,
                    "invalid params: paymentParams is null"), null);
            return;
        }
        String productId = paymentParams.getProductId();
        if (TextUtils.isEmpty(productId)) {
            callback.onPaymentCallback(new XDGPaymentResult(-1,
                    "invalid params: productId is null or empty."), null);
            return;
        }

        // A restore-specific trace is logged as a request and as a restore start; every later
        // failure goes through handleRestorePurchaseError so callback, trace and log stay in step.
        PaymentLogTrace logTrace = PaymentLogTrace.googleRestore(productId);
        PaymentLogger.logPaymentRequest(logTrace);
        PaymentLogger.restoreStart(logTrace);
        if (!initialized) {
            handleRestorePurchaseError(logTrace, callback, "you must init sdk first!");
            return;
        }

        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            // 属于CN区域则不继续进行本次查询
            handleRestorePurchaseError(logTrace, callback,
                    "your regionType is CN, restore Google Purchase is not support.");
            return;
        }

        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            handleRestorePurchaseError(logTrace, callback, "user is null, please login first!");
            return;
        }

        IPaymentFeatures paymentFeatures = getPaymentFeaturesOrNull();
        if (paymentFeatures != null) {
            // The delegated method receives the activity, params and trace, so it runs the restore
            // under this same trace.
            paymentFeatures.handlePromotionPurchases(activity, paymentParams, logTrace, callback);
        } else {
            handleRestorePurchaseError(logTrace, callback, "no payment features available");
        }
    }

    /**
     * The features object is looked up through ISC on every call and is not cached. Only
     * IscException is caught; then null is returned and callers report "no payment features
     * available".
     */
    private IPaymentFeatures getPaymentFeaturesOrNull() {
        IPaymentFeatures paymentFeatures = null;
        try {
            paymentFeatures = (IPaymentFeatures)
                    IscServiceManager.service("XDPaymentGlobal")
                            .method("getPaymentFeatures")
                            .call();
        } catch (IscException e) {
            XDLogger.e("getPaymentFeatures error: " + e.getMessage());
        }
        return paymentFeatures;
    }

    @Override
    public void checkRefundStatus(XDGPaymentCallback<Object> callback) {
        // Both refund entry points run the same UI-based check.
        checkRefundStatusWithUI(callback);
    }

    @Override
    public void checkRefundStatusWithUI(XDGPaymentCallback<Object> callback) {
        // The order here is init, login, region, activity and then feature lookup; login is
        // checked before region, unlike queryRestoredPurchases and restorePurchase.
        if (CheckClickHelper.antiShakeClickWithTips()) return;
        if (!initialized) {
            XDLogger.w("checkRefundStatus: Uninitialized SDK.");
            callback.onPaymentCallback(new XDGPaymentResult(-1,
                    "you must init sdk first!"), null);
            return;
        }
        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            XDLogger.w("checkRefundStatus: Not Logged In.");
            callback.onPaymentCallback(new XDGPaymentResult(-1,
                    "user is null, please login first!"), null);
            return;
        }
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            // 属于CN区域则不继续进行本次查询
            XDLogger.w("checkRefundStatus: Unsupported regionType.");
            callback.onPaymentCallback(new XDGPaymentResult(-1,
                    "your regionType is CN, check refund status is not support."), null);
            return;
        }
        // Uses the activity stored by init, since this API has no activity argument.
        Activity activity = (mWeakRefActivity != null) ? mWeakRefActivity.get() : null;
        if (activity == null) {
            XDLogger.w("checkRefundStatus: activity is not available.");
            callback.onPaymentCallback(new XDGPaymentResult(-1,
                    "init activity is Finished, can't handle check refund status"), null);
            return;
        }

        IPaymentFeatures paymentFeatures = getPaymentFeaturesOrNull();
        if (paymentFeatures != null) {
            paymentFeatures.checkRefundStatusWithUI(activity, callback);
        } else {
            XDLogger.w("checkRefundStatus: no payment features available.");
            callback.onPaymentCallback(new XDGPaymentResult(-1,
                    "no payment features available"), null);
        }
    }

    @Override
    public void queryProductList(List<String> productIds, XDGPaymentCallback<List<ProductSkuInfo>> callback) {
        // Only init is checked; region and login are not. The loading indicator uses the init
        // activity when a reference exists.
        if (CheckClickHelper.antiShakeClickWithTips()) return;
        if (!initialized) {
            callback.onPaymentCallback(new XDGPaymentResult(-1,
                    "you must init sdk first!"), null);
            return;
        }
        if (mWeakRefActivity != null)
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
        // The request runs on an IO thread and its result is observed on the main thread, so the
        // callback and the dismiss happen on the UI thread.
        PaymentApiManager.queryGameProductSkuInfoV2(productIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkObserver<List<ProductSkuInfo>>() {
                    @Override
                    public void onRequestSuccess(List<ProductSkuInfo> response) {
                        // Both branches dismiss the loading indicator before calling back, so the
                        // indicator is closed whatever the outcome.
                        TDSToastManager.instance().dismiss();
                        callback.onPaymentCallback(new XDGPaymentResult(0,
                                "获取商品列表成功"), response);
                    }

                    @Override
                    public void onRequestFailure(NetworkError e) {
                        TDSToastManager.instance().dismiss();
                        String errorMsg = e.getMessage();
                        XDLogger.e("queryProductList error: " + errorMsg);
                        callback.onPaymentCallback(new XDGPaymentResult(-1,
                                "获取商品列表失败: " + errorMsg), null);
                    }
                });
    }

    @Override
    public void pay(PayDetailsParams params, XDGPaymentCallback<Object> callback) {
        if (CheckClickHelper.antiShakeClickWithTips()) return;
        // A null result means checkPaymentEnvAvailable has already reported an error or handed off
        // to payWithWeb. With payType null outside sandbox or cloud, needScanQRCodePay returns
        // true, so the web fallback is skipped and the checkout dialog path below runs.
        PaymentLogTrace logTrace = checkPaymentEnvAvailable(null, params, callback);
        if (logTrace == null) return;
        // SDK接口获取本地化商品信息
        TDSGlobalPaymentComponent.getInstance()
                .queryGameProductSkuInfo(Collections.singletonList(params.getProductId()),
                        EnvHelper.getTargetCountryOrRegion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver(new OnNetReqResultListener<List<ProductSkuInfo>>() {
                    @Override
                    public void onSuccess(List<ProductSkuInfo> productSkuInfoList) {
                        if (productSkuInfoList == null || productSkuInfoList.isEmpty()) {
                            if (callback != null) {
                                callback.onPaymentCallbackReal(new XDGPaymentResult(-1,
                                        "start pay process error, query product sku info result is null or empty."), null);
                            }
                        } else {
                            // Only the first SKU is used; the dialog receives the params, SKU,
                            // trace and callback so it can continue the purchase under the same
                            // trace.
                            ProductSkuInfo skuInfo = productSkuInfoList.get(0);
                            CheckoutDialog dialog = CheckoutDialog.newInstance(params, skuInfo, logTrace, callback);
                            // The isAdded check runs on a freshly created dialog; show uses the
                            // activity stored by init.
                            if (!dialog.isAdded()) {
                                dialog.show(mWeakRefActivity.get().getFragmentManager(), "CheckoutDialog");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, XDGError xdgError) {
                        if (callback != null) {
                            callback.onPaymentCallbackReal(
                                    new XDGPaymentResult(-1, xdgError.getMessage()), null);
                        }
                    }
                }));
    }

    @Override
    public void pay(String payType, PayDetailsParams params, XDGPaymentCallback<Object> callback) {
        if (CheckClickHelper.antiShakeClickWithTips()) return;
        // Validation, order info injection and the possible web fallback all happen inside
        // checkPaymentEnvAvailable; null means nothing is left to do here.
        final PaymentLogTrace logTrace = checkPaymentEnvAvailable(payType, params, callback);
        if (logTrace == null) return;
        AbsPayTask payTask;
        // Only "WeChatPay", "Alipay" and "CloudQuickPay" are accepted; any other value, including
        // null, is rejected in the else branch below.
        if ("WeChatPay".equals(payType) || "Alipay".equals(payType) || "CloudQuickPay".equals(payType)) {
            String typeParam = (payType != null) ? payType : "";
            // Both the payment type and the channel of the trace are set to the same payType
            // string.
            logTrace.setPaymentType(typeParam);
            logTrace.setPaymentChannel(typeParam);
            // Example: for "Alipay" outside sandbox or cloud with the Alipay app absent,
            // needScanQRCodePay is true, so checkPaymentEnvAvailable did not fall back to web and
            // the QR-code flow starts here.
            if (needScanQRCodePay(payType)) {
                //生成二维码扫码支付
                TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                TDSGlobalPaymentComponent.getInstance()
                        .queryGameProductSkuInfo(Collections.singletonList(params.getProductId()),
                                EnvHelper.getTargetCountryOrRegion())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NetRespObserver(new OnNetReqResultListener<List<ProductSkuInfo>>() {
                            @Override
                            public void onSuccess(List<ProductSkuInfo> productSkuInfoList) {
                                TDSToastManager.instance().dismiss();
                                if (productSkuInfoList == null || productSkuInfoList.isEmpty()) {
                                    if (callback != null) {
                                        callback.onPaymentCallbackReal(new XDGPaymentResult(-1,
                                                "start pay process error, query product sku info result is null or empty."), null);
                                    }
                                } else {
                                    ProductSkuInfo skuInfo = productSkuInfoList.get(0);
                                    CNPaymentComponent.startScanQRCodePaymentProcess(mWeakRefActivity.get(), params, skuInfo,
                                            PayChannelTypeBean.generateByPayType(payType),
                                            new XDGPurchaseEventParametersBean(
                                                    params.getGameOrderId(), params.getProductId(),
                                                    StringUtils.toDouble(skuInfo.salePrice),
                                                    skuInfo.currency, "1"), logTrace, callback);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, XDGError xdgError) {
                                TDSToastManager.instance().dismiss();
                                if (callback != null) {
                                    callback.onPaymentCallbackReal(new XDGPaymentResult(-1, xdgError.getMessage()), null);
                                }
                            }
                        }));
                // The return keeps the QR flow from also starting the native pay task below.
                return;
            }

            // A definite "not installed" answer stops the payment, but an exception from the check
            // is only logged and the WeChat task is still created.
            if ("WeChatPay".equals(payType)) {
                try {
                    if (!WXPayApiHelper.Companion.getInstance().isWXAppInstalled(mWeakRefActivity.get())) {
                        if (callback != null) {
                            callback.onPaymentCallback(new XDGPaymentResult(-1,
                                    "WeChat App not installed"), null);
                        }
                        XDLogger.e("check wechat app installed status error: WeChat App not installed");
                        PaymentLogger.paymentFailed(logTrace, "-1", "WeChat App not installed");
                        return;
                    }
                } catch (Throwable error) {
                    XDLogger.e("check wechat app installed status error: " + error.getMessage());
                }
                payTask = new WechatPayTaskImpl();
            } else if ("Alipay".equals(payType)) {
                payTask = new AlipayTaskImpl();
            } else {
                // The UnionPay task comes from the ISC service registered by init in the CN
                // region; an IscException leaves payTask null, which is reported below.
                try {
                    payTask = (AbsPayTask) IscServiceManager.service("XDPaymentUPPay")
                            .method("getUPPayTaskImpl")
                            .call();
                } catch (IscException e) {
                    payTask = null;
                    XDLogger.e("getUPPayTaskImpl error: " + e.getMessage());
                }
            }
            if (payTask == null) {
                String errorMsg = "get pay task impl error, payType: " + payType;
                if (callback != null) {
                    callback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
                }
                XDLogger.e(errorMsg);
                PaymentLogger.paymentFailed(logTrace, "-1", errorMsg);
                return;
            }
        } else {
            String errorMsg = "unsupported payType:" + payType + ", please use defined type PayType.ALIPAY or PayType.WECHAT_PAY instead";
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            }
            XDLogger.e(errorMsg);
            PaymentLogger.paymentFailed(logTrace, "-1", errorMsg);
            return;
        }
        // Copied into a final local so the anonymous observer below can use it.
        final AbsPayTask targetPayTaskImpl = payTask;

        // SDK接口获取本地化商品信息
        TDSGlobalPaymentComponent.getInstance()
                .queryGameProductSkuInfo(Collections.singletonList(params.getProductId()),
                        EnvHelper.getTargetCountryOrRegion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver(new OnNetReqResultListener<List<ProductSkuInfo>>() {
                    @Override
                    public void onSuccess(List<ProductSkuInfo> productSkuInfoList) {
                        if (productSkuInfoList == null || productSkuInfoList.isEmpty()) {
                            if (callback != null) {
                                callback.onPaymentCallbackReal(new XDGPaymentResult(-1,
                                        "start pay process error, query product sku info result is null or empty."), null);
                            }
                        } else {
                            ProductSkuInfo skuInfo = productSkuInfoList.get(0);
                            // The task receives an ADPurchaseEventParamsBean. The inner callback
                            // installed by checkPaymentEnvAvailable logs an ads purchase event
                            // only when a successful result carries data of this type.
                            targetPayTaskImpl.setPurchaseEventParametersBean(new ADPurchaseEventParamsBean(
                                    params.getGameOrderId(), params.getProductId(),
                                    StringUtils.toDouble(skuInfo.salePrice), skuInfo.currency,
                                    "1", skuInfo.productSkuName, payType));
                            // The native flow runs with the activity stored by init, the chosen
                            // task, the first SKU and the same trace.
                            TDSGlobalPaymentComponent.getInstance().startCNNativePayProcess(mWeakRefActivity.get(),
                                    targetPayTaskImpl, params, skuInfo, logTrace, callback);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, XDGError xdgError) {
                        if (callback != null) {
                            callback.onPaymentCallbackReal(new XDGPaymentResult(-1, xdgError.getMessage()), null);
                        }
                    }
                }));

    }

    /**
     * Returns the trace when the native CN flow should go on, and null when an error has already
     * been reported or the request has been handed to payWithWeb. The checks run in order: init,
     * login, config, CN region, params, then serverId and roleId. It then installs order info and an
     * inner callback on the caller's callback, and finally decides on the web fallback.
     */
    private PaymentLogTrace checkPaymentEnvAvailable(String payType, PayDetailsParams params,
                                                     XDGPaymentCallback<Object> callback) {
        // Both null params and a null productId give an empty product reference, so the trace can
        // always be created.
        String productIdForTrace = (params != null) ? params.getProductId() : "";
        final PaymentLogTrace logTrace = PaymentLogTrace.nativePay(productIdForTrace != null ? productIdForTrace : "");
        PaymentLogger.logPaymentRequest(logTrace);
        if (!initialized) {
            String errorMsg = "you must init sdk first!";
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            }
            PaymentLogger.paymentFailed(logTrace, "-1", errorMsg);
            return null;
        }
        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            // 未使用平台账号登录则不继续进行本次支付
            String errorMsg = "user is null, please login first!";
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            }
            XDLogger.e(errorMsg);
            PaymentLogger.paymentFailed(logTrace, "-1", errorMsg);
            return null;
        }
        if (XDConfigManager.getInstance().getXdConfig() == null) {
            String errorMsg = "XDConfig is null, please check your XDConfig.json file";
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            }
            XDLogger.e(errorMsg);
            PaymentLogger.paymentFailed(logTrace, "-1", errorMsg);
            return null;
        }
        // This is the inverse of the Google-style methods: these pay flows run only when the
        // region type is CN.
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            // 属于非CN区域则不继续进行本次支付
            String invalidRegion = "current regionType is not supported except RegionType.CN";
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(-1,
                        invalidRegion), null);
            }
            XDLogger.e(invalidRegion);
            PaymentLogger.paymentFailed(logTrace, "-1", invalidRegion);
            return null;
        }
        if (params == null) {
            String errorMsg = "PayDetailsParams is null, please check";
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(-1,
                        errorMsg), null);
            }
            XDLogger.e(errorMsg);
            PaymentLogger.paymentFailed(logTrace, "-1", errorMsg);
            return null;
        }
        if (TextUtils.isEmpty(params.getServerId()) || TextUtils.isEmpty(params.getRoleId())) {
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(-1,
                        "pay params exception, serverId or roleId is empty."), null);
            }
            PaymentLogger.paymentFailed(logTrace, "-1", "serverId or roleId is empty.");
            return null;
        }

        // The order info and the inner callback are installed only when a callback was given;
        // without one, the result display in the inner callback never runs.
        if (callback != null) {
            //订单支付信息注入
            XDGOrderInfo orderInfo = new XDGOrderInfo("",
                    params.getProductId(), params.getRoleId(), params.getServerId(),
                    params.getExt(), 3, 1, params.getGameOrderId(), false);
            callback.fillOrderInfo(orderInfo);
            // 支付成功时上报广告购买事件，并展示支付结果
            callback.setInnerCallBack(new XDGPaymentCallback.InnerCallback<Object>() {
                @Override
                public void onPaymentCallback(XDGPaymentResult result, Object data) {
                    if (result != null && result.code == 0) {
                        PaymentLogger.paymentComplete(logTrace);
                        if (data instanceof ADPurchaseEventParamsBean) {
                            ADPurchaseEventParamsBean bean = (ADPurchaseEventParamsBean) data;
                            try {
                                double revenue = bean.getRevenue();
                                // BigDecimal.valueOf goes through the double's decimal text, so
                                // 6.48 becomes exactly 648 after the point moves two places. The
                                // (int) cast below truncates, so 6.48 becomes 6.
                                BigDecimal pennyPrice = BigDecimal.valueOf(revenue).movePointRight(2);
                                ADsPurchaseBean adsPurchaseBean = new ADsPurchaseBean("", bean.getProductName(), bean.getProductID(),
                                        StringUtils.toInt(bean.getQuantity()), bean.getPaymentChannel(), bean.getCurrency(),
                                        true, (int) revenue, revenue, pennyPrice.doubleValue());
                                ADsSdkHelper.logPurchaseEvent(adsPurchaseBean);
                            } catch (Exception e) {
                                XDLogger.w("ADsSdkHelper logPurchaseEvent error: " + e.getMessage());
                            }
                        }
                    }
                    TDSGlobalPaymentComponent.getInstance().showPurchaseResult(mWeakRefActivity.get(), result, data, logTrace);
                }
            });
        }

        // Example: in sandbox, needScanQRCodePay is false and needUseWebPay is true, so the
        // request goes to payWithWeb and null is returned. Outside sandbox or cloud, a missing
        // UnionPay package or a null payType already makes needScanQRCodePay true, so those cases
        // never reach web pay here.
        if (!needScanQRCodePay(payType) && needUseWebPay(payType)) {
            //支付宝&微信的SDK不在或者不支持，使用H5轻应用
            payWithWeb(params.getGameOrderId(), params.getProductId(), params.getProductName(),
                    params.getPayAmount(), params.getRoleId(), params.getServerId(),
                    params.getExt(), callback);
            return null;
        }
        return logTrace;
    }

    /**
     * Never true in sandbox or cloud. Outside them it is true when the requested type's app or
     * package is absent, or when payType is null. For example, "WeChatPay" without the WeChat app
     * installed gives true.
     */
    private boolean needScanQRCodePay(String payType) {
        return !TapSDKHelper.isRunInSandbox() && !TapSDKHelper.isRunInCloud() &&
                (("WeChatPay".equals(payType) && !WeChatUtils.isWeChatAppInstalled(mWeakRefActivity.get())) ||
                        ("Alipay".equals(payType) && !AlipayApiHelper.isAlipayInstalledNative(mWeakRefActivity.get())) ||
                        ("CloudQuickPay".equals(payType) && !AppUtils.checkApkExist(mWeakRefActivity.get(), "com.unionpay")) ||
                        (payType == null));
    }

    /**
     * In sandbox or cloud the answer is always true. Otherwise WeChat and Alipay fall back when
     * their pay APIs report disabled, "CloudQuickPay" when the package is absent, and a null
     * payType only when all three are unavailable.
     */
    private boolean needUseWebPay(String payType) {
        // 沙盒或云环境下始终使用网页支付
        if (TapSDKHelper.isRunInSandbox() || TapSDKHelper.isRunInCloud()) {
            return true;
        }
        if ("WeChatPay".equals(payType) &&
                !WXPayApiHelper.Companion.getInstance().isWXPayEnable(mWeakRefActivity.get())) {
            return true;
        }
        if ("Alipay".equals(payType) && !AlipayApiHelper.isAlipayEnable()) {
            return true;
        }
        // The package check is done once and shared by the "CloudQuickPay" and null-payType cases.
        boolean unionPayInstalled = AppUtils.checkApkExist(mWeakRefActivity.get(), "com.unionpay");
        return ("CloudQuickPay".equals(payType) && !unionPayInstalled) ||
                (payType == null &&
                        !WXPayApiHelper.Companion.getInstance().isWXPayEnable(mWeakRefActivity.get()) &&
                        !AlipayApiHelper.isAlipayEnable() &&
                        !unionPayInstalled);
    }

    /**
     * The shared failure path for restorePurchase: notify the callback if there is one, mark the
     * trace failed with "-1", and log the message with a restore prefix.
     */
    private static void handleRestorePurchaseError(PaymentLogTrace logTrace,
                                                   XDGPaymentCallback<Object> callback, String message) {
        if (callback != null) {
            callback.onPaymentCallback(new XDGPaymentResult(-1, message), null);
        }
        PaymentLogger.paymentFailed(logTrace, "-1", message);
        XDLogger.e("restorePurchase error: " + message);
    }
}
