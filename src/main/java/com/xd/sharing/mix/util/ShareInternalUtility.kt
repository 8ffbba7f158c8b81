/*
 * Lookups the sharing parts share: a platform by its number, and whether an app is installed.
 */
package com.xd.sharing.mix.util

import android.content.Context
import com.xd.sharing.mix.base.SharePlatformType

object ShareInternalUtility {

    @JvmStatic
    fun getSharePlatformByType(type: Int): SharePlatformType? =
        SharePlatformType.values().firstOrNull { it.type == type }

    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String): Boolean =
        runCatching { context.packageManager.getPackageInfo(packageName, 0) }.isSuccess
}
