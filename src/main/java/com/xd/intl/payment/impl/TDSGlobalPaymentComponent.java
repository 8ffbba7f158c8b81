/*
 * The CN payment steps that follow the checks: the localized products for a region, the native
 * pay flow (a server order for the task's channel, then the channel's app through the task), and
 * the result toast at the end of a CN payment.
 */
package com.xd.intl.payment.impl;

import android.app.Activity;

import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.tracker.aliyun.PaymentLogTrace;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.ToastUtils;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.payment.api.AbsPayTask;
import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.PayChannelTypeBean;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.utils.PaymentApiManager;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * One shared, stateless instance; each call carries its own activity, trace and callback.
 */
public class TDSGlobalPaymentComponent {
    private static final TDSGlobalPaymentComponent INSTANCE = new TDSGlobalPaymentComponent();

    public static TDSGlobalPaymentComponent getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the request without subscribing; the caller picks the schedulers and subscribes.
     */
    public Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(List<String> productIds, String region) {
        return PaymentApiManager.queryGameProductSkuInfo(productIds, region);
    }

    /**
     * Returns once the order request is subscribed; the outcome reaches the callback either here,
     * on order failure, or from the task.
     */
    public void startCNNativePayProcess(Activity activity, AbsPayTask task, PayDetailsParams params, ProductSkuInfo skuInfo,
                                        PaymentLogTrace trace, XDGPaymentCallback<Object> callback) {
        // Shown before the request and dismissed in both branches before anything else runs, so
        // the channel's app opens, or the failure is reported, with the dialog gone.
        TDSToastManager.instance().showLoading(activity);
        // The channel comes from the task's pay type: "Alipay" gives ALIPAY, "WeChatPay" gives
        // WECHAT, and any other value gives UNIONPAY; CNPaymentComponent's QR flow passes true
        // where this passes false.
        PaymentApiManager.createCNOrder(params, skuInfo, PayChannelTypeBean.generateByPayType(task.getPayType()).getChannel(), false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<PaymentApiManager.CNOrder>() {
                    @Override
                    public void onSuccess(PaymentApiManager.CNOrder order) {
                        TDSToastManager.instance().dismiss();
                        // Set before paying, so later logs for this payment, such as paymentFailed
                        // in showPurchaseResult, carry the server's order id.
                        trace.setTradeNo(order.getOrderId());
                        task.pay(activity, order.getPayInfo(), callback);
                    }

                    @Override
                    public void onFailure(int code, XDGError error) {
                        TDSToastManager.instance().dismiss();
                        // Order creation failed, so the result is code -1 with the server error's
                        // message and no purchase data.
                        callback.onPaymentCallbackReal(new XDGPaymentResult(-1, error.getMessage()), null);
                    }
                }));
    }

    public void showPurchaseResult(Activity activity, XDGPaymentResult result, Object data, PaymentLogTrace trace) {
        // With a null result or a dead activity there is no log and no toast.
        if (result == null || !ActivityUtils.isActivityAlive(activity)) return;
        // Success (0) and cancel (1) aren't logged; any other code, for example -1 from a failed
        // order request, is logged as its decimal text, "-1".
        if (result.code != 0 && result.code != 1) {
            PaymentLogger.paymentFailed(trace, String.valueOf(result.code), result.debugMessage);
        }
        String name = result.code == 0 ? "tds_pay_success" : result.code == 1 ? "tds_pay_cancel" : "tds_pay_fail";
        ToastUtils.showShort(activity, Res.getStringValue(activity, name));
    }
}
