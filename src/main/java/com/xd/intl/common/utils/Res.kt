/*
 * Reads the SDK's strings by resource name and gives the SDK's language.
 */
package com.xd.intl.common.utils

import android.content.Context
import java.util.Locale

object Res {
    @JvmStatic
    fun getStringValue(context: Context?, name: String): String {
        context ?: return ""
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) "" else context.getString(id)
    }

    fun getLang(): String {
        val locale = Locale.getDefault()
        return if (locale.country.isEmpty()) locale.language else "${locale.language}_${locale.country}"
    }
}
