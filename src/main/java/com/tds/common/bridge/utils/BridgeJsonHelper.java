/*
 * Turns a bridge reply (a map, a bean, a list or a plain value) into the JSON text the caller gets.
 */
package com.tds.common.bridge.utils;

import com.google.gson.Gson;

public class BridgeJsonHelper {
    private static final Gson GSON = new Gson();

    public static String object2JsonString(Object object) {
        return GSON.toJson(object);
    }
}
