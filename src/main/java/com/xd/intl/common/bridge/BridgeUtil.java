/*
 * Packs a user result for the game's bridge as one JSON reply: {"user": {...}} or
 * {"error": {"code": ..., "errorMsg": ...}}.
 */
package com.xd.intl.common.bridge;

import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;

import java.util.HashMap;
import java.util.Map;

public final class BridgeUtil {
    private BridgeUtil() {
    }

    /**
     * A non-null user wins even when an error is also passed, and Gson writes the user's fields.
     * With neither a user nor an error, the reply is {"error":{"code":-1,"errorMsg":"user is
     * null"}}. An error alone gives its own code and message.
     */
    public static String constructorUserForBridge(XDGUser user, XDGError error) {
        Map<String, Object> reply = new HashMap<>(1);
        if (user != null) {
            reply.put("user", user);
        } else {
            Map<String, Object> map = new HashMap<>(2);
            map.put("code", error == null ? -1 : error.getCode());
            map.put("errorMsg", error == null ? "user is null" : error.getMessage());
            reply.put("error", map);
        }
        return BridgeJsonHelper.object2JsonString(reply);
    }
}
