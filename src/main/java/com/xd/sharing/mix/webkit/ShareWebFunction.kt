/*
 * Handles the web page's share bridge call. It validates the JSON argument, picks a
 * SharePlatformType by its numeric type, builds that platform's share parameters from the same
 * JSON and starts XDGSharing.share with the page's activity. Input errors reply at once and return
 * before sharing starts. Later, an anonymous callback turns success, cancel or failure into a
 * single bridge response.
 */
package com.xd.sharing.mix.webkit

import com.xd.intl.common.base.XDGError
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import com.xd.sharing.mix.XDGSharing
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.SharePlatformType
import com.xd.sharing.mix.base.buildShareParam
import com.xd.sharing.mix.callback.XDGShareCallback
import org.json.JSONObject

internal class ShareWebFunction : IWebFunction {
    override fun getName(): String {
        return "share"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data")
        val jsonParam = runCatching {
            JSONObject(data)
        }.getOrNull()
        if (jsonParam == null || jsonParam.length() == 0) {
            callbackFunction.callback(
                WebBridgeResponse.Failed(errorMsg = "share params is empty")
            )
            return
        }
        // Same lookup as isAppInstalled: an absent type becomes -1, and the first enum constant
        // with a matching type is chosen.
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
        // The whole JSON object, type included, goes to the platform's builder rather than
        // selected fields.
        val params: ISharePlatformParam = platformType.buildShareParam(jsonParam)
        XDGSharing.share(webView.providerActivity(), params, object : XDGShareCallback {
            override fun onSuccess() {
                callbackFunction.callback(WebBridgeResponse.Success(mapOf("success" to true)))
            }

            override fun onCancel() {
                // Cancel is reported as a failure with the fixed code 60010, so the page tells it
                // apart from other failures only by that code.
                callbackFunction.callback(
                    WebBridgeResponse.Failed(XDGError(60010, "User canceled"), "User canceled")
                )
            }

            override fun onFailed(code: Int, message: String) {
                callbackFunction.callback(WebBridgeResponse.Failed(XDGError(code, message), message))
            }
        })
    }
}
