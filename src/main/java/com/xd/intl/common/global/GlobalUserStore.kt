/*
 * Holds the user of the current session for every SDK part; null while nobody is logged in.
 */
package com.xd.intl.common.global

import com.xd.intl.common.bean.XDGUser

object GlobalUserStore {
    @Volatile
    var currentXDUser: XDGUser? = null
}
