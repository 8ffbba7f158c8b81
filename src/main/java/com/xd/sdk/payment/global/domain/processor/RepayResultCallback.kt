/*
 * Adapts a RepayOrderResult to the external XDGPaymentCallback by acting as a (RepayOrderResult)
 * -> Unit function. An error reports code -1 with its own message. The no-orders and
 * repay-complete outcomes both report code 0 and differ only in message text. The data argument is
 * always null.
 */
package com.xd.sdk.payment.global.domain.processor

import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.wallet.XDGPaymentResult
import com.xd.sdk.payment.global.model.RepayOrderResult

/**
 * 补单结果回调：转换为对外 [XDGPaymentCallback] 的调用
 */
internal class RepayResultCallback(
    private val callback: XDGPaymentCallback<Any>
) : (RepayOrderResult) -> Unit {
    override fun invoke(repayResult: RepayOrderResult) {
        // Any result variant other than these three reaches else and triggers no callback at all.
        when (repayResult) {
            is RepayOrderResult.Error -> {
                callback.onPaymentCallback(
                    XDGPaymentResult(-1, repayResult.message),
                    null
                )
            }

            RepayOrderResult.NoRepayOrders -> {
                callback.onPaymentCallback(
                    XDGPaymentResult(0, "no repay list"),
                    null
                )
            }

            RepayOrderResult.RepayComplete -> {
                callback.onPaymentCallback(
                    XDGPaymentResult(0, "repay complete"),
                    null
                )
            }

            else -> Unit
        }
    }
}
