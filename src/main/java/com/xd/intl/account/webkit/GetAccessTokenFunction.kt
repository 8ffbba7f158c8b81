/*
 * Gives a web page the logged-in user's access token ({"token": ...}); fails when nobody is
 * logged in.
 */
package com.xd.intl.account.webkit

import com.xd.intl.common.base.XDGError
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

class GetAccessTokenFunction : IWebFunction {

    /**
     * The name under which this handler is looked up.
     */
    override fun getName(): String = "getAccessToken"

    /**
     * The data argument is not read. The token is taken from GlobalUserStore when the page calls,
     * so a call after logout gets the failure. Each call answers the callback exactly once.
     */
    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        // A user whose token is null is answered as not logged in, the same as no user.
        val token = GlobalUserStore.currentXDUser?.token
        callbackFunction.callback(
            if (token == null) WebBridgeResponse.Failed(XDGError(-1, "not logged in"), "not logged in")
            else WebBridgeResponse.Success(mapOf("token" to token)))
    }
}
