/*
 * The store payment features over Play Billing and the SDK server. A purchase opens a session,
 * looks up the product in the store and launches the store's purchase flow; the store's purchase
 * updates then go to PurchaseResultHandler: the session's product gets its certificate uploaded,
 * consumed and reported to the game, any other purchase is handled in the background. Pending
 * purchases are listed and restored the same way. The repay check lists the server's orders for
 * repayment and lets the user pay one again on a small screen.
 */
package com.xd.sdk.payment.global

import android.app.Activity
import android.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.tracker.aliyun.PaymentLogTrace
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ioToMain
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.payment.api.IPaymentFeatures
import com.xd.intl.payment.api.PaymentParams
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.GoogleProductDetails
import com.xd.intl.payment.entities.XDGOrderInfo
import com.xd.intl.payment.entities.XDGPendingPurchase
import com.xd.intl.payment.wallet.XDGPaymentResult
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.data.repository.PaymentRepository
import com.xd.sdk.payment.global.domain.processor.PurchaseCertificateProcessor
import com.xd.sdk.payment.global.domain.processor.QueryProductDetailsProcessor
import com.xd.sdk.payment.global.domain.processor.RepayResultCallback
import com.xd.sdk.payment.global.internal.PaymentSession
import com.xd.sdk.payment.global.internal.PurchaseResultHandler
import com.xd.sdk.payment.global.model.PurchaseUpdateResult
import com.xd.sdk.payment.global.model.RepayOrderItem
import com.xd.sdk.payment.global.model.RepayOrderResult
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.UUID

internal class GlobalPaymentFeatures(
    private val billingRepository: BillingRepository,
    private val paymentRepository: PaymentRepository = PaymentRepository()
) : IPaymentFeatures {

    /**
     * The purchase in progress. Each new purchase replaces it, so purchase updates are matched to
     * the newest session, and the lambda below clears it when PurchaseResultHandler invokes it.
     */
    private var session: PaymentSession? = null
    private val purchaseResultHandler = PurchaseResultHandler(
        PurchaseCertificateProcessor(paymentRepository, billingRepository)) { session = null }

    init {
        billingRepository.observerPurchaseUpdated()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                val current = session
                when (result) {
                    is PurchaseUpdateResult.Success -> if (current != null) {
                        purchaseResultHandler.handleActivePurchase(result.purchase, current)
                    } else {
                        // With no session the purchase is handled in the background, traced under
                        // its first product id, or an empty string when it has none.
                        purchaseResultHandler.handleBackgroundPurchase(result.purchase,
                            PaymentLogTrace.googleUnexpected(result.purchase.products.firstOrNull().orEmpty()))
                    }
                    is PurchaseUpdateResult.Canceled ->
                        purchaseResultHandler.notifyPaymentResult(current, XDGPaymentResult(1, "user cancel"))
                    is PurchaseUpdateResult.Failed ->
                        purchaseResultHandler.notifyPaymentResult(current, XDGPaymentResult(-1, result.debugMsg))
                }
            }
    }

    override fun payWithParams(activity: Activity, params: PaymentParams, trace: PaymentLogTrace,
                               callback: XDGPaymentCallback<Any>?) {
        // The order id is a random UUID with its dashes removed. The last argument is false for a
        // new purchase and true for the restores and repays below.
        val order = XDGOrderInfo(UUID.randomUUID().toString().replace("-", ""), params.productId, params.roleId,
            params.serverId, params.ext, ORDER_TYPE_STORE, PLATFORM_GOOGLE, params.gameOrderId, false)
        startPurchase(activity, order, trace, callback)
    }

    private fun startPurchase(activity: Activity, order: XDGOrderInfo, trace: PaymentLogTrace,
                              callback: XDGPaymentCallback<Any>?) {
        val productId = order.productId.orEmpty()
        trace.tradeNo = order.orderId.orEmpty()
        val newSession = PaymentSession(activity, order, trace, callback)
        // The session is set before the product query, so a purchase update that arrives for it
        // finds it.
        session = newSession
        TDSToastManager.instance().showLoading(activity)
        billingRepository.queryProductDetailsAsync(listOf(productId), BillingClient.ProductType.INAPP)
            .flatMap { result ->
                val details = result.productDetailsList.firstOrNull()
                    ?: return@flatMap Single.error(XDGError(-1, "product not found in store: $productId"))
                details.oneTimePurchaseOfferDetails?.let {
                    // The price is converted from micros: 1990000 micros gives 1.99. It is set
                    // only when the product has one-time offer details.
                    newSession.priceInfo = PaymentSession.PriceInfo(it.priceAmountMicros / 1_000_000.0, it.priceCurrencyCode)
                }
                billingRepository.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
                    .setObfuscatedProfileId(order.orderId.orEmpty())
                    .build())
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ billingResult ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    TDSToastManager.instance().dismiss()
                } else {
                    purchaseResultHandler.notifyPaymentResult(newSession,
                        XDGPaymentResult(-1, "launch billing flow error: ${billingResult.debugMessage}"))
                }
            }, { e ->
                purchaseResultHandler.notifyPaymentResult(newSession, XDGPaymentResult(-1, e.message ?: ""))
            })
    }

    override fun queryWithProductIds(productIds: List<String>?, callback: XDGPaymentCallback<List<GoogleProductDetails>>) {
        QueryProductDetailsProcessor(billingRepository).process(productIds, BillingClient.ProductType.INAPP, callback)
    }

    override fun queryPromotionPurchases(callback: XDGPaymentCallback<List<XDGPendingPurchase>>) {
        billingRepository.queryPurchasesAsync(BillingClient.ProductType.INAPP)
            .ioToMain()
            .subscribe({ purchases ->
                callback.onPaymentCallback(XDGPaymentResult(0, "success"), purchases.map(::XDGPendingPurchase))
            }, { e -> callback.onPaymentCallback(XDGPaymentResult(-1, e.message ?: ""), null) })
    }

    override fun handlePromotionPurchases(activity: Activity, params: PaymentParams, trace: PaymentLogTrace,
                                          callback: XDGPaymentCallback<Any>?) {
        billingRepository.queryPurchasesAsync(BillingClient.ProductType.INAPP)
            .ioToMain()
            .subscribe({ purchases ->
                val purchase = purchases.firstOrNull { it.purchaseToken == params.pendingPurchaseToken }
                if (purchase == null) {
                    PaymentLogger.paymentFailed(trace, "-1", "pending purchase not found")
                    callback?.onPaymentCallback(XDGPaymentResult(-1, "pending purchase not found: ${params.productId}"), null)
                } else {
                    val order = XDGOrderInfo(purchase.accountIdentifiers?.obfuscatedProfileId, params.productId,
                        params.roleId, params.serverId, params.ext, ORDER_TYPE_STORE, PLATFORM_GOOGLE, params.gameOrderId, true)
                    val restoreSession = PaymentSession(activity, order, trace, callback)
                    // The restore session replaces any current one before the purchase is handled,
                    // as with a new purchase.
                    session = restoreSession
                    purchaseResultHandler.handleActivePurchase(purchase, restoreSession)
                }
            }, { e ->
                PaymentLogger.paymentFailed(trace, "-1", e.message)
                callback?.onPaymentCallback(XDGPaymentResult(-1, e.message ?: ""), null)
            })
    }

    override fun checkRefundStatusWithUI(activity: Activity, callback: XDGPaymentCallback<Any>) {
        val report = RepayResultCallback(callback)
        paymentRepository.getRepayOrders()
            .ioToMain()
            .subscribe({ orders ->
                if (orders.isEmpty()) report(RepayOrderResult.NoRepayOrders) else showRepayScreen(activity, orders, report)
            }, { e -> report(RepayOrderResult.Error((e as? XDGError)?.code ?: -1, e.message ?: "")) })
    }

    /** Lists the orders to repay; choosing one buys its product again for that order. */
    private fun showRepayScreen(activity: Activity, orders: List<RepayOrderItem>, report: (RepayOrderResult) -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(Res.getStringValue(activity, "tds_repay_title"))
            .setItems(orders.map { "${it.productId} ${it.price}" }.toTypedArray()) { _, which ->
                val item = orders[which]
                // The repay reuses the server's tradeNo as the order id, with role, server, ext
                // and game order left empty.
                val order = XDGOrderInfo(item.tradeNo, item.productId, "", "", "", ORDER_TYPE_STORE, item.platform, "", true)
                startPurchase(activity, order, PaymentLogTrace.google(item.productId), object : XDGPaymentCallback<Any>() {
                    override fun onPaymentCallback(result: XDGPaymentResult, data: Any?) {
                        // A result code of 0 reports RepayComplete; any other code is passed on as
                        // an Error with its message.
                        report(if (result.code == 0) RepayOrderResult.RepayComplete
                        else RepayOrderResult.Error(result.code, result.debugMessage))
                    }
                })
            }
            .setOnCancelListener { report(RepayOrderResult.Error(1, "user cancel")) }
            .show()
    }

    private companion object {
        /**
         * Written into each XDGOrderInfo as its order type and platform; repays take the platform
         * from the server's order instead.
         */
        const val ORDER_TYPE_STORE = 1
        const val PLATFORM_GOOGLE = 2
    }
}
