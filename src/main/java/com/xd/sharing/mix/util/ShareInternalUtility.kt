/*
 * Lookups the sharing parts share: a platform by its number.
 */
package com.xd.sharing.mix.util

import com.xd.sharing.mix.base.SharePlatformType

object ShareInternalUtility {

    @JvmStatic
    fun getSharePlatformByType(type: Int): SharePlatformType? =
        SharePlatformType.values().firstOrNull { it.type == type }
}
