/*
 * The store's billing operations as Rx types: the connected client, product and purchase queries,
 * the purchase flow, acknowledgement, consumption, billing config, and the purchase updates that
 * the store reports after a flow.
 */
package com.xd.sdk.payment.global.data.repository

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsResult
import com.xd.sdk.payment.global.model.PurchaseUpdateResult
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single

interface BillingRepository {
    fun observerPurchaseUpdated(): Observable<PurchaseUpdateResult>
    fun connect(): Flowable<BillingClient>
    fun queryProductDetailsAsync(productIds: List<String>, productType: String): Single<QueryProductDetailsResult>
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Single<BillingResult>
    fun queryPurchasesAsync(productType: String): Single<List<Purchase>>
    fun acknowledgePurchase(purchaseToken: String): Single<String>
    fun consumeAsync(purchaseToken: String): Single<String>
    fun getBillingConfigAsync(): Single<BillingConfig>
}
