/*
 * Answers the web page's isAppInstalled bridge call. It parses the JSON argument, maps its numeric
 * type to a SharePlatformType, and replies with a map holding the installed flag. Each path calls
 * the callback once, with Failed for unreadable or unknown input.
 */
package com.xd.sharing.mix.webkit

import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import com.xd.sharing.mix.XDGSharing
import com.xd.sharing.mix.base.SharePlatformType
import org.json.JSONObject

internal class IsAppInstalledWebFunction : IWebFunction {
    override fun getName(): String {
        return "isAppInstalled"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data")
        // Malformed JSON becomes null instead of throwing, so it gets the same empty-params
        // failure as {}.
        val jsonParam = runCatching {
            JSONObject(data)
        }.getOrNull()
        if (jsonParam == null || jsonParam.length() == 0) {
            callbackFunction.callback(
                WebBridgeResponse.Failed(errorMsg = "isAppInstalled params is empty")
            )
            return
        }
        // A missing type falls back to -1. The loop picks the first enum constant whose type
        // equals the value.
        val type = jsonParam.optInt("type", -1)
        var platformType: SharePlatformType? = null
        for (platform in SharePlatformType.values()) {
            if (platform.type == type) {
                platformType = platform
                break
            }
        }
        if (platformType == null) {
            callbackFunction.callback(
                WebBridgeResponse.Failed(errorMsg = "unsupported type: $type")
            )
            return
        }
        val isInstalled = XDGSharing.isAppInstalled(
            webView.providerActivity(),
            platformType
        )
        callbackFunction.callback(
            WebBridgeResponse.Success(mapOf("installed" to isInstalled))
        )
    }
}
