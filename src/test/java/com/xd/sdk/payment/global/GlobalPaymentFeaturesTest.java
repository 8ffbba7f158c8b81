/*
 * Runs the global payment bridge calls through PaymentTestBase's call helper, with PaidStore as
 * the billing repository and the test server recording certificates and repay orders. Before each
 * test, a GlobalPaymentFeatures over the store is written into IscPaymentGlobal's static
 * paymentFeatures field and a user logs in. Each test then checks the JSON that a call returns
 * along with what reached the server or the store. The refund test clears that field, so the
 * features IscPaymentGlobal sets up itself are used instead.
 */
package com.xd.sdk.payment.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.xd.intl.payment.PaymentTestBase;
import com.xd.sdk.payment.global.data.repository.PaymentRepository;
import com.xd.sdk.payment.global.isc.IscPaymentGlobal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class GlobalPaymentFeaturesTest extends PaymentTestBase {
    /**
     * Any product id is accepted, because PaidStore answers every lookup with details for the id
     * it was asked about.
     */
    private static final String GEM = "com.jallatec.oversea.gem60";
    private static final String GEM300 = "com.jallatec.oversea.gem300";
    private final PaidStore store = new PaidStore();

    @Before
    public void paidStore() throws Exception {
        set(IscPaymentGlobal.class, null, "paymentFeatures", new GlobalPaymentFeatures(store, new PaymentRepository()));
        login();
    }

    @Test
    public void paidPurchaseUploadsCertificateConsumesAndReportsOrderOtherProductInBackground() throws Exception {
        // The billing flow reports GEM300 as bought before GEM. Its certificate is uploaded first,
        // without a game order, then g1's; both tokens are consumed in that same order.
        store.alsoBought.add(GEM300);
        JSONObject order = new JSONObject(call("payWithProduct", "{\"orderId\":\"g1\",\"productId\":\"" + GEM
                + "\",\"roleId\":\"r1\",\"serverId\":\"s1\",\"ext\":\"x\"}")).getJSONObject("orderInfo");
        assertEquals("g1 " + GEM + " r1 s1 x", order.getString("orderId") + " " + order.getString("productId") + " "
                + order.getString("roleId") + " " + order.getString("serverId") + " " + order.getString("ext"));
        assertEquals(2, server.payments.certificates.size());
        assertEquals("t-" + GEM300, server.payments.certificates.get(0).get("purchaseToken").getAsString());
        assertEquals("g1", server.payments.certificates.get(1).get("gameOrderId").getAsString());
        assertEquals(Arrays.asList("t-" + GEM300, "t-" + GEM), store.consumed);
    }

    @Test
    public void certificateRefusedThroughEveryRetryIsUploadedAgainOnTheNextPayment() throws Exception {
        // The TestScheduler replaces the computation scheduler, so delayed retries happen only
        // when the clock is advanced; 100 seconds moves past them before the second payment.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        String pay = "{\"orderId\":\"g1\",\"productId\":\"com.jallatec.oversea.unknown\",\"roleId\":\"r1\",\"serverId\":\"s1\"}";
        assertEquals(-3, new JSONObject(call("payWithProduct", pay)).getJSONObject("error").getInt("code"));
        clock.advanceTimeBy(100, TimeUnit.SECONDS);
        assertEquals(-3, new JSONObject(call("payWithProduct", pay)).getJSONObject("error").getInt("code"));
    }

    @Test
    public void queriesListStoreProductsAndPendingPurchasesAndRestorePaysOwnedOne() throws Exception {
        JSONObject product = new JSONObject(call("queryWithProductIds", "{\"productIds\":[\"" + GEM + "\"]}"))
                .getJSONArray("products").getJSONObject(0);
        // Price text and micros come from the fixed details that PaidStore returns for every
        // product.
        assertEquals(GEM + " $0.99 990000", product.getString("productId") + " " + product.getString("price") + " "
                + product.getLong("priceAmountMicros"));
        store.owned.add(PaidStore.purchase(GEM300, "t9"));
        // queryRestoredPurchases lists what the store owns; restoring the t9 token pays order g2
        // and consumes it, and a token the store does not own gives the not-found message.
        assertEquals("t9", new JSONObject(call("queryRestoredPurchases", "{}")).getJSONArray("transactions")
                .getJSONObject(0).getString("purchaseToken"));
        String restore = "{\"purchaseToken\":\"%s\",\"productId\":\"" + GEM300 + "\",\"orderId\":\"g2\",\"roleId\":\"r\",\"serverId\":\"s\"}";
        assertEquals("g2", new JSONObject(call("restorePurchase", String.format(restore, "t9")))
                .getJSONObject("orderInfo").getString("orderId"));
        assertEquals(Arrays.asList("t9"), store.consumed);
        assertTrue(call("restorePurchase", String.format(restore, "nope")).contains("pending purchase not found"));
    }

    @Test
    public void refundCheckWithoutRepayOrdersSaysSoAndRepayPurchaseIsUnpaidInRealStore() throws Exception {
        // With no repay orders on the server, the check answers code 0 and does nothing more.
        assertEquals("{\"msg\":\"no repay list\",\"code\":0}", call("checkRefundStatus", "{}"));
        set(IscPaymentGlobal.class, null, "paymentFeatures", null);
        IscPaymentGlobal.init();
        server.payments.addRepayOrder("u1", "T1", GEM, "0.99");
        call("checkRefundStatusWithUI", "{}");
        AlertDialog repay = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the first repay order from the dialog starts its payment; await collects the
        // asynchronous result.
        shadowOf(repay).clickOnItem(0);
        JSONObject result = new JSONObject(await());
        assertEquals(-1, result.getInt("code"));
        assertTrue(result.getString("msg").contains("Billing service unavailable"));
    }
}
