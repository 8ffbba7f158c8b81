/*
 * The store purchase under way: its activity, order (the product is the order's), trace, the
 * game's callback and, once the store gave it, the product's price.
 */
package com.xd.sdk.payment.global.internal

import android.app.Activity
import com.xd.intl.common.tracker.aliyun.PaymentLogTrace
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.XDGOrderInfo

class PaymentSession(
    val activity: Activity?,
    val orderContext: XDGOrderInfo,
    val logTrace: PaymentLogTrace,
    val paymentCallback: XDGPaymentCallback<Any>?
) {
    val productId: String get() = orderContext.productId.orEmpty()
    var priceInfo: PriceInfo? = null

    class PriceInfo(val price: Double, val currency: String)
}
