/*
 * The bridge web view's chrome client: passes the page's title to the host's delegate.
 */
package com.xd.intl.web.kit

import android.webkit.WebChromeClient
import android.webkit.WebView

class BridgeWebChromeClient : WebChromeClient() {
    private var delegate: XDWebChromeClientDelegate? = null

    fun setDelegate(delegate: XDWebChromeClientDelegate) {
        this.delegate = delegate
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        delegate?.onReceivedTitle(view, title)
    }
}
