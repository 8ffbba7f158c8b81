/*
 * Looks up Play Billing product details for the given ids and product type and reports them
 * through an XDGPaymentCallback. Success gives code 0 and the details list; failure gives code -1
 * and a null list. A null or empty id list is rejected at once, before the repository is queried.
 */
package com.xd.sdk.payment.global.domain.processor

import com.xd.intl.common.utils.ioToMain
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.GoogleProductDetails
import com.xd.intl.payment.wallet.XDGPaymentResult
import com.xd.sdk.payment.global.data.repository.BillingRepository
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * 查询 Play Billing 商品详情业务处理器
 */
class QueryProductDetailsProcessor(private val billingRepository: BillingRepository) {

    fun process(
        productIds: List<String>?,
        productType: String,
        callback: XDGPaymentCallback<List<GoogleProductDetails>>
    ) {
        if (productIds.isNullOrEmpty()) {
            callback.onPaymentCallback(
                XDGPaymentResult(
                    -1,
                    "productIds is null or empty"
                ), null
            )
            return
        }
        billingRepository.queryProductDetailsAsync(productIds, productType)
            .map { result -> result.productDetailsList.map(::GoogleProductDetails) }
            .ioToMain()
            .subscribe(object : SingleObserver<List<GoogleProductDetails>> {
                override fun onSubscribe(d: Disposable) {}

                // The repository's details, each made a GoogleProductDetails, are passed on with the
                // fixed message "success".
                override fun onSuccess(productDetails: List<GoogleProductDetails>) {
                    callback.onPaymentCallback(XDGPaymentResult(0, "success"), productDetails)
                }

                override fun onError(e: Throwable) {
                    // A null exception message is sent as an empty string, so the result message
                    // is never null.
                    callback.onPaymentCallback(XDGPaymentResult(-1, e.message ?: ""), null)
                }
            })
    }
}
