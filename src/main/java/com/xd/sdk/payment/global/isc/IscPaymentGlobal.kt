/*
 * The global payment module's ISC service "XDPaymentGlobal": init creates the store payment
 * features over Play Billing once, getPaymentFeatures hands them out (null before init).
 */
package com.xd.sdk.payment.global.isc

import com.tds.common.isc.IscMethod
import com.tds.common.isc.IscService
import com.xd.intl.payment.api.IPaymentFeatures
import com.xd.sdk.payment.global.GlobalPaymentFeatures
import com.xd.sdk.payment.global.data.repository.BillingRepositoryImpl

@IscService("XDPaymentGlobal")
object IscPaymentGlobal {
    private var paymentFeatures: IPaymentFeatures? = null

    @JvmStatic
    @IscMethod("init")
    fun init() {
        if (paymentFeatures == null) {
            paymentFeatures = GlobalPaymentFeatures(BillingRepositoryImpl())
        }
    }

    @JvmStatic
    @IscMethod("getPaymentFeatures")
    fun getPaymentFeatures(): IPaymentFeatures? = paymentFeatures
}
