/*
 * Shared set-up for the payment tests. It resets static SDK state by reflection, starts a local
 * SdkServer and the activity, accepts the agreement through its dialog, and registers the payment
 * bridge service. Subclasses then call login and region before sending commands through call. The
 * latest reply lands in reply, and await polls it for answers produced on other threads.
 */
package com.xd.intl.payment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.jallatec.oversea.TDSGActivity;
import com.tds.common.bridge.BridgeDispatcher;
import com.xd.intl.common.R;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.common.ui.AgreementDialogFragmentV2;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.payment.unityBridge.XDGPaymentServiceImpl;
import com.xd.sdk.payment.global.isc.IscPaymentGlobal;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import sdkserver.SdkServer;

/** The game's side of the payment tests: server, activity, SDK start with consent, bridge calls. */
public abstract class PaymentTestBase {
    protected SdkServer server;
    protected TDSGActivity activity;
    /**
     * Written by the bridge callback of the latest call; null until an answer arrives.
     */
    protected String reply;

    /**
     * The reflection resets clear static state from earlier tests. lastClick gets half of
     * Long.MIN_VALUE, so a current time minus it still fits in a long, which Long.MIN_VALUE itself
     * would not.
     */
    @Before
    public void startGame() throws Exception {
        set(XDGSDK.class, null, "initialized", false);
        set(IscPaymentGlobal.class, null, "paymentFeatures", null);
        set(CheckClickHelper.class, null, "lastClick", Long.MIN_VALUE / 2);
        // Each test starts with no user, until a subclass calls login.
        GlobalUserStore.INSTANCE.setCurrentXDUser(null);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        server = SdkServer.start();
        System.setProperty(HostManager.HOST_PROPERTY, server.baseUrl());
        activity = Robolectric.buildActivity(TDSGActivity.class).setup().get();
        XDGSDK.initSDK(activity);
        idle();
        // Ticks every option, then presses the first bottom button to accept, so initSDK completes
        // before the bridge is used.
        View agreement = activity.getFragmentManager().findFragmentByTag(AgreementDialogFragmentV2.TAG).getView();
        agreement.findViewById(R.id.tv_all_options_controller).performClick();
        ((ViewGroup) agreement.findViewById(R.id.ll_bottom_button)).getChildAt(0).performClick();
        idle();
        // Registered only after consent, so commands run against an initialised SDK.
        BridgeDispatcher.register(activity, new XDGPaymentServiceImpl());
    }

    @After
    public void stopGame() {
        server.stop();
        System.clearProperty(HostManager.HOST_PROPERTY);
        RxJavaPlugins.reset();
    }

    protected static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on type itself. A null target works for the
        // static fields used here.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    protected void login() {
        // Stores user u1 directly, without any server sign-in.
        GlobalUserStore.INSTANCE.setCurrentXDUser(new Gson().fromJson("{\"userId\":\"u1\"}", XDGUser.class));
    }

    protected void region(XDConfig.RegionType type) {
        // The region is written into the shared config before XDGPayment.init runs, so init runs
        // with the new region.
        XDConfigManager.getInstance().getXdConfig().regionType = type;
        XDGPayment.init(activity);
    }

    /** Sends one bridge command of XDGPaymentService and returns the reply it got, null if none yet. */
    protected String call(String method, String args) {
        // Advances the looper clock one second before each command. Clearing reply keeps a stale
        // answer from being returned.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        reply = null;
        BridgeDispatcher.call("{\"service\":\"XDGPaymentService\",\"method\":\"" + method + "\",\"args\":" + args + "}",
                r -> reply = r);
        idle();
        return reply;
    }

    /** Waits for a reply that comes from another thread (the store's answers). */
    protected String await() throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, which is about five seconds. It idles the looper
        // each round and returns null if no reply comes.
        for (int i = 0; i < 500 && reply == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return reply;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
