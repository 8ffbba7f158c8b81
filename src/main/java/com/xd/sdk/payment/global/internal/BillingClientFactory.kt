/*
 * Builds the store's BillingClient once and connects it: the Flowable emits the ready client, and
 * fails with the store's answer when the connection can't be made or is lost.
 */
package com.xd.sdk.payment.global.internal

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.xd.sdk.payment.global.model.BillingException
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

/**
 * The one listener given here is set on the only client this factory builds, so purchase updates
 * from every billing flow reach that listener.
 */
internal class BillingClientFactory(
    private val context: Context,
    private val listener: PurchasesUpdatedListener
) {
    /**
     * Null until the first subscription builds the client; every later subscription reuses the
     * same instance, ready or not.
     */
    private var client: BillingClient? = null

    /**
     * Nothing here calls onComplete, so a subscriber sees one client and then either nothing more
     * or an error.
     */
    fun createBillingFlowable(): Flowable<BillingClient> = Flowable.create({ emitter ->
        val client = client ?: BillingClient.newBuilder(context)
            .setListener(listener)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build().also { client = it }
        // A client that is already connected is emitted at once, and no second connection is
        // started.
        if (client.isReady) {
            emitter.onNext(client)
            return@create
        }
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    emitter.onNext(client)
                } else {
                    // tryOnError is used instead of onError: if the stream has already ended, a
                    // later failure is dropped rather than passed to RxJava's global error
                    // handler.
                    emitter.tryOnError(BillingException.from(billingResult))
                }
            }

            // A disconnect fails the stream even after a client was emitted. The client stays
            // cached, so the next subscription calls startConnection on it again.
            override fun onBillingServiceDisconnected() {
                emitter.tryOnError(BillingException.ServiceDisconnected("billing service disconnected"))
            }
        })
    }, BackpressureStrategy.LATEST)
}
