/*
 * Lets a page host follow the page's title; does nothing unless overridden.
 */
package com.xd.intl.web.kit

import android.webkit.WebView

abstract class XDWebChromeClientDelegate {
    open fun onReceivedTitle(view: WebView?, title: String?) {}
}
