/*
 * Fetches the TDS session token of the logged-in user from the SDK server.
 */
package com.xd.intl.account.impl

import com.xd.intl.account.entity.TapSessionToken
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.net.XDHttpClient
import io.reactivex.Observable

object TDSGlobalAccountComponent {

    /**
     * With no user in GlobalUserStore this returns an error Observable with code -1 and sends no
     * request. Otherwise the user's access token goes as a query parameter, and the reply is
     * parsed into TapSessionToken.
     */
    fun connectTDSServer(): Observable<TapSessionToken> {
        val user = GlobalUserStore.currentXDUser
            ?: return Observable.error(XDGError(-1, "not logged in"))
        return XDHttpClient.get(HostManager.apiUrl("/api/account/v1/session-token")
            + "?accessToken=" + user.token, TapSessionToken::class.java)
    }
}
