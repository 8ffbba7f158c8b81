/*
 * Wraps the Google Play BillingClient in RxJava types so that callers get product queries,
 * purchase queries, acknowledgement, consumption and billing config as one-shot Singles. Every
 * operation subscribes to one shared connection Flowable, runs the client's callback API inside
 * Single.create, and keeps only the first result. Purchase results from a launched billing flow do
 * not come back through that flow's Single. They arrive in onPurchasesUpdated and are pushed to a
 * subject that callers observe separately. Empty ids, product types or tokens are rejected with an
 * XDGError of code 9999 before any connection is attempted.
 */
package com.xd.sdk.payment.global.data.repository

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.payment.global.internal.BillingClientFactory
import com.xd.sdk.payment.global.model.BillingException
import com.xd.sdk.payment.global.model.PurchaseUpdateResult
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

/**
 * Registers itself as the PurchasesUpdatedListener of the client the factory builds, so that every
 * purchase outcome for this client is routed into purchaseUpdateSubject below.
 */
internal class BillingRepositoryImpl(context: Context = LifeUtil.getApp()) : BillingRepository, PurchasesUpdatedListener {

    /**
     * A hot subject with no replay, so observers subscribed after onPurchasesUpdated fires never
     * see that event.
     */
    private val purchaseUpdateSubject: PublishSubject<PurchaseUpdateResult> = PublishSubject.create()
    /**
     * Built once per instance and returned unchanged by connect(), so all operations share the
     * same source. Because observeOn sits before andThen, the completion signal is delivered on
     * the main thread and the factory Flowable is therefore subscribed there.
     */
    private val connectionFlowable: Flowable<BillingClient> =
        Completable.complete()
            .observeOn(AndroidSchedulers.mainThread())
            .andThen(BillingClientFactory(context.applicationContext, this).createBillingFlowable())

    override fun observerPurchaseUpdated(): Observable<PurchaseUpdateResult> {
        // hide() hands out a plain Observable, so callers can listen but cannot cast it back and
        // emit into the subject.
        return purchaseUpdateSubject.hide()
    }

    override fun connect(): Flowable<BillingClient> {
        // Returns the same Flowable each time, so each call re-subscribes to the shared connection
        // rather than building a new client.
        return connectionFlowable
    }

    /**
     * 查询商品信息
     * @param productIds 商品ID列表
     * @param productType 商品类型
     */
    override fun queryProductDetailsAsync(productIds: List<String>, productType: String): Single<QueryProductDetailsResult> {
        // 将数量为空的转化为null
        (productIds.takeIf { it.isNotEmpty() })?.let { productIdList ->
            return connect()
                .flatMapSingle { billingClient ->
                    Single.create<QueryProductDetailsResult> { emitter ->
                        val products = productIdList.map { productId ->
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(productType)
                                .build()
                        }
                        // An empty productIds list never gets this far: the takeIf above yields
                        // null and the method returns Single.error with code 9999 without
                        // connecting. For ids ["a","b"], two Product entries sharing productType
                        // are sent in one request.
                        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                            .setProductList(products)
                            .build()
                        // Wrapped in flatMapSingle, so each emitted client would start a query.
                        // The trailing firstOrError keeps the first result and cancels the rest,
                        // and it fails with NoSuchElementException if the connection Flowable
                        // completes without emitting.
                        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, queryResult ->
                            // if is disposed, do nothing
                            if (emitter.isDisposed) {
                                XDLogger.w("queryProductDetailsAsync task has disposed")
                                return@queryProductDetailsAsync
                            }
                            if (billingResult.isSuccessResult()) {
                                // The result can succeed while some ids are missing; those are
                                // listed in unfetchedProductList rather than reported as an error.
                                XDLogger.i("queryProductDetailsAsync success: fetchedSize=${queryResult.productDetailsList.size}, unfetchedSize=${queryResult.unfetchedProductList.size}")
                                emitter.onSuccess(queryResult)
                            } else {
                                XDLogger.e("queryProductDetailsAsync failed: code=${billingResult.responseCode}, debugMsg=${billingResult.debugMessage}")
                                // Any code other than OK becomes a BillingException built from the
                                // raw result, so callers can inspect the response code.
                                emitter.onError(BillingException.from(billingResult))
                            }
                        }
                    }
                }.firstOrError()
        } ?: return Single.error(XDGError(9999, "queryProductDetailsAsync: productIds is empty"))
    }

    /**
     * 启动支付流程，购买商品
     */
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Single<BillingResult> {
        // launchBillingFlow is a synchronous call, so its BillingResult is wrapped with
        // Flowable.just. That result only reports whether the flow started. The actual purchase
        // outcome is delivered later to onPurchasesUpdated and observerPurchaseUpdated.
        return connect().flatMap { billingClient ->
            Flowable.just(billingClient.launchBillingFlow(activity, params))
        }.firstOrError()
    }

    /**
     * 获取已购买的商品列表
     */
    override fun queryPurchasesAsync(productType: String): Single<List<Purchase>> {
        // An empty productType short-circuits to Single.error with code 9999. Otherwise the
        // non-empty value, bound as productTypeNote, scopes the query.
        return (productType.takeIf { it.isNotEmpty() })?.let { productTypeNote ->
            connect().flatMapSingle { billingClient ->
                Single.create<List<Purchase>> { emitter ->
                    billingClient.queryPurchasesAsync(
                        QueryPurchasesParams
                            .newBuilder()
                            .setProductType(productTypeNote)
                            .build()
                    ) { billingResult, purchases ->
                        if (emitter.isDisposed) {
                            XDLogger.w("queryPurchasesAsync task has disposed")
                            return@queryPurchasesAsync
                        }
                        if (billingResult.isSuccessResult()) {
                            XDLogger.i("queryPurchasesAsync success: size=${purchases.size}")
                            // An OK result with no owned purchases emits an empty list, not an
                            // error.
                            emitter.onSuccess(purchases)
                        } else {
                            XDLogger.e("queryPurchasesAsync failed: code=${billingResult.responseCode}, debugMsg=${billingResult.debugMessage}")
                            emitter.onError(BillingException.from(billingResult))
                        }
                    }
                }
            }.firstOrError()
        } ?: return Single.error(XDGError(9999, "queryPurchasesAsync: productType is empty"))
    }

    /**
     * acknowledgePurchase 确认购买
     */
    override fun acknowledgePurchase(purchaseToken: String): Single<String> {
        // An empty token returns a 9999 error without connecting to the client.
        return (purchaseToken.takeIf { it.isNotEmpty() })?.let { tokenNote ->
            connect().flatMapSingle { billingClient ->
                Single.create<String> { emitter ->
                    billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(tokenNote)
                            .build()
                    ) { billingResult ->
                        if (emitter.isDisposed) {
                            XDLogger.w("acknowledgePurchase task has disposed")
                            return@acknowledgePurchase
                        }
                        if (billingResult.isSuccessResult()) {
                            XDLogger.i("acknowledgePurchase success")
                            // The acknowledge callback supplies only a BillingResult, so the token
                            // passed in is emitted back to let callers chain on it.
                            emitter.onSuccess(tokenNote)
                        } else {
                            XDLogger.e("acknowledgePurchase failed: code=${billingResult.responseCode}, debugMsg=${billingResult.debugMessage}")
                            emitter.onError(BillingException.from(billingResult))
                        }
                    }
                }
            }.firstOrError()
        } ?: return Single.error(XDGError(9999, "acknowledgePurchase: purchaseToken is empty"))
    }

    /**
     * 处理消耗商品
     */
    override fun consumeAsync(purchaseToken: String): Single<String> {
        // An empty token returns a 9999 error, so no consume request is sent with a blank token.
        return (purchaseToken.takeIf { it.isNotEmpty() })?.let { tokenNote ->
            connect().flatMapSingle { billingClient ->
                Single.create<String> { emitter ->
                    billingClient.consumeAsync(
                        ConsumeParams.newBuilder()
                            .setPurchaseToken(tokenNote)
                            .build()
                    ) { billingResult, token ->
                        if (emitter.isDisposed) {
                            XDLogger.w("consumeAsync task has disposed")
                            return@consumeAsync
                        }
                        if (billingResult.isSuccessResult()) {
                            XDLogger.i("consumeAsync success")
                            // The token is written only when debug logging is enabled. Other
                            // builds log success without it.
                            if (EnvHelper.isLogDebuggable()) {
                                XDLogger.d("consumeAsync token: $token")
                            }
                            // Emits the token reported by the callback, not tokenNote.
                            emitter.onSuccess(token)
                        } else {
                            XDLogger.e("consumeAsync failed: code=${billingResult.responseCode}, debugMsg=${billingResult.debugMessage}")
                            emitter.onError(BillingException.from(billingResult))
                        }
                    }
                }
            }.firstOrError()
        } ?: return Single.error(XDGError(9999, "consumeAsync: purchaseToken is empty"))
    }

    /**
     * Takes no input, so there is no empty check. Each call re-subscribes to the shared connection
     * and keeps the first config result.
     */
    override fun getBillingConfigAsync(): Single<BillingConfig> {
        return connect().flatMapSingle { billingClient ->
            Single.create<BillingConfig> { emitter ->
                billingClient.getBillingConfigAsync(
                    GetBillingConfigParams.newBuilder().build()
                ) { billingResult: BillingResult, config: BillingConfig? ->
                    if (emitter.isDisposed) {
                        XDLogger.w("getBillingConfigAsync task has disposed")
                        return@getBillingConfigAsync
                    }
                    if (billingResult.isSuccessResult()) {
                        XDLogger.i("getBillingConfigAsync success")
                        if (EnvHelper.isLogDebuggable()) {
                            XDLogger.d("getBillingConfigAsync countryCode: ${config?.countryCode}")
                        }
                        // An OK result with a null config falls through to the error path below.
                        // The caller then receives a BillingException built from a result whose
                        // code is OK.
                        if (config != null) {
                            emitter.onSuccess(config)
                            return@getBillingConfigAsync
                        }
                    }
                    // Reached for every non-OK code and for the OK-but-null case above.
                    XDLogger.e("getBillingConfigAsync failed: code=${billingResult.responseCode}, debugMsg=${billingResult.debugMessage}")
                    emitter.onError(BillingException.from(billingResult))
                }
            }
        }.firstOrError()
    }

    /**
     * Invoked by the client for flows started through launchBillingFlow, and possibly on a thread
     * other than the subscriber's. Each outcome is turned into a PurchaseUpdateResult on the
     * shared subject.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        XDLogger.i("----- onPurchaseUpdated call ------")
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                XDLogger.i("------ purchase success ------")
                // One Success event is emitted per purchase. A list of two purchases yields two
                // Success events, both carrying code OK. A null or empty list with OK emits
                // nothing at all.
                purchases?.forEach {
                    XDLogger.i("purchase success: [${it}]")
                    purchaseUpdateSubject.onNext(PurchaseUpdateResult.Success(billingResult.responseCode, it))
                }
            }
            BillingResponseCode.USER_CANCELED -> {
                XDLogger.i("------ purchase user canceled ------")
                // A cancel emits a single Canceled event that carries only the code, with no
                // purchase attached.
                purchaseUpdateSubject.onNext(PurchaseUpdateResult.Canceled(billingResult.responseCode))
            }
            else -> {
                XDLogger.i("------ handle other error codes: ${billingResult.debugMessage}, code:${billingResult.responseCode} ------")
                // Every other code, including network or already-owned errors, emits one Failed
                // event with the code and debugMessage.
                purchaseUpdateSubject.onNext(PurchaseUpdateResult.Failed(billingResult.responseCode, billingResult.debugMessage))
            }
        }
    }

    /**
     * Only BillingResponseCode.OK counts as success. Every other code is treated as failure by all
     * the callbacks above.
     */
    private fun BillingResult.isSuccessResult(): Boolean = responseCode == BillingResponseCode.OK

}
