/*
 * Turns a role JSON object from the bridge into a RoleInfo. It reads serverId, roleId, roleName,
 * roleLevel and extra leniently, so a field that is absent or has the wrong type yields a default
 * instead of an exception.
 */
package com.xd.intl.account.unitybridge;

import com.xd.intl.account.v2.entity.RoleInfo;

import org.json.JSONObject;

final class RoleInfoBridgeParser {

    private RoleInfoBridgeParser() {
    }

    /**
     * A null object still gives a RoleInfo, built with no fields set.
     */
    static RoleInfo parse(JSONObject jsonRoleInfo) {
        RoleInfo.Builder builder = RoleInfo.newBuilder();
        if (jsonRoleInfo == null) {
            return builder.build();
        }

        builder.setServerId(optString(jsonRoleInfo, "serverId"));
        builder.setRoleId(optString(jsonRoleInfo, "roleId"));
        builder.setRoleName(optString(jsonRoleInfo, "roleName"));
        builder.setRoleLevel(optInt(jsonRoleInfo, "roleLevel"));
        builder.setExtra(optString(jsonRoleInfo, "extra"));
        return builder.build();
    }

    private static String optString(JSONObject object, String name) {
        Object value = object.opt(name);
        // Only real JSON strings are kept, so a number such as 42 under roleId gives null, not
        // "42".
        return value instanceof String ? (String) value : null;
    }

    private static int optInt(JSONObject object, String name) {
        Object value = object.opt(name);
        // Numbers are truncated by intValue, so 12.9 gives 12. A numeric string such as "15" gives
        // 15, while a missing key, null or "abc" gives 0.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
        return 0;
    }
}
