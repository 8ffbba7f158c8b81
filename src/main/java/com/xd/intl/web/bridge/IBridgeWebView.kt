/*
 * Defines what a web view must provide to host the JS bridge: loading and evaluating pages,
 * exposing a JavaScript object, tracking its Activity and controller, and sending or receiving
 * named bridge calls.
 */
package com.xd.intl.web.bridge

import android.app.Activity
import com.xd.intl.common.callback.WebActionCallback

interface IBridgeWebView {
    fun loadUrl(url: String)
    fun getUrl(): String
    fun destroy()
    fun attachActivity(activity: Activity)
    fun providerActivity(): Activity?
    fun setWebViewController(webViewController: IWebViewController?)
    fun providerWebViewController(): IWebViewController?
    fun addJavascript(obj: Any, interfaceName: String)
    fun evaluate(script: String, obj: Any?)

    fun registerHandler(handler: IWebFunction)
    fun callHandler(handler: String, data: Any?, callback: ((data: String) -> Unit)?)
    fun setWebActionCallback(callback: WebActionCallback?)
    fun getWebActionCallback(): WebActionCallback?
}
