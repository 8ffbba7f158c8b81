/*
 * One payment attempt's log event: its kind (store, restore, unexpected store purchase, web,
 * native CN pay), product, event session id, and the order numbers and channel learned on the way.
 */
package com.xd.intl.common.tracker.aliyun

import java.util.UUID

class PaymentLogTrace private constructor(val kind: String, val productId: String) {
    val eventSessionId: String = UUID.randomUUID().toString()
    var paymentType: String = ""
    var paymentChannel: String = ""
    var tradeNo: String = ""
    var bankTradeNo: String = ""

    companion object {
        @JvmStatic fun google(productId: String) = PaymentLogTrace("google", productId)
        @JvmStatic fun googleRestore(productId: String) = PaymentLogTrace("google_restore", productId)
        @JvmStatic fun googleUnexpected(productId: String) = PaymentLogTrace("google_unexpected", productId)
        @JvmStatic fun web(productId: String) = PaymentLogTrace("web", productId)
        @JvmStatic fun nativePay(productId: String) = PaymentLogTrace("native", productId)
    }
}
