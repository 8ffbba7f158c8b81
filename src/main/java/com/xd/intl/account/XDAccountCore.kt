/*
 * Merges role fields and caller params into one JSON string; a non-null role always adds
 * role_level, so null returns only when role is null and params are null or empty.
 */
package com.xd.intl.account

import com.xd.intl.account.v2.entity.RoleInfo
import com.xd.intl.common.utils.GsonUtils

fun buildCustomerServiceUserParamsJson(roleInfo: RoleInfo?, params: Map<String, Any>?): String? {
    val merged = linkedMapOf<String, Any>()
    roleInfo?.roleId?.let { merged["role_id"] = it }
    roleInfo?.roleName?.let { merged["role_name"] = it }
    roleInfo?.roleLevel?.let { merged["role_level"] = it }
    roleInfo?.serverId?.let { merged["server_id"] = it }

    // Added after the role keys, so a params entry such as role_id replaces the role's value.
    params?.let { merged.putAll(it) }

    return if (merged.isEmpty()) {
        null
    } else {
        GsonUtils.obj2Json(merged)
    }
}
