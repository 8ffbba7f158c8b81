/*
 * Forwards the page's gameMessage event to the game. It goes to the web view controller when one
 * exists; otherwise it is converted to a map and passed to the web action callback with action
 * code 1.
 */
package com.xd.intl.web.function

import com.google.gson.reflect.TypeToken
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * H5调用游戏gameMessage方法入口，回调给游戏
 */
class GameMessageWebFunction : IWebFunction {
    companion object {
        const val NAME = "gameMessage"
    }

    override fun getName(): String {
        return NAME
    }

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $NAME \n with data: $data ")
        // Data that does not parse as a JSON object is dropped silently, and callbackFunction is
        // never invoked on any path.
        runCatching {
            JSONObject(data)
        }.onSuccess { event ->
            webView.providerWebViewController()?.let {
                it.providerJsBridgeData(NAME, event)
            } ?: kotlin.run {
                webView.getWebActionCallback()?.onAction(1, GsonUtils.getGson().fromJson<Map<String, Any>>(event.toString(), object : TypeToken<Map<String, Any>>() {}.type))
            }
        }
    }
}
