/*
 * Receives the bridge web view's page events: a finished page flushes the controller's queued
 * native messages to it; every event is also passed to the host's delegate.
 */
package com.xd.intl.web.kit

import android.graphics.Bitmap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.WebBridgeController

class BridgeWebViewClient(private val controller: WebBridgeController) {
    private var delegate: XDWebViewClientDelegate? = null

    fun setDelegate(delegate: XDWebViewClientDelegate) {
        this.delegate = delegate
    }

    fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return delegate?.shouldOverrideUrlLoading(view, url) ?: false
    }

    fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        delegate?.onPageStarted(view, url, favicon)
    }

    fun onPageFinished(view: WebView, url: String) {
        controller.stickyWebEventHandler()
        delegate?.onPageFinished(view, url)
    }

    fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        XDLogger.e("WebView error $errorCode $description: $failingUrl")
        delegate?.onReceivedError(view, errorCode, description, failingUrl)
    }

    fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        return delegate?.onRenderProcessGone(view, detail) ?: false
    }
}
