/*
 * Answers whether a user is logged in: GlobalUserStore holds one.
 */
package com.xd.intl.account.utils

import com.xd.intl.common.global.GlobalUserStore

class UserManager private constructor() {

    fun isLogin(): Boolean = GlobalUserStore.currentXDUser != null

    companion object {
        private val instance = UserManager()

        fun getInstance() = instance
    }
}
