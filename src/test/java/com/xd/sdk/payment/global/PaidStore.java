/*
 * Serves the payment tests as a BillingRepository backed by in-memory lists that the tests fill
 * and read. A product lookup stores the first requested id in lastProduct, and launching the
 * billing flow later emits Success updates on the updates subject, so the lookup must run before
 * the flow. Owned purchases are returned as they are, and each token passed to consumeAsync is
 * appended to consumed.
 */
package com.xd.sdk.payment.global;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.xd.sdk.payment.global.data.repository.BillingRepository;
import com.xd.sdk.payment.global.model.PurchaseUpdateResult;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

/** Test-only store in which every purchase is paid: the flow buys the product last looked up. */
class PaidStore implements BillingRepository {
    /**
     * A PublishSubject delivers only to current subscribers, so the purchase observer must
     * subscribe before launchBillingFlow runs or the updates are lost.
     */
    final PublishSubject<PurchaseUpdateResult> updates = PublishSubject.create();
    final List<Purchase> owned = new ArrayList<>();
    final List<String> consumed = new ArrayList<>();
    final List<String> alsoBought = new ArrayList<>();
    private String lastProduct;

    /**
     * Builds a purchased, quantity-one purchase from JSON with an empty signature; the order id is
     * GPA. followed by the token.
     */
    static Purchase purchase(String productId, String token) throws Exception {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + productId + "\",\"purchaseToken\":\""
                + token + "\",\"purchaseState\":1,\"quantity\":1,\"purchaseTime\":1}", "");
    }

    @Override
    public Observable<PurchaseUpdateResult> observerPurchaseUpdated() {
        return updates;
    }

    @Override
    public Flowable<BillingClient> connect() {
        // Never emits or completes, so nothing waiting on a connection ever proceeds.
        return Flowable.never();
    }

    @Override
    public Single<QueryProductDetailsResult> queryProductDetailsAsync(List<String> ids, String type) {
        // fromCallable runs at subscription, so lastProduct changes only when the lookup is
        // subscribed to, not when this method is called.
        return Single.fromCallable(() -> {
            lastProduct = ids.get(0);
            // The ProductDetails constructor that takes JSON is not public, so it is opened by
            // reflection.
            Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
            c.setAccessible(true);
            return QueryProductDetailsResult.create(Collections.singletonList(c.newInstance("{\"productId\":\"" + lastProduct
                    + "\",\"type\":\"inapp\",\"title\":\"Gems\",\"name\":\"Gems\",\"description\":\"d\",\"oneTimePurchaseOfferDetails\":"
                    + "{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\"}}")),
                    Collections.emptyList());
        });
    }

    @Override
    public Single<BillingResult> launchBillingFlow(Activity activity, BillingFlowParams params) {
        return Single.fromCallable(() -> {
            // Each alsoBought product is emitted before the looked-up product, and each token is
            // t- plus the product id, for example t-com.jallatec.oversea.gem300.
            for (String other : alsoBought) updates.onNext(new PurchaseUpdateResult.Success(0, purchase(other, "t-" + other)));
            updates.onNext(new PurchaseUpdateResult.Success(0, purchase(lastProduct, "t-" + lastProduct)));
            return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        });
    }

    @Override
    public Single<List<Purchase>> queryPurchasesAsync(String productType) {
        // Returns the live owned list, so purchases the test adds are seen by later queries.
        return Single.just(owned);
    }

    @Override
    public Single<String> acknowledgePurchase(String token) {
        return Single.just(token);
    }

    @Override
    public Single<String> consumeAsync(String token) {
        // Recorded as soon as consumeAsync is called, whether or not the returned Single is
        // subscribed.
        consumed.add(token);
        return Single.just(token);
    }

    @Override
    public Single<BillingConfig> getBillingConfigAsync() {
        return Single.never();
    }
}
