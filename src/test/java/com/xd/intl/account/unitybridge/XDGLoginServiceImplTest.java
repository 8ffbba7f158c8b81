/*
 * Drives the login bridge service the way a game does. Each test starts a local SdkServer, points
 * HostManager at it through a system property, and starts the SDK with consent already stored. The
 * game side then sends JSON commands through BridgeDispatcher. An answer comes back either as the
 * call's return value or through the callback, whose strings collect in replies; call hands back
 * the last callback, or the return value when none came. isc reaches the same account features
 * through the "XDAccount" service of IscServiceManager. System properties switch captcha,
 * cancelled sign-in and empty session tokens, and tearDown clears them.
 */
package com.xd.intl.account.unitybridge;

import static com.xd.intl.web.WebRequestTest.page;
import static com.xd.intl.web.WebRequestTest.sentToPage;
import static com.xd.intl.web.WebRequestTest.webViewIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;

import com.jallatec.oversea.TDSGActivity;
import com.tds.common.bridge.BridgeDispatcher;
import com.tds.common.isc.IscServiceManager;
import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.v2.entity.RoleInfo;
import com.xd.intl.common.R;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.common.ui.CaptchaDialogFragment;
import com.xd.intl.common.utils.WebViewConfigImpl;
import com.xd.intl.web.XDWebBridgeFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import platformsignin.PlatformSignIn;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class XDGLoginServiceImplTest {
    /**
     * Filled by the bridge callback. call empties it first, but tests that need several callbacks
     * from one command read it directly.
     */
    private final List<String> replies = new ArrayList<>();
    private SdkServer server;
    private TDSGActivity activity;

    /** The SDK as the game starts it (agreement accepted before), with the login service on the bridge. */
    public static TDSGActivity startSdk() throws Exception {
        // Trampoline runs io-scheduled work on the calling thread, so a network result is in place
        // once the main looper has been idled.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        TDSGActivity activity = Robolectric.buildActivity(TDSGActivity.class).setup().get();
        // Writes the same key and value that accepting the agreement stores (see XDGSDKTest), so
        // initSDK does not wait on the consent dialog.
        activity.getSharedPreferences("xdg_agreement", Context.MODE_PRIVATE).edit().putString("agreement_version", "1").commit();
        XDGSDK.initSDK(activity);
        // Runs the work initSDK posted to the main thread before the account calls below.
        ShadowLooper.idleMainLooper();
        // Clearing the status callback and logging out gives every test a start with no callback
        // set and no user signed in.
        XDGAccount.addUserStatusChangeCallback(null);
        XDGAccount.logout();
        // From here on, bridge commands whose service is XDGLoginService reach this instance.
        BridgeDispatcher.register(activity, new XDGLoginServiceImpl());
        return activity;
    }

    public static Object isc(String method, Object... args) throws Exception {
        // The arguments pass through as varargs. For example, isc("onUserStatusChanged", 7,
        // "banned") calls the method with the boxed values 7 and "banned".
        return IscServiceManager.service("XDAccount").method(method).call(args);
    }

    @Before
    public void setUp() throws Exception {
        // A fresh server for every test; its base URL replaces the host the SDK would use.
        server = SdkServer.start();
        System.setProperty(HostManager.HOST_PROPERTY, server.baseUrl());
        activity = startSdk();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears every property a test may set, so switches such as the captcha request do not
        // carry into the next test.
        for (String p : new String[]{HostManager.HOST_PROPERTY, PlatformSignIn.CANCEL_PROPERTY,
                "sdkserver.captcha", "sdkserver.sessionToken"}) {
            System.clearProperty(p);
        }
        // Restores RxJava's default schedulers after the trampoline swap.
        RxJavaPlugins.reset();
    }

    /** Sends a bridge command as the game does; gives the last callback, or the reply without one. */
    private String call(String method, String args) {
        // Dropping earlier callbacks means the value returned below belongs only to this command.
        replies.clear();
        // args is spliced in as raw text, so callers must pass valid JSON, such as "{}".
        String reply = BridgeDispatcher.call("{\"service\":\"XDGLoginService\",\"method\":\"" + method
                + "\",\"args\":" + args + "}", replies::add);
        // Lets main-thread work posted by the service run, so asynchronous callbacks reach replies
        // before the method returns.
        ShadowLooper.idleMainLooper();
        // A command may call back more than once, so the latest callback is taken as the answer.
        return replies.isEmpty() ? reply : replies.get(replies.size() - 1);
    }

    private JSONObject user(String reply) throws Exception {
        return new JSONObject(reply).getJSONObject("user");
    }

    private JSONObject login(String type) throws Exception {
        return user(call("loginByType", "{\"loginType\":\"" + type + "\"}"));
    }

    private boolean isLogin() throws Exception {
        return (Boolean) isc("isLogin");
    }

    @Test
    public void bridgeRunsMethodAndAnswersUnknownWithError() throws Exception {
        // Nobody is signed in yet, so no TapTap token is active.
        assertEquals("{\"success\":false}", call("isTokenActiveWithType", "{\"isTokenActiveWithType\":\"TapTap\"}"));
        // An unknown method name comes back as an error object with code -1, not as an exception.
        assertEquals(-1, new JSONObject(call("nope", "{}")).getJSONObject("error").getInt("code"));
        replies.clear();
        // An unknown service gets the same -1 error, even in a command with no args field.
        String reply = BridgeDispatcher.call("{\"service\":\"Nope\",\"method\":\"getUser\"}", replies::add);
        assertEquals(-1, new JSONObject(reply).getJSONObject("error").getInt("code"));
    }

    @Test
    public void loginOffersKnownEntriesAndSignsInWithThePickedOne() throws Exception {
        // The names are split at commas, one with a leading space. The picker then shows two rows
        // with Google second, so the unrecognised Nope is not offered.
        call("login", "{\"login\":\"TapTap, Nope,Google\"}");
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, choice.getListView().getAdapter().getCount());
        assertEquals("Google", choice.getListView().getAdapter().getItem(1));
        shadowOf(choice).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        // The signed-in user arrives by callback only after the picked row is handled and the
        // looper idles.
        JSONObject user = user(replies.get(0));
        assertEquals("Google", user.getString("loginType"));
        assertEquals("[\"Google\"]", user.getJSONArray("boundAccounts").toString());

        replies.clear();
        // With a single entry, the user comes back without the test clicking any row.
        call("login", "{\"login\":\"Guest\"}");
        assertEquals("Guest", user(replies.get(0)).getString("loginType"));
    }

    @Test
    public void cancelledSignInGivesError() throws Exception {
        // Makes PlatformSignIn report a cancelled sign-in, which the service turns into an error
        // reply and no login.
        System.setProperty(PlatformSignIn.CANCEL_PROPERTY, "true");
        JSONObject error = new JSONObject(call("loginByType", "{\"loginType\":\"TapTap\"}")).getJSONObject("error");
        assertEquals("TapTap sign-in cancelled", error.getString("errorMsg"));
        assertFalse(isLogin());
    }

    @Test
    public void captchaRequestIsMetThroughCaptchaDialog() throws Exception {
        // The server asks for a captcha, so the login holds its reply until the captcha dialog
        // reports.
        System.setProperty("sdkserver.captcha", "true");
        call("loginByType", "{\"loginType\":\"TapTap\"}");
        assertTrue(replies.isEmpty());
        CaptchaDialogFragment captcha = (CaptchaDialogFragment) activity.getFragmentManager()
                .findFragmentByTag(CaptchaDialogFragment.TAG);
        WebView web = captcha.getView().findViewById(R.id.web_container);
        String html;
        // Fetches the captcha page from the local server at the URL the dialog loaded, so the
        // token can be taken from its HTML.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes());
        }
        // The pattern matches "captcha-" followed by hex digits and dashes; the match is posted
        // back as the success message the page script would send.
        Matcher token = Pattern.compile("captcha-[0-9a-f-]+").matcher(html);
        assertTrue(html, token.find());
        ((WebViewConfigImpl) shadowOf(web).getJavascriptInterface(WebViewConfigImpl.JS_INTERFACE_NAME))
                .postMessage("{\"name\":\"action_captchaSuccess\",\"data\":\"" + token.group() + "\"}");
        ShadowLooper.idleMainLooper();
        // Once the token arrives, the held login finishes and the user is reported.
        assertEquals("TapTap", user(replies.get(0)).getString("loginType"));
        assertTrue(isLogin());
    }

    @Test
    public void captchaClosedWithCloseIconCancelsLogin() throws Exception {
        System.setProperty("sdkserver.captcha", "true");
        call("loginByType", "{\"loginType\":\"TapTap\"}");
        // Tapping the close icon of the captcha dialog fails the pending login with "captcha
        // cancelled".
        activity.getFragmentManager().findFragmentByTag(CaptchaDialogFragment.TAG).getView()
                .findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("captcha cancelled", new JSONObject(replies.get(0)).getJSONObject("error").getString("errorMsg"));
        assertFalse(isLogin());
    }

    @Test
    public void userStatusChangesReachTheGameUntilLogout() throws Exception {
        // The same user is visible both through the bridge's getUser and through isc's
        // getCurrentUser.
        String id = login("Guest").getString("userId");
        assertEquals(id, user(call("getUser", "{}")).getString("userId"));
        assertEquals(id, ((XDGUser) isc("getCurrentUser")).getUserId());
        assertTrue(isLogin());

        call("addUserStatusChangeCallback", "{}");
        assertTrue((Boolean) isc("isCallbackSet"));
        // Once the callback is set, each status change reaches replies. An unread-support change
        // maps true to code 5 and false to code 4, each with an empty message.
        isc("onUserStatusChanged", 7, "banned");
        isc("onSupportUnreadMessageChanged", true);
        isc("onSupportUnreadMessageChanged", false);
        assertEquals("[{\"code\":7,\"message\":\"banned\"}, {\"code\":5,\"message\":\"\"}, "
                + "{\"code\":4,\"message\":\"\"}]", replies.toString());
        // logout answers with code 1 and the message "logout", after which getUser reports an
        // error.
        assertEquals("{\"code\":1,\"message\":\"logout\"}", call("logout", "{}"));
        assertFalse(isLogin());
        assertEquals("not logged in", new JSONObject(call("getUser", "{}")).getJSONObject("error").getString("errorMsg"));
    }

    @Test
    public void bindAddsAccountOnceToTheUser() throws Exception {
        login("Guest");
        // The first bind appends Google after the Guest account.
        assertEquals("{\"success\":true}", call("bindByType", "{\"bindByType\":\"Google\"}"));
        assertEquals("[\"Guest\",\"Google\"]", user(call("getUser", "{}")).getJSONArray("boundAccounts").toString());
        // Binding an account that is already bound fails with code 40901 and leaves the list
        // unchanged.
        JSONObject again = new JSONObject(call("bindByType", "{\"bindByType\":\"Google\"}"));
        assertFalse(again.getBoolean("success"));
        assertEquals(40901, again.getJSONObject("error").getInt("code"));
    }

    @Test
    public void platformAndSessionTokens() throws Exception {
        login("Facebook");
        // Only the platform used to sign in counts as having an active token.
        assertEquals("{\"success\":true}", call("isTokenActiveWithType", "{\"isTokenActiveWithType\":\"Facebook\"}"));
        assertEquals("{\"success\":false}", call("isTokenActiveWithType", "{\"isTokenActiveWithType\":\"Google\"}"));
        String before = new JSONObject(call("getFacebookToken", "{}")).getString("token");
        // The token is the platform name, "|facebook-" and a suffix; updating the platform token
        // replaces it with a different value.
        assertTrue(before.startsWith("Facebook|facebook-"));
        assertEquals("{\"success\":true}", call("updateThirdPlatformTokenWithCallback", "{}"));
        assertFalse(before.equals(new JSONObject(call("getFacebookToken", "{}")).getString("token")));

        // loginSync returns a session token starting with "tds-". Once the property is set to
        // "false", the server side makes it return an error mentioning "empty".
        assertTrue(new JSONObject(call("loginSync", "{}")).getString("sessionToken").startsWith("tds-"));
        System.setProperty("sdkserver.sessionToken", "false");
        assertTrue(new JSONObject(call("loginSync", "{}")).getJSONObject("error").getString("errorMsg").contains("empty"));

        call("logout", "{}");
        // After logout, both the token request and loginSync answer with errors.
        assertEquals("-1", new JSONObject(call("getFacebookToken", "{}")).getJSONObject("error").getString("code"));
        assertTrue(new JSONObject(call("loginSync", "{}")).getJSONObject("error").getString("errorMsg").contains("not logged in"));
    }

    @Test
    public void userCenterShowsUserAndLogsOut() throws Exception {
        String id = login("Google").getString("userId");
        call("openUserCenter", "{}");
        AlertDialog center = ShadowAlertDialog.getLatestAlertDialog();
        // The center's message shows the user id and login type. Its positive button logs out once
        // the looper has run.
        String info = shadowOf(center).getMessage().toString();
        assertTrue(info, info.contains("ID: " + id) && info.contains("Login type: Google"));
        center.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(isLogin());
    }

    private XDWebBridgeFragment webPage() {
        // Finds the shown web page fragment by tag; this gives null when no page is open.
        return (XDWebBridgeFragment) activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment");
    }

    @Test
    public void dashboardShowsRoleAndPageGetsTokenOnlyWhileLoggedIn() throws Exception {
        String token = login("Guest").getString("token");
        // The role has only an id and a level, so serverId is sent as an empty query value.
        XDGAccount.openUserDashboard(RoleInfo.newBuilder().setRoleId("r1").setRoleLevel(12).build());
        ShadowLooper.idleMainLooper();
        WebView web = webViewIn(webPage().getView());
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // Clearing the query compares only the dashboard address, which sits on the local server's
        // host.
        assertEquals(server.baseUrl() + "/account/dashboard", url.buildUpon().clearQuery().build().toString());
        assertEquals("r1", url.getQueryParameter("roleId"));
        assertEquals("12", url.getQueryParameter("roleLevel"));
        assertEquals("", url.getQueryParameter("serverId"));

        // Acts as the page's script asking for the access token. The reply contains the login
        // token while signed in and "not logged in" after logout.
        page(web, "{\"handlerName\":\"getAccessToken\",\"callbackId\":\"c1\",\"data\":{}}");
        assertTrue(sentToPage(web).toString(), sentToPage(web).toString().contains(token));
        XDGAccount.logout();
        page(web, "{\"handlerName\":\"getAccessToken\",\"callbackId\":\"c2\",\"data\":{}}");
        assertTrue(sentToPage(web).toString(), sentToPage(web).toString().contains("not logged in"));
    }

    @Test
    public void cancellationPageLogsOutOnlyWhenCompleted() throws Exception {
        login("Guest");
        call("accountCancellation", "{}");
        assertTrue(shadowOf(webViewIn(webPage().getView())).getLastLoadedUrl()
                .startsWith(server.baseUrl() + "/account/cancellation?"));
        // Closing the page without a cancelled flag keeps the login; only closing it with
        // cancelled true logs the user out.
        webPage().providerJsBridgeData("closePage", new JSONObject());
        ShadowLooper.idleMainLooper();
        assertTrue(isLogin());
        call("accountCancellation", "{}");
        webPage().providerJsBridgeData("closePage", new JSONObject("{\"cancelled\":true}"));
        ShadowLooper.idleMainLooper();
        assertFalse(isLogin());
    }
}
