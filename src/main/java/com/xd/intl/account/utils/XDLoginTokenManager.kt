/*
 * Keeps the third-party platform tokens of this session, one per login type, with their expiry:
 * whether a type's token is still active, the Facebook token values, and a refresh of the current
 * user's platform token through a new platform sign-in.
 */
package com.xd.intl.account.utils

import com.xd.intl.account.XDAccountCore
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore

object XDLoginTokenManager {

    private class PlatformToken(val accountId: String, val token: String, val expiresAt: Long)

    private val tokens = mutableMapOf<LoginEntryType, PlatformToken>()

    internal fun saveToken(type: LoginEntryType, accountId: String, token: String, expiresAt: Long) {
        tokens[type] = PlatformToken(accountId, token, expiresAt)
    }

    internal fun clear() = tokens.clear()

    @JvmStatic
    fun isTokenActiveWithType(type: LoginEntryType?): Boolean =
        tokens[type]?.let { it.expiresAt > System.currentTimeMillis() } ?: false

    @JvmStatic
    fun getFBTokenValueMap(): Map<String, String>? = tokens[LoginEntryType.FACEBOOK]?.let {
        mapOf("userId" to it.accountId, "token" to it.token, "expiresAt" to it.expiresAt.toString())
    }

    /** Signs in again on the platform of the current user's login type; a guest has none to refresh. */
    @JvmStatic
    fun updateThirdPlatformTokenWithCallback(callback: Callback<Boolean>) {
        val user = GlobalUserStore.currentXDUser
            ?: return callback.onCallback(false, XDGError(-1, "not logged in"))
        val type = LoginEntriesHelper.getLoginTypeForLogin(user.loginType)
        if (type == null || type == LoginEntryType.GUEST) {
            callback.onCallback(true, null)
            return
        }
        XDAccountCore.getInstance().platformSignIn(type) { token, error ->
            callback.onCallback(token != null, error)
        }
    }
}
