package com.xd.sdk.payment.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xd.intl.payment.PaymentTestBase;
import com.xd.sdk.payment.global.data.repository.PaymentRepository;
import com.xd.sdk.payment.global.isc.IscPaymentGlobal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GlobalPaymentFeaturesTest extends PaymentTestBase {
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
}
