/*
 * The SDK's plain web view for its own pages: JavaScript and DOM storage on.
 */
package com.xd.intl.common.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class TDSWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
