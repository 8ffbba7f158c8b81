/*
 * Lets a page host follow the bridge web view's page events; each method does nothing unless
 * overridden.
 */
package com.xd.intl.web.kit

import android.graphics.Bitmap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView

abstract class XDWebViewClientDelegate {
    open fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = false
    open fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}
    open fun onPageFinished(view: WebView?, url: String?) {}
    open fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {}
    open fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean = false
}
