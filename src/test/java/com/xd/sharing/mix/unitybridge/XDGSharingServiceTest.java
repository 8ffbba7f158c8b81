/*
 * Calls XDGSharingService through BridgeDispatcher from a TDSGActivity, installing target apps
 * into Robolectric's package manager. A share starts a ShareActivity, which shareActivity launches
 * from the recorded intent. The test then answers the platform step, by an activity result, a
 * WeChat response or a return with no answer, and checks the JSON the game receives. Each call
 * passes game::add as its callback, so the game list holds those results in order; isAppInstalled
 * answers through the call's return value instead.
 */
package com.xd.sharing.mix.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Parcel;

import com.jallatec.oversea.TDSGActivity;
import com.tds.common.bridge.BridgeDispatcher;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.sharing.mix.bridge.WXShareEntryActivity;
import com.xd.sharing.mix.impl.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XDGSharingServiceTest {
    private static final String WECHAT = "com.tencent.mm";
    /**
     * The result strings the service sends to the game, in the order they arrive.
     */
    private final List<String> game = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(TDSGActivity.class).setup().get();
        BridgeDispatcher.register(activity, new XDGSharingServiceImpl());
    }

    /** The platform's app as the test's package manager holds it. */
    public static void install(Activity activity, String packageName, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // With a null signature, the package is installed with no signatures at all.
        if (signature != null) info.signatures = new Signature[]{new Signature(signature)};
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** WeChat's own app, with the signature its SDK checks. */
    public static void installWeChat(Activity activity) throws Exception {
        install(activity, WECHAT, ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"));
    }

    private String command(String method, String args) {
        // Returns the dispatcher's direct answer; asynchronous results go to game.
        return BridgeDispatcher.call("{\"service\":\"XDGSharingService\",\"method\":\"" + method
                + "\",\"args\":" + args + "}", game::add);
    }

    /** Runs the ShareActivity that the share started, up to its call to the platform. */
    public static ActivityController<ShareActivity> shareActivity(Activity activity) {
        Intent launch = shadowOf(activity).getNextStartedActivity();
        // Clearing means later launches from the same activity are the only ones seen next.
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(ShareActivity.class.getName(), launch.getComponent().getClassName());
        Parcel parcel = Parcel.obtain(); // the launch crosses to the system and back as Android does it
        launch.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        launch = Intent.CREATOR.createFromParcel(parcel);
        // Lets the unparceled extras find ShareActivity's classes when they are read.
        launch.setExtrasClassLoader(ShareActivity.class.getClassLoader());
        // setup runs create, start and resume; idling the main looper then runs what ShareActivity
        // posted, up to its start of the platform app.
        ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class, launch).setup();
        ShadowLooper.idleMainLooper();
        return share;
    }

    @Test
    public void shareWithTypeThroughInstalledAppEndsInSuccess() {
        // Type 0 sends through QQ: an ACTION_SEND aimed at its package, with the text followed by
        // a newline and the link.
        install(activity, "com.tencent.mobileqq", null);
        command("shareWithType", "{\"shareWithType\":0,\"contentText\":\"join me\",\"linkUrl\":\"https://ro.example/i\"}");
        ShareActivity share = shareActivity(activity).get();
        IntentForResult sent = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("com.tencent.mobileqq", sent.intent.getPackage());
        assertEquals("join me\nhttps://ro.example/i", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
        // Nothing reaches the game until the platform app returns a result.
        assertTrue(game.isEmpty());

        // RESULT_OK becomes code 0 with an empty message, and ShareActivity finishes.
        shadowOf(share).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("{\"code\":0,\"message\":\"\"}"), game);
        assertTrue(share.isFinishing());
    }

    @Test
    public void cancelPlatformFailureMissingAppAndUnknownType() {
        install(activity, "com.twitter.android", null);
        // Type 6 shares an image; RESULT_CANCELED becomes code -1, and any other code such as 7
        // becomes that code with a share failed message.
        for (int result : new int[]{Activity.RESULT_CANCELED, 7}) {
            command("shareWithType", "{\"shareWithType\":6,\"imageUrl\":\"content://pics/1.png\"}");
            ShareActivity share = shareActivity(activity).get();
            IntentForResult sent = shadowOf(share).getNextStartedActivityForResult();
            assertEquals("image/*", sent.intent.getType());
            shadowOf(share).receiveResult(sent.intent, result, null);
        }
        // Type 3 with no DouYin app installed starts nothing, finishes at once and reports -2.
        command("shareWithType", "{\"shareWithType\":3}");
        ShareActivity douYin = shareActivity(activity).get();
        assertNull(shadowOf(douYin).getNextStartedActivity());
        assertTrue(douYin.isFinishing());
        // Type 7 is rejected as unsupported with -4, before any ShareActivity is launched.
        command("shareWithType", "{\"shareWithType\":7}");
        assertEquals(List.of("{\"code\":-1,\"message\":\"\"}",
                "{\"code\":7,\"message\":\"share failed: 7\"}",
                "{\"code\":-2,\"message\":\"DouYin app not installed\"}",
                "{\"code\":-4,\"message\":\"unsupported share type: 7\"}"), game);
    }

    /** WeChat answering the share, as it starts the app's WeChat entry. */
    public static WXShareEntryActivity weChatAnswers(Activity activity, int errCode, String errStr) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        // The response is delivered to the app's wxapi.WXEntryActivity name with the message
        // extras that the WeChat SDK reads, as if sent by the WeChat package.
        Intent intent = new Intent().setClassName(activity, activity.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, WECHAT));
        // Builds WXShareEntryActivity with that intent, so its handling of the response runs
        // during setup.
        return Robolectric.buildActivity(WXShareEntryActivity.class, intent).setup().get();
    }

    @Test
    public void weChatShareGoesToWeChatAndItsAnswerEndsTheShare() throws Exception {
        // Loading the config provides the WeChat app id that appears in the request, wxro1001.
        XDConfigManager.getInstance().loadConfig(activity);
        installWeChat(activity);
        // WeChat code 0 maps to 0, -2 to -1 with an empty message, and -3 stays -3 carrying its
        // error text.
        for (int errCode : new int[]{0, -2, -3}) {
            command("shareWithType", "{\"shareWithType\":1,\"scene\":1,\"linkUrl\":\"https://ro.example/i\"}");
            ShareActivity share = shareActivity(activity).get();
            Intent toWeChat = shadowOf(share).getNextStartedActivity();
            assertEquals(WECHAT, toWeChat.getComponent().getPackageName());
            assertEquals("weixin://sendreq?appid=wxro1001", toWeChat.getStringExtra("_mmessage_content"));
            assertEquals(1, new SendMessageToWX.Req(toWeChat.getExtras()).scene);

            WXShareEntryActivity entry = weChatAnswers(activity, errCode, "err " + errCode);
            assertTrue(entry.isFinishing());
            assertTrue(share.isFinishing());
        }
        assertEquals(List.of("{\"code\":0,\"message\":\"\"}", "{\"code\":-1,\"message\":\"\"}",
                "{\"code\":-3,\"message\":\"err -3\"}"), game);
    }

    @Test
    public void weChatNotGenuineFailsAndComingBackWithoutAnswerCancels() throws Exception {
        // A WeChat package with the wrong signature counts as not installed: the share finishes at
        // once with -2.
        install(activity, WECHAT, "00");
        command("shareWithType", "{\"shareWithType\":1,\"contentText\":\"hi\"}");
        assertTrue(shareActivity(activity).get().isFinishing());
        installWeChat(activity);
        command("shareWithType", "{\"shareWithType\":1,\"contentText\":\"hi\"}");
        ActivityController<ShareActivity> share = shareActivity(activity);
        // With the genuine WeChat installed, the launch to WeChat is recorded on the game
        // activity.
        assertEquals(WECHAT, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // Coming back to ShareActivity with no WeChat answer ends the share as cancelled, -1.
        share.pause().stop().restart().start().resume();
        assertTrue(share.get().isFinishing());
        assertEquals(List.of("{\"code\":-2,\"message\":\"WeChat app not installed\"}",
                "{\"code\":-1,\"message\":\"\"}"), game);
    }

    @Test
    public void isAppInstalledByPackageAndFalseForUnknownType() {
        // Type 11 is true only once the Instagram package is installed, and type 7 answers false.
        assertEquals("false", command("isAppInstalled", "{\"isAppInstalled\":11}"));
        install(activity, "com.instagram.android", null);
        assertEquals("true", command("isAppInstalled", "{\"isAppInstalled\":11}"));
        assertEquals("false", command("isAppInstalled", "{\"isAppInstalled\":7}"));
    }
}
