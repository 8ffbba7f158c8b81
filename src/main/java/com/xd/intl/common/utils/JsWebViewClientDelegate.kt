/*
 * Receives the page events of a web view set up by WebViewConfigImpl; override what is needed.
 */
package com.xd.intl.common.utils

import android.webkit.WebView

open class JsWebViewClientDelegate {
    open fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        XDLogger.e("web page error $errorCode: $description, url: $failingUrl")
    }
}
