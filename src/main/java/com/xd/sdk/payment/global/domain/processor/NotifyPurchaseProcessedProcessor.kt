/*
 * Tells the store that a purchase whose certificate the server took has been handled: consumes
 * it, so the product can be bought again, in the background.
 */
package com.xd.sdk.payment.global.domain.processor

import com.android.billingclient.api.Purchase
import com.xd.intl.common.tracker.aliyun.PaymentLogTrace
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.internal.PaymentSession
import io.reactivex.schedulers.Schedulers

class NotifyPurchaseProcessedProcessor(private val billingRepository: BillingRepository) {

    fun process(purchase: Purchase, paymentSession: PaymentSession?, trace: PaymentLogTrace) {
        billingRepository.consumeAsync(purchase.purchaseToken)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { XDLogger.i("purchase consumed: ${purchase.products.firstOrNull()}, session=${trace.eventSessionId}") },
                { XDLogger.e("consume purchase error: ${it.message}") })
    }
}
