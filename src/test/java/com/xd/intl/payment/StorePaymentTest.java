/*
 * Drives the payment service's payWithParams and queryProductList through the base class's call
 * helper and checks the JSON replies. The payWithParams test runs in a fixed order. Each step
 * clears one refusal (not initialised, then region, then empty params, then no user) so the next
 * refusal can show, and the last call waits for the store's own answer. The product test then
 * sends a second bridge call straight away and expects a toast instead of a reply.
 */
package com.xd.intl.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tds.common.bridge.BridgeDispatcher;
import com.xd.intl.common.XDConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StorePaymentTest extends PaymentTestBase {
    private static final String GEM = "com.jallatec.oversea.gem60";

    @Test
    public void payWithParamsChecksInOrderThenStoreAnswersUnpaid() throws Exception {
        String args = "{\"params\":{\"gameOrderId\":\"g1\",\"productId\":\"" + GEM + "\",\"roleId\":\"r1\",\"serverId\":\"s1\"}}";
        set(XDPaymentCore.class, XDPaymentCore.getInstance(), "initialized", false);
        assertEquals("{\"error\":{\"code\":60002,\"error_msg\":\"SDK has not been initialized yet. Please initialize it first.\"}}",
                call("payWithParams", args));
        XDGPayment.init(activity);
        // With the CN region, a complete request still fails with 60030 although no user is logged
        // in, so the region check comes before the login check.
        region(XDConfig.RegionType.CN);
        assertTrue(call("payWithParams", args).contains("\"code\":60030"));
        region(XDConfig.RegionType.GLOBAL);
        // Empty params get 60020 while still logged out, so the parameter check also comes before
        // the login check.
        assertTrue(call("payWithParams", "{\"params\":{}}").contains("\"code\":60020"));
        assertTrue(call("payWithParams", args).contains("user is null, please login first!"));
        login();
        // The return of this call is ignored; the store's answer arrives later and is read through
        // await.
        call("payWithParams", args);
        assertTrue(await().contains("Billing service unavailable"));
    }

    @Test
    public void queryProductListGivesServerProductsForIds() throws Exception {
        // One known id and one unknown id: only the known one comes back, so unknown ids are
        // dropped rather than failing the whole query.
        JSONArray products = new JSONObject(call("queryProductList", "{\"productIds\":[\"" + GEM + "\",\"unknown\"]}"))
                .getJSONArray("products");
        assertEquals(1, products.length());
        assertEquals("60 Gems 0.99 USD", products.getJSONObject(0).getString("productSkuName") + " "
                + products.getJSONObject(0).getString("salePrice") + " " + products.getJSONObject(0).getString("currency"));
        // Reset so that a null after the dispatch shows its callback never ran.
        reply = null;
        BridgeDispatcher.call("{\"service\":\"XDGPaymentService\",\"method\":\"queryProductList\",\"args\":{\"productIds\":[]}}",
                r -> reply = r);
        idle();
        assertNull("a second tap at once is refused", reply);
        assertEquals("Too many taps, please try again in a moment", ShadowToast.getTextOfLatestToast());
    }
}
