/*
 * Opens the web payment page through payWithWeb for a logged-in player and checks both the URL it
 * loads and how the page's end is reported back. The page helper finds the fragment by tag and
 * takes its WebView. pageEnds feeds a redirect URL carrying a code into that WebView's client and
 * returns the reply that follows. In the CN region the page instead reports through a script
 * object named XDPay.
 */
package com.xd.intl.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.cct.CustomTabUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class WebPayTest extends PaymentTestBase {
    private static final String ORDER = "{\"orderId\":\"g1\",\"productId\":\"com.jallatec.oversea.gem60\",\"productName\":\"60 Gems\","
            + "\"payAmount\":0.99,\"roleId\":\"r1\",\"serverId\":\"s1\",\"extras\":\"x\"}";

    @Before
    public void player() {
        login();
    }

    private WebView page(String tag) {
        call("payWithWeb", ORDER);
        android.view.View view = activity.getFragmentManager().findFragmentByTag(tag).getView();
        // The fragment's view is either the WebView itself or a container whose second child is
        // the WebView.
        return (WebView) (view instanceof WebView ? view : ((ViewGroup) view).getChildAt(1));
    }

    private String pageEnds(String code) {
        WebView web = page("WebPaymentFragment");
        // Acts as the page navigating to the redirect URL; code and msg in its query carry the
        // outcome that becomes the reply.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CustomTabUtils.getCCTRedirectUrl() + "?code=" + code + "&msg=m");
        return reply;
    }

    @Test
    public void payPageOpensWithSignedQueryAndRedirectGivesCompletedCancelledFailed() throws Exception {
        Uri url = Uri.parse(shadowOf(page("WebPaymentFragment")).getLastLoadedUrl());
        // The sign parameter has two comma-separated parts: the digest, and a value that is itself
        // part of the digest input.
        String[] sign = url.getQueryParameter("sign").split(",");
        // The digest input is productId, roleId and serverId joined without separators, then the
        // second sign part, then a fixed suffix.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("com.jallatec.oversea.gem60r1s1" + sign[1] + "ro-client").getBytes("UTF-8"));
        // %032x on a positive BigInteger gives 32 lowercase hex digits, keeping any leading zeros
        // of the digest.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sign[0]);
        assertEquals(CustomTabUtils.getCCTRedirectUrl(), url.getQueryParameter("redirect_uri"));
        assertTrue(url.toString().startsWith(server.baseUrl()));
        // Code 0 and code 1 map to fixed messages; only -1 passes the page's msg through.
        assertEquals("{\"code\":0,\"debugMessage\":\"payment completed.\"}", pageEnds("0"));
        assertEquals("{\"code\":1,\"debugMessage\":\"payment cancelled\"}", pageEnds("1"));
        assertEquals("{\"code\":-1,\"debugMessage\":\"m\"}", pageEnds("-1"));
        // Replacing r1 empties roleId, and the call is refused with that message.
        assertTrue(call("payWithWeb", ORDER.replace("r1", "")).contains("serverId or roleId is empty"));
    }

    @Test
    public void cnPayPageReportsThroughItsScriptObject() throws Exception {
        region(XDConfig.RegionType.CN);
        Object script = shadowOf(page("CNWebPayDialogFragment")).getJavascriptInterface("XDPay");
        java.lang.reflect.Method payResult = script.getClass().getMethod("payResult", int.class, String.class);
        // The method may not be public, so access is forced before invoking it the way the page
        // script would.
        payResult.setAccessible(true);
        // A payResult code of 3 comes back as -1 carrying the given text.
        payResult.invoke(script, 3, "declined");
        // The result is delivered on the main looper, so it is drained before reply is read.
        idle();
        assertEquals("{\"code\":-1,\"debugMessage\":\"declined\"}", reply);
    }
}
