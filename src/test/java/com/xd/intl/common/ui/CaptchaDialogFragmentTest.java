/*
 * Tests CaptchaDialogFragment on its own. The dialog loads a captcha URL built from the host
 * property, the scene and other parameters. It reacts to messages the page posts through the
 * WebViewConfigImpl JavaScript interface, reports one result to its listener and dismisses itself.
 * Results collect in results: success shows as Success(token), and a back press as a failure
 * holding a CancellationException.
 */
package com.xd.intl.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.jallatec.oversea.TDSGActivity;
import com.xd.intl.common.R;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.intl.common.utils.WebViewConfigImpl;
import com.xd.intl.common.utils.XDConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class CaptchaDialogFragmentTest {
    private final List<Object> results = new ArrayList<>();
    private CaptchaDialogFragment dialog;
    private WebView webView;
    private ShadowWebView web;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The tests only read the URLs the dialog builds and loads, so this loopback host just
        // fixes the expected URL prefix.
        System.setProperty(HostManager.HOST_PROPERTY, "http://127.0.0.1:9");
        TDSGActivity activity = Robolectric.buildActivity(TDSGActivity.class).setup().get();
        XDConfigManager.getInstance().loadConfig(activity);
        // The scene "login" shows up as the scene query parameter of the loaded URL.
        dialog = CaptchaDialogFragment.Companion.newInstance("login", results::add);
        dialog.show(activity.getFragmentManager(), CaptchaDialogFragment.TAG);
        idle();
        webView = dialog.getView().findViewById(R.id.web_container);
        web = shadowOf(webView);
    }

    @After
    public void tearDown() {
        System.clearProperty(HostManager.HOST_PROPERTY);
        RxJavaPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the registered JavaScript interface directly, as the page's script would, then idles
     * so the dialog acts on the message.
     */
    private void page(String message) {
        ((WebViewConfigImpl) web.getJavascriptInterface(WebViewConfigImpl.JS_INTERFACE_NAME)).postMessage(message);
        idle();
    }

    @Test
    public void captchaPagePassesTokenToListener() {
        Uri url = Uri.parse(web.getLastLoadedUrl());
        assertEquals("http://127.0.0.1:9/captcha", url.buildUpon().clearQuery().build().toString());
        assertEquals("login", url.getQueryParameter("scene"));
        assertEquals("ro-client", url.getQueryParameter("clientId"));
        assertEquals(LoginLogger.getInstance().getEventSessionId(), url.getQueryParameter("eventSessionId"));

        View close = dialog.getView().findViewById(R.id.iv_close);
        // The close icon stays hidden until the page asks for it with isShow true.
        assertEquals(View.GONE, close.getVisibility());
        page("{\"name\":\"action_loaded\"}");
        page("{\"name\":\"action_handleCloseButton\",\"data\":{\"isShow\":true}}");
        assertEquals(View.VISIBLE, close.getVisibility());
        page("{\"name\":\"action_captchaSuccess\",\"data\":\"token-1\"}");
        assertEquals("[Success(token-1)]", results.toString());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void backReportsCancel() {
        dialog.getDialog().onBackPressed();
        idle();
        assertTrue(results.get(0).toString().contains("CancellationException"));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void loadErrorShowsRetryAndTapReloads() {
        String captchaUrl = web.getLastLoadedUrl();
        View error = dialog.getView().findViewById(R.id.ll_error_view);
        // A load error swaps the page for about:blank and shows the error view.
        web.getWebViewClient().onReceivedError(webView, -2, "offline", captchaUrl);
        assertEquals("about:blank", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, error.getVisibility());
        // Tapping the error view reloads the original captcha URL, and a later loaded message
        // hides the error view again.
        error.performClick();
        assertEquals(captchaUrl, web.getLastLoadedUrl());
        page("{\"name\":\"action_loaded\"}");
        assertEquals(View.GONE, error.getVisibility());
    }
}
