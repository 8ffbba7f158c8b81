/*
 * The xd_jsbridge object the page calls. A message with a handlerName is a page request: it runs
 * the named handler on the main thread and its answer goes back through sendResponse under the
 * page's callbackId. A message without one answers a native callHandler request: its data reaches
 * the callback stored under callbackId. Anything else is ignored.
 */
package com.xd.intl.web.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.xd.intl.common.utils.XDLogger
import org.json.JSONObject

class WebBridgeJavascriptImpl(
    private val webView: IBridgeWebView,
    private val controller: WebBridgeController,
    private val bridgeCallbackMap: MutableMap<String, WebBridgeCallback>
) {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun postMessage(message: String?) {
        val json = runCatching { JSONObject(message ?: "") }.getOrElse {
            XDLogger.w("WebBridge ignore message: $message")
            return
        }
        val callbackId = json.optString("callbackId")
        val data = json.optString("data")
        val handlerName = json.optString("handlerName")
        mainHandler.post {
            if (handlerName.isNotEmpty()) {
                controller.getHandlerCallbackMap()[handlerName]?.handler(webView, data) {
                    controller.sendResponse(it, callbackId)
                } ?: XDLogger.w("WebBridge no handler: $handlerName")
            } else {
                bridgeCallbackMap.remove(callbackId)?.onCallback(data)
            }
        }
    }
}
