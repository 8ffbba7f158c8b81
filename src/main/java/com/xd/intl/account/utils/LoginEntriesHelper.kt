/*
 * Maps the login type names the game sends ("TapTap", "Google", ...) to LoginEntryType, ignoring
 * case; an unknown name gives null.
 */
package com.xd.intl.account.utils

import com.xd.intl.common.entities.LoginEntryType

object LoginEntriesHelper {

    @JvmStatic
    fun getLoginEntryTypeByName(name: String?): LoginEntryType? =
        LoginEntryType.values().firstOrNull { it.typeName.equals(name, ignoreCase = true) }

    @JvmStatic
    fun getLoginTypeForLogin(type: String?): LoginEntryType? = getLoginEntryTypeByName(type?.trim())
}
