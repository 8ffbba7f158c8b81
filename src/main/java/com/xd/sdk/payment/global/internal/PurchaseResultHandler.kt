/*
 * Sends Google Play purchases to a certificate-upload processor and turns each outcome into a
 * payment result. A purchase that matches the current session's product goes through
 * handleActivePurchase. That path records the order id on the session trace, shows a loading
 * indicator and reports to the session callback. Any other purchase is uploaded in the background,
 * and its outcome is only logged. Both paths share processUploadCertificate, and
 * notifyPaymentResult closes each session flow by dismissing the loading indicator, calling back,
 * resetting, showing a toast and logging failures.
 */
package com.xd.sdk.payment.global.internal

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.tracker.XDGTrackerManager
import com.xd.intl.common.tracker.aliyun.PaymentLogTrace
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.ActivityUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.utils.ioToMain
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.payment.wallet.XDGPaymentResult
import com.xd.sdk.payment.global.domain.processor.CertificateUploadResult
import com.xd.sdk.payment.global.domain.processor.PurchaseCertificateProcessor
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * Keeps no state of its own: the session arrives with each call, and resetSession is invoked after
 * every notified result unless the caller passes shouldResetSession as false.
 */
internal class PurchaseResultHandler(
    private val purchaseCertificateProcessor: PurchaseCertificateProcessor,
    private val resetSession: () -> Unit,
) {

    fun handleActivePurchase(purchase: Purchase, session: PaymentSession) {
        // A purchase whose products lack the session's product id is treated as unrelated, so the
        // session is left as it is. Such a purchase is uploaded in the background with a
        // googleUnexpected trace built from its first product id, or an empty string.
        if (isSessionProductMatched(purchase, session).not()) {
            XDLogger.w("handleActivePurchase: productId not match (session=${session.productId}, purchase=${purchase.products.firstOrNull()}), fallback to background")
            handleBackgroundPurchase(
                purchase,
                PaymentLogTrace.googleUnexpected(purchase.products.firstOrNull().orEmpty())
            )
            return
        }

        // apply changes the session's own trace, so the bank trade number set here also reaches
        // the failure log in notifyPaymentResult, which reads session.logTrace.
        val logTrace = session.logTrace.apply {
            this.bankTradeNo = purchase.orderId.orEmpty()
        }

        // Every branch below ends in notifyPaymentResult, which dismisses this loading indicator.
        session.activity?.let {
            TDSToastManager.instance().showLoading(it)
        }

        processUploadCertificate(
            purchase,
            session,
            logTrace,
            { result ->
                when (result) {
                    CertificateUploadResult.SUCCESS -> {
                        // Missing price info is tracked as "0.0" with currency "USD"; for example,
                        // a price of 4.99 becomes "4.99".
                        XDGTrackerManager.getInstance().trackPurchaseEvent(
                            session.orderContext.gameOrderId,
                            session.orderContext.productId,
                            (session.priceInfo?.price ?: 0.0).toString(),
                            session.priceInfo?.currency ?: "USD",
                            purchase.quantity.toString()
                        )

                        notifyPaymentResult(
                            session,
                            XDGPaymentResult(0, "上传凭证成功")
                        )
                    }

                    CertificateUploadResult.PROCESSING -> {
                        notifyPaymentResult(
                            session,
                            XDGPaymentResult(2, "订单处理中")
                        )
                    }

                    CertificateUploadResult.FAILED -> {
                        notifyPaymentResult(
                            session,
                            XDGPaymentResult(-3, "上传凭证失败")
                        )
                    }
                }
            },
            { networkError ->
                XDLogger.e("handleActivePurchase failed: ${networkError.detailMsg}")
                // The error detail is added to debugMessage only. resolveErrorMessage maps -3 to a
                // fixed string, so the detail reaches the callback and the failure log but not the
                // toast.
                notifyPaymentResult(
                    session,
                    XDGPaymentResult(
                        -3,
                        "上传凭证失败:${networkError.detailMsg}"
                    )
                )
            },
        )
    }

    fun handleBackgroundPurchase(purchase: Purchase, trace: PaymentLogTrace) {
        trace.tradeNo = purchase.accountIdentifiers?.obfuscatedProfileId ?: ""
        trace.bankTradeNo = purchase.orderId ?: ""

        // A null session means nothing is notified here: no callback, no toast and no session
        // reset.
        processUploadCertificate(
            purchase,
            null,
            trace,
            { result ->
                when (result) {
                    CertificateUploadResult.SUCCESS -> {
                        XDLogger.i("upload purchase certificate success outside the payment process.")
                    }

                    CertificateUploadResult.PROCESSING -> {
                        XDLogger.i("upload purchase certificate is processing outside the payment process.")
                    }

                    CertificateUploadResult.FAILED -> {
                        XDLogger.w("delayed purchase fulfillment failed, for productId: ${purchase.products.firstOrNull()}")
                    }
                }
            },
            { networkError ->
                XDLogger.e("handleBackgroundPurchase failed: ${networkError.detailMsg}")
            }
        )
    }

    private fun processUploadCertificate(
        purchase: Purchase,
        session: PaymentSession?,
        trace: PaymentLogTrace,
        onResult: (CertificateUploadResult) -> Unit,
        onError: (NetworkError) -> Unit
    ) {
        // Any throwable that is not already a NetworkError is wrapped, so onError always receives
        // a NetworkError.
        purchaseCertificateProcessor.process(purchase, session, trace)
            .ioToMain()
            .subscribe(object : SingleObserver<CertificateUploadResult> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(t: CertificateUploadResult) {
                    onResult.invoke(t)
                }

                override fun onError(e: Throwable) {
                    onError.invoke((e as? NetworkError) ?: NetworkError(e))
                }
            })
    }

    private fun isSessionProductMatched(purchase: Purchase, session: PaymentSession): Boolean {
        val productId = session.productId
        // Returns true only when the session id is non-empty and equals one of the purchase's
        // products. For example, session "gem_100" with products ["gem_100"] matches, while an
        // empty session id never matches.
        if (productId.isNotEmpty() && purchase.products.any { it == productId }) {
            return true
        }
        return false
    }

    fun notifyPaymentResult(
        session: PaymentSession?,
        result: XDGPaymentResult,
        shouldResetSession: Boolean = true,
    ) {
        TDSToastManager.instance().dismiss()

        // The session is still held locally after resetSession runs, so the toast and the failure
        // log below can still use its activity and trace.
        session?.paymentCallback?.onPaymentCallbackReal(result, null)

        if (shouldResetSession) {
            resetSession()
        }

        // The toast is skipped when there is no activity or it is no longer alive.
        session?.activity?.takeIf { ActivityUtils.isActivityAlive(it) }?.let { activity ->
            val message = if (result.code == 0) {
                Res.getStringValue(activity, "tds_pay_success")
            } else {
                resolveErrorMessage(activity, result)
            }
            ToastUtils.showShort(activity, message)
        }

        // Every non-zero code counts as a failure here, including 1 and 2.
        if (result.code != 0) {
            PaymentLogger.paymentFailed(
                session?.logTrace,
                result.code.toString(),
                result.debugMessage
            )
        }
    }

    /**
     * Known codes become resource names read through Res. Any other code returns debugMessage
     * directly, so a code of 5 shows the raw message text.
     */
    private fun resolveErrorMessage(activity: Activity, result: XDGPaymentResult): String {
        return when (result.code) {
            -1 -> "tds_pay_fail"
            -2 -> "tds_pay_net_fail"
            1 -> "tds_pay_cancel"
            2 -> "tds_purchase_processing"
            -3 -> "tds_network_error_safe_retry"
            -4 -> "tds_payment_fatal_error"
            else -> return result.debugMessage
        }.let { Res.getStringValue(activity, it) }
    }
}
