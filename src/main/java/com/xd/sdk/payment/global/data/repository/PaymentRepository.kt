/*
 * The SDK server's store payment requests: uploading a purchase's certificate, and the orders
 * the server lists for repayment.
 */
package com.xd.sdk.payment.global.data.repository

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.XDHttpClient
import com.xd.intl.common.tracker.aliyun.PaymentLogTrace
import com.xd.intl.payment.entities.UploadCertificateParams
import com.xd.sdk.payment.global.model.RepayOrderItem
import io.reactivex.Single

/**
 * Each request turns the HTTP client's stream into a Single with singleOrError, so a stream that
 * ends without an item, or gives more than one, fails the Single instead of completing.
 */
class PaymentRepository {
    /**
     * Gson fills isSuccess from the reply's JSON field "success"; this flag is all the caller
     * learns from an upload.
     */
    class SubmitResult(@SerializedName("success") val isSuccess: Boolean)

    /**
     * The trace's eventSessionId goes into the query string, which ties this upload to the same
     * payment session on the server.
     */
    fun uploadPayCertificate(params: UploadCertificateParams, trace: PaymentLogTrace): Single<SubmitResult> =
        XDHttpClient.post<SubmitResult>("$HOST/api/payment/v1/google/certificate?eventSessionId=${trace.eventSessionId}",
            params, SubmitResult::class.java).singleOrError()

    /**
     * With no logged-in user the userId parameter is still sent, as an empty string. The anonymous
     * TypeToken keeps the List<RepayOrderItem> element type, which generic erasure would otherwise
     * hide from Gson.
     */
    fun getRepayOrders(): Single<List<RepayOrderItem>> =
        XDHttpClient.get<List<RepayOrderItem>>("$HOST/api/payment/v1/repay/orders?userId=${GlobalUserStore.currentXDUser?.userId.orEmpty()}",
            object : TypeToken<List<RepayOrderItem>>() {}.type).singleOrError()

    companion object {
        private const val HOST = "https://sdk-api.region-global.example"
    }
}
