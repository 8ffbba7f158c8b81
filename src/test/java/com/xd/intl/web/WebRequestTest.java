/*
 * Opens, evaluates and preloads web pages through WebRequest.INSTANCE on a test activity, and
 * plays the page's part by calling the bridge object that the WebView exposes. The static helpers
 * page, sentToPage and webViewIn are shared with the bridge controller tests. page posts a message
 * the way the script would and drains the main looper. sentToPage decodes the last script the
 * native side ran, and webViewIn searches a view tree. Each callback action is recorded as its
 * code followed by its data, so both the order and the content of page events can be asserted.
 */
package com.xd.intl.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RoboCookieManager;
import android.webkit.WebView;

import com.jallatec.oversea.TDSGActivity;
import com.xd.intl.common.callback.WebActionCallback;
import com.xd.intl.web.bean.WebParams;
import com.xd.intl.web.bridge.WebBridgeJavascriptImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class WebRequestTest {
    private static final String URL = "https://example.com/page";
    private final List<String> actions = new ArrayList<>();
    /**
     * Data is appended through string concatenation, so a map shows as {key=value} and missing
     * data shows as null.
     */
    private final WebActionCallback callback = (code, data) -> actions.add(code + " " + data);
    private Activity activity;

    @Before
    public void setUp() {
        // A fresh activity for each test hosts both the dialog fragments and the headless
        // WebViews.
        activity = Robolectric.buildActivity(TDSGActivity.class).setup().get();
    }

    /** The page's script calling the bridge object. */
    public static void page(WebView view, String message) {
        ((WebBridgeJavascriptImpl) shadowOf(view).getJavascriptInterface("xd_jsbridge")).postMessage(message);
        // Drains the main looper so the work the bridge posts has run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The last message the native side sent to the page. */
    public static JSONObject sentToPage(WebView view) throws Exception {
        // A native message is a call to the page bridge's handler with a single quoted Base64
        // argument; the group captures that argument.
        Matcher m = Pattern.compile("javascript:WebViewJavascriptBridge\\._handleMessageFromNative\\('(.+)'\\);")
                .matcher(shadowOf(view).getLastEvaluatedJavascript());
        assertTrue(m.matches());
        // NO_WRAP matches the encoding of a single line without breaks; the bytes are read as
        // UTF-8 JSON.
        return new JSONObject(new String(Base64.decode(m.group(1), Base64.NO_WRAP), StandardCharsets.UTF_8));
    }

    public static XDBridgeWebView webViewIn(View view) {
        // Depth-first search that returns the first match; the loop runs only for ViewGroups, so a
        // leaf that is not the bridge WebView yields null.
        if (view instanceof XDBridgeWebView) return (XDBridgeWebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            XDBridgeWebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private WebParams params(String url) {
        return WebParams.newBuilder().activity(activity).url(url).build();
    }

    private XDWebBridgeFragment openPage() {
        WebRequest.INSTANCE.openWebPage(params(URL), callback);
        // The fragment transaction is committed on the main looper, so the looper is drained
        // before the tag lookup.
        ShadowLooper.idleMainLooper();
        return (XDWebBridgeFragment) activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment");
    }

    @Test
    public void openWebPageShowsPageThatReportsGameMessageAndClosePage() {
        XDWebBridgeFragment fragment = openPage();
        assertTrue(fragment.getDialog().isShowing());
        XDBridgeWebView web = webViewIn(fragment.getView());
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());

        // gameMessage reports code 1 and leaves the page open; closePage then reports code 0,
        // removes the fragment and destroys the WebView.
        page(web, "{\"handlerName\":\"gameMessage\",\"data\":{\"score\":\"7\"}}");
        page(web, "{\"handlerName\":\"closePage\",\"data\":{\"result\":\"ok\"}}");
        assertEquals(List.of("1 {score=7}", "0 {result=ok}"), actions);
        assertNull(activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment"));
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void pageCommandsDriveTheDialogAndCloseButtonReportsClose() {
        XDWebBridgeFragment fragment = openPage();
        ViewGroup root = (ViewGroup) fragment.getView();
        XDBridgeWebView web = webViewIn(root);
        // The close button is the second child of the root's second child; the root's first child
        // is the bar that the navigation command hides.
        View closeButton = ((ViewGroup) root.getChildAt(1)).getChildAt(1);

        page(web, "{\"handlerName\":\"navigation\",\"data\":{\"show\":false}}");
        page(web, "{\"handlerName\":\"closeButton\",\"data\":{\"show\":false}}");
        page(web, "{\"handlerName\":\"backgroundColor\",\"data\":{\"color\":\"#FF0000\"}}");
        // An unparseable colour is ignored: the red from the previous message stays on both the
        // root and the WebView.
        page(web, "{\"handlerName\":\"backgroundColor\",\"data\":{\"color\":\"red-ish\"}}");
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
        assertEquals(View.GONE, closeButton.getVisibility());
        assertEquals(Color.RED, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(Color.RED, shadowOf(web).getBackgroundColor());
        page(web, "{\"handlerName\":\"closeButton\",\"data\":{\"show\":true}}");
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        // None of these display commands report anything to the callback.
        assertTrue(actions.isEmpty());

        closeButton.performClick();
        ShadowLooper.idleMainLooper();
        // Tapping close reports code 0 with no data.
        assertEquals(List.of("0 null"), actions);
    }

    @Test
    public void invalidUrlAnswersCode0AtOnce() {
        WebRequest.INSTANCE.openWebPage(params("example.com"), callback);
        // A URL without a scheme is rejected at once: the callback fires before the looper runs,
        // and no fragment is ever added.
        assertEquals(List.of("0 null"), actions);
        ShadowLooper.idleMainLooper();
        assertNull(activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment"));
    }

    @Test
    public void xdNoUiLoadsHeadlessPageThatClosesOnClosePage() {
        // With xdNoUI=true in the query no dialog opens; the WebView is placed in the activity's
        // content view and removed again on closePage.
        String url = URL + "?xdNoUI=true";
        WebRequest.INSTANCE.openWebPage(params(url), callback);
        ShadowLooper.idleMainLooper();
        assertNull(activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment"));
        XDBridgeWebView web = webViewIn(activity.findViewById(android.R.id.content));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        page(web, "{\"handlerName\":\"closePage\",\"data\":{\"a\":\"b\"}}");
        assertEquals(List.of("0 {a=b}"), actions);
        assertNull(webViewIn(activity.findViewById(android.R.id.content)));
    }

    @Test
    public void evalJavascriptCallsPageFunctionOnceLoadedAndReturnsItsAnswer() throws Exception {
        List<String> answers = new ArrayList<>();
        WebRequest.INSTANCE.evalJavascript(WebParams.newBuilder().activity(activity).url(URL).functionName("sum")
                .data(Collections.singletonMap("a", 1)).build(), answer -> {
            answers.add(answer);
            return Unit.INSTANCE;
        });
        ShadowLooper.idleMainLooper();
        XDBridgeWebView web = webViewIn(activity.findViewById(android.R.id.content));
        // Nothing is sent before the page has finished loading.
        assertNull(shadowOf(web).getLastEvaluatedJavascript());

        // Simulates the load finishing, which releases the queued function call.
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        JSONObject request = sentToPage(web);
        assertEquals("sum", request.getString("handlerName"));
        // The data map is sent as a JSON string inside the message.
        assertEquals("{\"a\":1}", request.getString("data"));
        page(web, "{\"callbackId\":\"" + request.getString("callbackId") + "\",\"data\":\"3\"}");
        page(web, "{\"callbackId\":\"" + request.getString("callbackId") + "\",\"data\":\"4\"}");
        // Only the first answer for a callbackId is delivered; the second one for the same id is
        // dropped.
        assertEquals(List.of("3"), answers);
    }

    @Test
    public void preloadedPageIsDestroyedOnCloseOrAfter15Seconds() {
        List<WebView> created = new ArrayList<>();
        // Each WebView passed to setAcceptThirdPartyCookies is captured in creation order; this is
        // how the test gets hold of the preloaded views.
        ReflectionHelpers.setStaticField(ShadowCookieManager.class, "cookieManager", new RoboCookieManager() {
            @Override
            public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
                created.add(webView);
            }
        });
        WebRequest.INSTANCE.preloadWebPage(params(URL));
        WebRequest.INSTANCE.preloadWebPage(params(URL));
        WebView closing = created.get(0), waiting = created.get(1);
        // Preloaded views mark their user agent with a trailing "; preload)".
        assertTrue(closing.getSettings().getUserAgentString().endsWith("; preload)"));
        assertEquals(URL, shadowOf(waiting).getLastLoadedUrl());

        page(closing, "{\"handlerName\":\"closePage\",\"data\":{}}");
        // closePage destroys only the view that sent it; the other one stays alive.
        assertTrue(shadowOf(closing).wasDestroyCalled());
        assertFalse(shadowOf(waiting).wasDestroyCalled());
        // The second view is destroyed only once 15 seconds of main-looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(shadowOf(waiting).wasDestroyCalled());
    }
}
