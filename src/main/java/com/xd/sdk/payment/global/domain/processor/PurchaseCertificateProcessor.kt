/*
 * Uploads a Google Play purchase's payment certificate to the payment backend and stops the same
 * purchase token from being uploaded twice at once. process builds the upload parameters from the
 * purchase, filling gaps from the optional session, makes one upload attempt, and maps the
 * response to a CertificateUploadResult for the caller. A successful upload releases the token and
 * passes the purchase to NotifyPurchaseProcessedProcessor. A failed or erroring attempt starts a
 * fire-and-forget retry chain on the IO scheduler, which notifies on eventual success and
 * releases the token when every retry fails. The token set belongs to one instance, so
 * duplicates are caught only among calls on the same processor.
 */
package com.xd.sdk.payment.global.domain.processor

import com.android.billingclient.api.Purchase
import com.xd.intl.common.tracker.aliyun.PaymentLogTrace
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.entities.UploadCertificateParams
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.data.repository.PaymentRepository
import com.xd.sdk.payment.global.internal.PaymentSession
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * 上传支付凭证业务处理器：首次上传，成功后通知购买已处理，失败后启动后台重试。
 */
class PurchaseCertificateProcessor(
    private val paymentRepository: PaymentRepository,
    private val billingRepository: BillingRepository,
    private val notifyPurchaseProcessedProcessor: NotifyPurchaseProcessedProcessor =
        NotifyPurchaseProcessedProcessor(billingRepository)
) {

    companion object {
        /**
         * Seconds used both as the delay before each background upload attempt and as the timer
         * between retries.
         */
        private const val RETRY_DELAY_SECONDS = 5L
    }

    /**
     * Concurrent set of tokens whose certificate is being uploaded; a token leaves it through
     * notifyPurchaseProcessedInBackground after a successful upload, or when every background
     * retry has failed.
     */
    private val processingTokens = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    fun process(
        purchase: Purchase,
        paymentSession: PaymentSession?,
        trace: PaymentLogTrace
    ): Single<CertificateUploadResult> {
        // add returns false when the token is already present, so a repeated call for the same
        // purchase gets PROCESSING and makes no upload.
        if (!processingTokens.add(purchase.purchaseToken)) {
            val productId = purchase.products.firstOrNull()
            XDLogger.i("skip uploadPayCertificate, purchase for productId: $productId is processing...")
            return Single.just(CertificateUploadResult.PROCESSING)
        }
        val params = buildUploadCertificateParams(purchase, paymentSession)
        return paymentRepository.uploadPayCertificate(params, trace)
            .map { submitResult ->
                if (submitResult.isSuccess) {
                    notifyPurchaseProcessedInBackground(purchase, paymentSession, trace)
                    CertificateUploadResult.SUCCESS
                } else {
                    // A non-success response still resolves the caller's Single with FAILED, while
                    // upload attempts continue in the background.
                    triggerBackgroundRetry(params, purchase, paymentSession, trace)
                    CertificateUploadResult.FAILED
                }
            }
            .onErrorResumeNext { throwable ->
                XDLogger.e("uploadPayCertificate first attempt error: ${throwable.message}")
                // Unlike a non-success response, a thrown error reaches the caller as an error,
                // after the background retry has been started.
                triggerBackgroundRetry(params, purchase, paymentSession, trace)
                Single.error(throwable)
            }
    }

    private fun buildUploadCertificateParams(
        purchase: Purchase,
        paymentSession: PaymentSession?
    ): UploadCertificateParams {
        val orderContext = paymentSession?.orderContext
        return UploadCertificateParams(
            orderContext?.gameOrderId ?: "",
            purchase.products.firstOrNull() ?: paymentSession?.productId ?: "",
            purchase.purchaseToken,
            purchase.accountIdentifiers?.obfuscatedProfileId.takeIf { !it.isNullOrEmpty() }
                ?: orderContext?.orderId ?: "",
            purchase.orderId ?: "",
            orderContext?.orderType ?: 0,
            orderContext?.serverId ?: "",
            orderContext?.roleId ?: "",
            orderContext?.ext ?: ""
        )
    }

    private fun triggerBackgroundRetry(
        params: UploadCertificateParams,
        purchase: Purchase,
        paymentSession: PaymentSession?,
        trace: PaymentLogTrace
    ) {
        // flatMap turns a non-success response into an error so retryWhen can see it. Because
        // retryWhen resubscribes through delaySubscription, each retry waits the 5 s timer plus
        // the 5 s subscription delay. At most 9 retries follow the first background attempt, since
        // errors are zipped with range(1, 9).
        paymentRepository.uploadPayCertificate(params, trace)
            .doOnSubscribe { XDLogger.i("uploadPayCertificate failed, start background retry... params: $params") }
            .delaySubscription(RETRY_DELAY_SECONDS, TimeUnit.SECONDS)
            .flatMap { retryResult -> if (retryResult.isSuccess) Single.just(retryResult) else Single.error(Exception("retry failed")) }
            .retryWhen { errors ->
                errors.zipWith(Flowable.range(1, 9)) { _, i -> i }
                    .flatMap { attempt ->
                        XDLogger.i("uploadPayCertificate background retry attempt: $attempt of 9, retry after $RETRY_DELAY_SECONDS seconds delay")
                        Flowable.timer(RETRY_DELAY_SECONDS, TimeUnit.SECONDS)
                    }
            }
            .map { submitResult ->
                XDLogger.i("uploadPayCertificate background retry result ${submitResult.isSuccess}")
                if (submitResult.isSuccess) {
                    notifyPurchaseProcessedInBackground(purchase, paymentSession, trace)
                }
                CertificateUploadResult.SUCCESS
            }
            .subscribeOn(Schedulers.io())
            .subscribe(
                object : io.reactivex.observers.DisposableSingleObserver<CertificateUploadResult>() {
                    // The background outcome is reported to no caller; notification on success
                    // already happened inside map. After the last failed retry the token is
                    // released, so a later call for the purchase uploads again.
                    override fun onSuccess(result: CertificateUploadResult) {}
                    override fun onError(e: Throwable) {
                        processingTokens.remove(purchase.purchaseToken)
                    }
                }
            )
    }

    private fun notifyPurchaseProcessedInBackground(
        purchase: Purchase,
        paymentSession: PaymentSession?,
        trace: PaymentLogTrace
    ) {
        // Releasing the token before notifying lets a later process call for the same purchase
        // upload again.
        processingTokens.remove(purchase.purchaseToken)
        notifyPurchaseProcessedProcessor.process(purchase, paymentSession, trace)
    }
}
