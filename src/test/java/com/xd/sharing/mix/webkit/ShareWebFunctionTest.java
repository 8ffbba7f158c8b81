/*
 * Drives the native web bridge end to end under Robolectric. Before each test it opens a page in a
 * fresh TDSGActivity and keeps that page's web view. Each test then posts bridge messages into the
 * web view as the page's script would and reads the answer the native side sends back. The call
 * helper wraps the message shape for a single request. pageShareEndsWith also stands in for the
 * target app by handing ShareActivity a result code.
 */
package com.xd.sharing.mix.webkit;

import static com.xd.intl.web.WebRequestTest.page;
import static com.xd.intl.web.WebRequestTest.sentToPage;
import static com.xd.intl.web.WebRequestTest.webViewIn;
import static com.xd.sharing.mix.unitybridge.XDGSharingServiceTest.install;
import static com.xd.sharing.mix.unitybridge.XDGSharingServiceTest.installWeChat;
import static com.xd.sharing.mix.unitybridge.XDGSharingServiceTest.shareActivity;
import static com.xd.sharing.mix.unitybridge.XDGSharingServiceTest.weChatAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jallatec.oversea.TDSGActivity;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.web.WebRequest;
import com.xd.intl.web.XDBridgeWebView;
import com.xd.intl.web.bean.WebParams;
import com.xd.sharing.mix.impl.ShareActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShareWebFunctionTest {
    private Activity activity;
    private XDBridgeWebView web;

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(TDSGActivity.class).setup().get();
        WebRequest.INSTANCE.openWebPage(WebParams.newBuilder().activity(activity).url("https://example.com/share").build(), null);
        // Runs the tasks posted to the main looper, so that the fragment found by its tag on the
        // next line has its view.
        ShadowLooper.idleMainLooper();
        web = webViewIn(activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment").getView());
    }

    /** The page calling a native function; returns the data of the answer it gets. */
    private JSONObject call(String handler, String data) throws Exception {
        // The data goes through JSONObject.quote, so it reaches the handler as a JSON string
        // rather than an object. That is how the share test can send an empty string or text that
        // is not JSON at all.
        page(web, "{\"handlerName\":\"" + handler + "\",\"callbackId\":\"c\",\"data\":" + JSONObject.quote(data) + "}");
        JSONObject answer = sentToPage(web);
        // A reply with another callback id would mean the answer belongs to some other call.
        assertEquals("c", answer.getString("callbackId"));
        // Only the outer data is returned. A success nests its payload one level deeper under data
        // again, while a failure puts errorMsg and error at this level, which is how the
        // assertions below read them.
        return answer.getJSONObject("data");
    }

    @Test
    public void pageAsksWhetherPlatformAppIsInstalled() throws Exception {
        // Type 9 is answered by whether the package com.taptap is installed: false at first, then
        // true once install has added it.
        assertEquals(false, call("isAppInstalled", "{\"type\":9}").getJSONObject("data").get("installed"));
        install(activity, "com.taptap", null);
        assertEquals(true, call("isAppInstalled", "{\"type\":9}").getJSONObject("data").get("installed"));
        // An unknown type and an object without type both fail with an errorMsg instead of an
        // installed flag.
        assertEquals("unsupported type: 7", call("isAppInstalled", "{\"type\":7}").getString("errorMsg"));
        assertEquals("isAppInstalled params is empty", call("isAppInstalled", "{}").getString("errorMsg"));
    }

    /**
     * Posts a type 2 share and checks that ShareActivity asked com.sina.weibo for a result. It
     * then hands back resultCode as that app's answer and returns the data the page gets.
     */
    private JSONObject pageShareEndsWith(int resultCode) throws Exception {
        page(web, "{\"handlerName\":\"share\",\"callbackId\":\"s\",\"data\":{\"type\":2,\"contentText\":\"hi\"}}");
        ShareActivity share = shareActivity(activity).get();
        IntentForResult sent = shadowOf(share).getNextStartedActivityForResult();
        assertEquals("com.sina.weibo", sent.intent.getPackage());
        shadowOf(share).receiveResult(sent.intent, resultCode, null);
        // Idled so the answer has been sent before sentToPage reads it.
        ShadowLooper.idleMainLooper();
        return sentToPage(web).getJSONObject("data");
    }

    @Test
    public void pageSharesThroughPlatformApp() throws Exception {
        // Weibo is installed first, because pageShareEndsWith expects ShareActivity to start it.
        install(activity, "com.sina.weibo", null);
        assertTrue(pageShareEndsWith(Activity.RESULT_OK).getJSONObject("data").getBoolean("success"));
        // A canceled result maps to error code 60010 with the message User canceled.
        JSONObject cancel = pageShareEndsWith(Activity.RESULT_CANCELED);
        assertEquals(60010, cancel.getJSONObject("error").getInt("code"));
        assertEquals("User canceled", cancel.getString("errorMsg"));
        // An empty string and text that is not JSON both count as empty params. Valid JSON without
        // a type is reported as type -1.
        assertEquals("share params is empty", call("share", "").getString("errorMsg"));
        assertEquals("share params is empty", call("share", "not json").getString("errorMsg"));
        assertEquals("unsupported type: -1", call("share", "{\"title\":\"x\"}").getString("errorMsg"));
    }

    @Test
    public void pageShareToWeChatFailingWithoutTextGetsTheCode() throws Exception {
        XDConfigManager.getInstance().loadConfig(activity);
        installWeChat(activity);
        // Type 1 goes to WeChat. weChatAnswers replies with code -3, and both the answering
        // activity and ShareActivity must finish.
        page(web, "{\"handlerName\":\"share\",\"callbackId\":\"w\",\"data\":{\"type\":1,\"contentText\":\"hi\"}}");
        ActivityController<ShareActivity> share = shareActivity(activity);
        assertTrue(weChatAnswers(activity, -3, null).isFinishing());
        assertTrue(share.get().isFinishing());
        JSONObject answer = sentToPage(web);
        assertEquals("w", answer.getString("callbackId"));
        // The WeChat code -3 reaches the page unchanged as error.code.
        assertEquals(-3, answer.getJSONObject("data").getJSONObject("error").getInt("code"));
    }
}
