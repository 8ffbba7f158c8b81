/*
 * The app's start, with Robolectric as the host: starts the SDK server stand-in on loopback and
 * points the SDK's hosts at it, launches TDSGActivity as the engine does, starts the SDK as the
 * game does at boot (XDGSDK.initSDK, accepting the agreement as a user would), then makes the calls
 * given on the command line, separated by ";", in order as the game's scripts would, each a static
 * call "pkg.Class.method arg..." or a bridge command {"service": ..., "method": ..., "args": {...}}
 * to the services it registered with BridgeDispatcher at boot, and after each prints what the game
 * receives (the reply, then each callback and each UnitySendMessage, whichever call it answers).
 * While it waits the device's clock runs, activities of this app that the app starts are launched
 * as Android does, and services that it binds are created and bound.
 */
package com.jallatec.oversea;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import com.tds.common.bridge.BridgeDispatcher;
import com.unity3d.player.UnityPlayer;
import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.common.R;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.common.ui.AgreementDialogFragmentV2;
import com.xd.intl.payment.unityBridge.XDGPaymentServiceImpl;
import com.xd.sharing.mix.unitybridge.XDGSharingServiceImpl;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import sdkserver.SdkServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /** Callbacks to the game, from its bridge commands and from the handlers it hands Java. */
    private static final List<String> received = new CopyOnWriteArrayList<>();
    private static int printed;

    public static void main(String[] args) {
        System.setProperty("game.call", String.join(" ", args).trim());
        Result result = JUnitCore.runClasses(GameStart.class);
        result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        SdkServer server = SdkServer.start();
        System.setProperty(HostManager.HOST_PROPERTY, server.baseUrl());
        System.setProperty("robolectric.bindRealServices", "true"); // bindService creates the app's service
        try {
            TDSGActivity activity = Robolectric.buildActivity(TDSGActivity.class).setup().get();
            System.out.println("activity up: " + activity.getClass().getName()
                    + ", UnityPlayer.currentActivity set: " + (UnityPlayer.currentActivity == activity));
            XDGSDK.initSDK(activity);
            acceptAgreement(activity);
            System.out.println("SDK initialized: " + XDGSDK.isInitialized());
            BridgeDispatcher.register(activity, new XDGLoginServiceImpl(), new XDGSharingServiceImpl(),
                    new XDGPaymentServiceImpl());
            for (String each : System.getProperty("game.call", "").split(";")) {
                String call = each.trim();
                if (call.startsWith("{")) {
                    System.out.println("game receives reply: " + BridgeDispatcher.call(call, received::add));
                } else if (!call.isEmpty()) {
                    System.out.println("game receives: " + callStatic(activity, call.split(" ")));
                }
                awaitGame(activity.getApplication());
            }
        } finally {
            server.stop();
        }
    }

    /** Waits for the agreement dialog, checks all options and taps the agree button. */
    private static void acceptAgreement(Activity activity) throws InterruptedException {
        for (int i = 0; i < 1000 && !XDGSDK.isInitialized(); i++) {
            Fragment dialog = activity.getFragmentManager().findFragmentByTag(AgreementDialogFragmentV2.TAG);
            View view = dialog == null ? null : dialog.getView();
            if (view != null) {
                System.out.println("agreement shown, accepting all options");
                view.findViewById(R.id.tv_all_options_controller).performClick();
                ((ViewGroup) view.findViewById(R.id.ll_bottom_button)).getChildAt(0).performClick();
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Prints the callbacks, and lets the messages print, that come within 3 s of the last, with the
     * device's clock running and each activity that the app starts launched.
     */
    private static void awaitGame(Application app) throws Exception {
        for (int waited = 0, messages = UnityPlayer.messages.size(); waited < 3000; waited += 10) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            launchStarted(app);
            for (; printed < received.size(); printed++, waited = 0) {
                System.out.println("game receives callback: " + received.get(printed));
            }
            if (messages < UnityPlayer.messages.size()) {
                messages = UnityPlayer.messages.size();
                waited = 0;
            }
        }
    }

    /** Launches the activities of this app that were started, as Android does; prints the others. */
    private static void launchStarted(Application app) throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            ComponentName component = intent.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                System.out.println("started for another app: " + intent);
                continue;
            }
            Parcel parcel = Parcel.obtain(); // the intent crosses to the system and back
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent launch = Intent.CREATOR.createFromParcel(parcel);
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            launch.setExtrasClassLoader(type.getClassLoader());
            System.out.println("launched: " + type.getName());
            Robolectric.buildActivity(type, launch).setup();
        }
    }

    /**
     * Calls a static method, or a method of the activity's class on the activity. A Context
     * parameter gets the activity, and an interface parameter a handler that hands each call it
     * receives, with its arguments, to the game as a callback.
     */
    private static Object callStatic(Activity activity, String[] words) throws Exception {
        int dot = words[0].lastIndexOf('.');
        Class<?> type = Class.forName(words[0].substring(0, dot));
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (Method method : type.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            int given = 0;
            for (Class<?> p : params) {
                if (!Context.class.isAssignableFrom(p) && !p.isInterface()) given++;
            }
            boolean onActivity = !Modifier.isStatic(method.getModifiers());
            if (!method.getName().equals(words[0].substring(dot + 1)) || given != args.length
                    || onActivity && !type.isInstance(activity)) continue;
            Object[] values = new Object[params.length];
            for (int i = 0, a = 0; i < params.length; i++) {
                values[i] = Context.class.isAssignableFrom(params[i]) ? activity
                        : params[i].isInterface() ? handler(params[i]) : convert(params[i], args[a++]);
            }
            return method.invoke(onActivity ? activity : null, values);
        }
        throw new NoSuchMethodException(words[0] + " with " + args.length + " arguments");
    }

    private static Object handler(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    received.add(method.getName() + " " + Arrays.toString(args));
                    return null;
                });
    }

    private static Object convert(Class<?> type, String value) {
        if (type == int.class) return Integer.parseInt(value);
        if (type == long.class) return Long.parseLong(value);
        if (type == boolean.class) return Boolean.parseBoolean(value);
        return value;
    }
}
