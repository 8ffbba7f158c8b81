/*
 * Checks how the bridge controller answers page messages and how XDBridgeWebView.callHandler sends
 * native calls, using the page, sentToPage and webViewIn helpers from WebRequestTest. The
 * device-info test asks once while the SDK is marked uninitialised. It then initialises the SDK
 * against a local SdkServer and asks again, and each reply carries the callbackId of its request.
 * The queue test shows that calls made before the page finishes loading are held and then flushed,
 * and that a call from another thread still reaches the page.
 */
package com.xd.intl.web.bridge;

import static com.xd.intl.web.WebRequestTest.page;
import static com.xd.intl.web.WebRequestTest.sentToPage;
import static com.xd.intl.web.WebRequestTest.webViewIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jallatec.oversea.TDSGActivity;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.web.WebRequest;
import com.xd.intl.web.XDBridgeWebView;
import com.xd.intl.web.bean.WebParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeControllerTest {
    private static final String URL = "https://example.com/page";

    private XDBridgeWebView openPage(Activity activity) {
        // No callback is given; these tests read only what is sent to the page.
        WebRequest.INSTANCE.openWebPage(WebParams.newBuilder().activity(activity).url(URL).build(), null);
        ShadowLooper.idleMainLooper();
        return webViewIn(activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment").getView());
    }

    @Test
    public void pageGetsDeviceInfoOnceSdkIsInitializedAndUnknownMessagesAreIgnored() throws Exception {
        // Forces the static flag off so the first request gets the not-initialised answer whatever
        // earlier tests did.
        ReflectionHelpers.setStaticField(XDGSDK.class, "initialized", false);
        Activity activity = Robolectric.buildActivity(TDSGActivity.class).setup().get();
        XDBridgeWebView web = openPage(activity);
        page(web, "{\"handlerName\":\"getDeviceInfo\",\"callbackId\":\"p1\",\"data\":{}}");
        JSONObject answer = sentToPage(web);
        assertEquals("p1", answer.getString("callbackId"));
        assertEquals("sdk not initialized", answer.getJSONObject("data").getString("errorMsg"));

        SdkServer server = SdkServer.start();
        // Points the host property at the local server's base URL before initSDK runs.
        System.setProperty(HostManager.HOST_PROPERTY, server.baseUrl());
        // The trampoline scheduler runs IO work on the calling thread, so initialisation completes
        // inside this block.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try { // a start after the user accepted the current agreement
            activity.getSharedPreferences("xdg_agreement", 0).edit().putString("agreement_version", "1").commit();
            XDGSDK.initSDK(activity);
            ShadowLooper.idleMainLooper();
        } finally {
            server.stop();
            System.clearProperty(HostManager.HOST_PROPERTY);
            RxJavaPlugins.reset();
        }
        page(web, "{\"handlerName\":\"getDeviceInfo\",\"callbackId\":\"p2\",\"data\":{}}");
        answer = sentToPage(web);
        assertEquals("p2", answer.getString("callbackId"));
        // The device info sits one level deeper, under data inside the answer's data.
        JSONObject info = answer.getJSONObject("data").getJSONObject("data");
        assertEquals("6.34.0", info.getString("sdkVer"));
        assertEquals("Android", info.getString("os"));

        // Invalid JSON, an unknown handler, and a response to a callbackId with no pending call
        // must each send nothing, so the last script stays unchanged.
        String sent = shadowOf(web).getLastEvaluatedJavascript();
        page(web, "not json");
        page(web, "{\"handlerName\":\"noSuchHandler\",\"callbackId\":\"p3\"}");
        page(web, "{\"callbackId\":\"JAVA_CB_9\",\"data\":\"x\"}");
        assertEquals(sent, shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void callHandlerQueuesUntilPageLoadedThenSendsAtOnce() throws Exception {
        XDBridgeWebView web = openPage(Robolectric.buildActivity(TDSGActivity.class).setup().get());
        // Before onPageFinished both calls are only queued, so no script has run.
        web.callHandler("first", "1", null);
        web.callHandler("second", "2", null);
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        // After the load the last script sent is second, which matches the queue being flushed in
        // call order.
        assertEquals("second", sentToPage(web).getString("handlerName"));
        // Once the page has loaded, a call is sent at once with no queueing.
        web.callHandler("third", "3", null);
        assertEquals("third", sentToPage(web).getString("handlerName"));
        // A call made on another thread reaches the page once the main looper has run.
        Thread background = new Thread(() -> web.callHandler("fourth", "4", null));
        background.start();
        background.join();
        ShadowLooper.idleMainLooper();
        assertEquals("fourth", sentToPage(web).getString("handlerName"));
    }
}
