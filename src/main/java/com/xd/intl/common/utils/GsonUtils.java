/*
 * The SDK's one shared Gson instance and its object-to-JSON shortcut.
 */
package com.xd.intl.common.utils;

import com.google.gson.Gson;

public final class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static String obj2Json(Object obj) {
        return GSON.toJson(obj);
    }
}
