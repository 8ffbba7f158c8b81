/*
 * Four named singletons share one handler that parses the call data as JSON and passes the event
 * to the web view controller.
 */
package com.xd.intl.web.function

import com.google.gson.reflect.TypeToken
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

sealed class UiWebFunction(private val functionName: String) : IWebFunction {

    override fun getName(): String {
        return functionName
    }

    /**
     * These objects differ only by the name they register under.
     */
    object ClosePageWebFunction : UiWebFunction("closePage")
    object NavigationWebFunction : UiWebFunction("navigation")
    object CloseButtonWebFunction : UiWebFunction("closeButton")
    object BackgroundColorWebFunction : UiWebFunction("backgroundColor")

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess { event ->
            if (functionName == "closePage") {
                webView.providerWebViewController()?.let {
                    it.providerJsBridgeData(functionName, event)
                } ?: kotlin.run {
                    webView.getWebActionCallback()
                        ?.onAction(0, GsonUtils.getGson().fromJson(event.toString(), object : TypeToken<Map<String, Any>>() {}.type))
                    webView.destroy()
                }
            } else {
                // Other names have no fallback; without a controller, or with invalid JSON, the
                // call has no effect and no callback is sent.
                webView.providerWebViewController()?.let {
                    it.providerJsBridgeData(getName(), event)
                }
            }
        }
    }
}
