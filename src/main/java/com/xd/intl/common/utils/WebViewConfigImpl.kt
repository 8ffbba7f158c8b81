/*
 * Sets up an SDK web page for a fragment: a page client that hands load errors to the delegate,
 * and the JavaScript object XDGJSBridge whose postMessage(json) pushes the page's message, a JSON
 * object such as {"name": "action_loaded"}, onto jsDataSubject. Messages that arrive after the
 * fragment has left its activity, or that are not JSON objects, are dropped.
 */
package com.xd.intl.common.utils

import android.app.Fragment
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.json.JSONObject

class WebViewConfigImpl(private val fragment: Fragment) {

    companion object {
        const val JS_INTERFACE_NAME = "XDGJSBridge"
    }

    val jsDataSubject: Subject<JSONObject> = PublishSubject.create<JSONObject>().toSerialized()

    fun configure(webView: WebView, delegate: JsWebViewClientDelegate) {
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                delegate.onReceivedError(view, errorCode, description, failingUrl)
            }
        }
        webView.addJavascriptInterface(this, JS_INTERFACE_NAME)
    }

    @JavascriptInterface
    fun postMessage(json: String?) {
        if (!fragment.isAdded) return
        runCatching { JSONObject(json ?: "") }
            .onSuccess { jsDataSubject.onNext(it) }
            .onFailure { XDLogger.e("web page message is not a JSON object: $json") }
    }
}
