/*
 * Shows a web page, such as an agreement document linked from the agreement dialog, in a dialog
 * of its own; back closes it.
 */
package com.xd.intl.common.widget

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class WebViewDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "WebViewDialogFragment"

        fun newInstance(title: String, url: String): WebViewDialogFragment {
            return WebViewDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    putString("url", url)
                }
            }
        }
    }

    private var webView: TDSWebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.setTitle(arguments?.getString("title"))
        return TDSWebView(activity).also {
            webView = it
            it.loadUrl(arguments?.getString("url") ?: "")
        }
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }
}
