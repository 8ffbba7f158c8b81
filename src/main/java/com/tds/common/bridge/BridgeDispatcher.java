/*
 * The one door of the game's bridge calls. At boot the game registers its activity and the
 * IBridgeService implementations, each under the @BridgeService name of its interface. A command
 * {"service": ..., "method": ..., "args": {...}} then runs the @BridgeMethod of that name:
 * Activity parameters get the registered activity, a BridgeCallback parameter the caller's
 * callback, the others the value in args under their @BridgeParam name. The method's return value
 * comes back as JSON text, null when it returns nothing. An unknown service or method, or a
 * command that can't run, gives {"error": {"code": -1, "errorMsg": ...}}, returned and also sent
 * to the callback when there is one.
 */
package com.tds.common.bridge;

import android.app.Activity;

import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;
import com.tds.common.bridge.utils.BridgeJsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class BridgeDispatcher {
    private static final Map<String, IBridgeService> SERVICES = new HashMap<>();
    private static final Map<String, Method> METHODS = new HashMap<>();
    private static Activity activity;

    private BridgeDispatcher() {
    }

    public static void register(Activity activity, IBridgeService... services) {
        BridgeDispatcher.activity = activity;
        for (IBridgeService service : services) {
            for (Class<?> serviceInterface : service.getClass().getInterfaces()) {
                BridgeService bridgeService = serviceInterface.getAnnotation(BridgeService.class);
                if (bridgeService == null) continue;
                SERVICES.put(bridgeService.value(), service);
                for (Method method : serviceInterface.getMethods()) {
                    BridgeMethod bridgeMethod = method.getAnnotation(BridgeMethod.class);
                    if (bridgeMethod != null) METHODS.put(bridgeService.value() + "." + bridgeMethod.value(), method);
                }
            }
        }
    }

    public static String call(String command, BridgeCallback callback) {
        String error;
        try {
            JSONObject json = new JSONObject(command);
            String service = json.optString("service");
            String name = service + "." + json.optString("method");
            Method method = METHODS.get(name);
            if (!SERVICES.containsKey(service)) {
                error = "unknown service: " + service;
            } else if (method == null) {
                error = "unknown method: " + name;
            } else {
                JSONObject args = json.optJSONObject("args");
                Class<?>[] types = method.getParameterTypes();
                Annotation[][] annotations = method.getParameterAnnotations();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = value(types[i], annotations[i], args == null ? new JSONObject() : args, callback);
                }
                Object result = method.invoke(SERVICES.get(service), values);
                return result == null ? null : BridgeJsonHelper.object2JsonString(result);
            }
        } catch (JSONException | ReflectiveOperationException e) {
            error = String.valueOf(e instanceof InvocationTargetException ? e.getCause() : e);
        }
        Map<String, Object> map = new HashMap<>(2);
        map.put("code", -1);
        map.put("errorMsg", error);
        String reply = BridgeJsonHelper.object2JsonString(Collections.singletonMap("error", map));
        if (callback != null) callback.onResult(reply);
        return reply;
    }

    private static Object value(Class<?> type, Annotation[] annotations, JSONObject args, BridgeCallback callback) {
        if (type == Activity.class) return activity;
        if (type == BridgeCallback.class) return callback;
        String key = null;
        for (Annotation annotation : annotations) {
            if (annotation instanceof BridgeParam) key = ((BridgeParam) annotation).value();
        }
        if (type == int.class) return args.optInt(key);
        if (type == double.class) return args.optDouble(key);
        if (type == boolean.class) return args.optBoolean(key);
        if (type == JSONObject.class) return args.optJSONObject(key);
        if (type == String[].class) {
            JSONArray array = args.optJSONArray(key);
            if (array == null) return null;
            String[] strings = new String[array.length()];
            for (int i = 0; i < strings.length; i++) strings[i] = array.optString(i);
            return strings;
        }
        return args.isNull(key) ? null : args.optString(key);
    }
}
