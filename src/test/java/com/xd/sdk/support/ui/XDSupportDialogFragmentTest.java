/*
 * Opens customer service through the XDGLoginService bridge call against a local SdkServer, and
 * checks which page or dialog the SDK shows. setUp points HostManager at that server through a
 * system property and starts the SDK in a TDSGActivity. Tests set sdkserver.support to tap, fail
 * or xd before opening to choose the server's answer. tearDown stops the server, clears both
 * properties and resets the RxJava hooks.
 */
package com.xd.sdk.support.ui;

import static com.xd.intl.web.WebRequestTest.webViewIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.jallatec.oversea.TDSGActivity;
import com.tds.common.bridge.BridgeDispatcher;
import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.account.unitybridge.XDGLoginServiceImplTest;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.widget.WebViewDialogFragment;
import com.xd.sdk.support.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.plugins.RxJavaPlugins;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class XDSupportDialogFragmentTest {
    private SdkServer server;
    private TDSGActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        System.setProperty(HostManager.HOST_PROPERTY, server.baseUrl());
        activity = XDGLoginServiceImplTest.startSdk();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HostManager.HOST_PROPERTY);
        System.clearProperty("sdkserver.support");
        RxJavaPlugins.reset();
    }

    private void openCustomerService() {
        // The role id and level go inside openCustomerService, while params is a JSON string
        // nested inside the JSON arguments.
        BridgeDispatcher.call("{\"service\":\"XDGLoginService\",\"method\":\"openCustomerService\",\"args\":{"
                + "\"openCustomerService\":{\"roleId\":\"r1\",\"roleLevel\":3},\"path\":\"faq\","
                + "\"params\":\"{\\\"vip\\\":true}\"}}", null);
        // Runs the UI work that the call posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    private Fragment fragment(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private Uri xdPageUrl() {
        // The URL last loaded into the WebView found in the XDWebBridgeFragment's view.
        return Uri.parse(shadowOf(webViewIn(fragment("XDWebBridgeFragment").getView())).getLastLoadedUrl());
    }

    @Test
    public void userGetsSdkSupportPageWithRoleAndParams() throws Exception {
        // A guest login comes first, so there is a current user whose id the page URL carries.
        XDGAccount.loginByType(LoginEntryType.GUEST, (user, error) -> { });
        ShadowLooper.idleMainLooper();
        openCustomerService();
        Uri url = xdPageUrl();
        assertEquals("/support/xd", url.getPath());
        assertEquals(GlobalUserStore.INSTANCE.getCurrentXDUser().getUserId(), url.getQueryParameter("user"));
        assertEquals("faq", url.getQueryParameter("path"));
        // The params query merges role_id and role_level from the role argument with vip from the
        // params string.
        JSONObject params = new JSONObject(url.getQueryParameter("params"));
        assertEquals("r1", params.getString("role_id"));
        assertEquals(3, params.getInt("role_level"));
        assertEquals(true, params.getBoolean("vip"));
        // The XD page opens in its own fragment, and no support dialog fragment is left behind.
        assertNull(fragment(XDSupportDialogFragment.TAG));
    }

    @Test
    public void anonymousThirdPartyPageOpensThroughSupportDialogManager() {
        // With tap and no login, the page opens in a WebViewDialogFragment and carries the guest's
        // unique id as anonymous.
        System.setProperty("sdkserver.support", "tap");
        openCustomerService();
        WebView web = (WebView) fragment(WebViewDialogFragment.TAG).getView();
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/support/tap", url.getPath());
        assertEquals(CurrentSessionDataManager.getInstance().getGuestUniqueID(), url.getQueryParameter("anonymous"));
    }

    @Test
    public void serverErrorShowsRetryAndTapRetries() {
        // A failed request leaves the support dialog showing its error view with the title bar
        // visible.
        System.setProperty("sdkserver.support", "fail");
        openCustomerService();
        View view = fragment(XDSupportDialogFragment.TAG).getView();
        View error = view.findViewById(R.id.ll_error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.fl_title_bar).getVisibility());

        // The server is switched to xd before the tap, so the retry loads the XD page and the
        // dialog closes.
        System.setProperty("sdkserver.support", "xd");
        error.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("/support/xd", xdPageUrl().getPath());
        assertNull(fragment(XDSupportDialogFragment.TAG));
    }

    @Test
    public void withoutActivityNothingOpens() throws Exception {
        // With a null activity, nothing is shown.
        new XDGLoginServiceImpl().openCustomerService(null, new JSONObject(), "faq", null);
        ShadowLooper.idleMainLooper();
        assertNull(fragment(XDSupportDialogFragment.TAG));
    }
}
