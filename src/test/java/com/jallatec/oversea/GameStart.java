/*
 * The app's start, with Robolectric as the host: launches TDSGActivity as the engine does, then
 * makes the call given on the command line as the game's scripts would, a static call
 * "pkg.Class.method arg...", and prints what the game receives.
 */
package com.jallatec.oversea;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

    public static void main(String[] args) {
        System.setProperty("game.call", String.join(" ", args).trim());
        Result result = JUnitCore.runClasses(GameStart.class);
        result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        TDSGActivity activity = Robolectric.buildActivity(TDSGActivity.class).setup().get();
        System.out.println("activity up: " + activity.getClass().getName()
                + ", UnityPlayer.currentActivity set: " + (UnityPlayer.currentActivity == activity));
        String call = System.getProperty("game.call", "");
        if (!call.isEmpty()) {
            System.out.println("game receives: " + callStatic(activity, call.split(" ")));
        }
        ShadowLooper.idleMainLooper();
    }

    private static Object callStatic(Activity activity, String[] words) throws Exception {
        int dot = words[0].lastIndexOf('.');
        Class<?> type = Class.forName(words[0].substring(0, dot));
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (Method method : type.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            int given = 0;
            for (Class<?> p : params) {
                if (!Context.class.isAssignableFrom(p)) given++;
            }
            if (!method.getName().equals(words[0].substring(dot + 1)) || given != args.length) continue;
            Object[] values = new Object[params.length];
            for (int i = 0, a = 0; i < params.length; i++) {
                values[i] = Context.class.isAssignableFrom(params[i]) ? activity : convert(params[i], args[a++]);
            }
            return method.invoke(null, values);
        }
        throw new NoSuchMethodException(words[0] + " with " + args.length + " arguments");
    }

    private static Object convert(Class<?> type, String value) {
        if (type == int.class) return Integer.parseInt(value);
        if (type == long.class) return Long.parseLong(value);
        if (type == boolean.class) return Boolean.parseBoolean(value);
        return value;
    }
}
