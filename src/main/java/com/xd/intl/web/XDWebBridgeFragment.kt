/*
 * The page dialog that WebRequest.openWebPage shows: an XDBridgeWebView under a navigation bar
 * holding the page title, with a close button over the page. As the bridge's controller it shows
 * or hides the navigation bar and the close button ({"show": false}), sets the background colour
 * ({"color": "#AARRGGBB"}), reports gameMessage with code 1 and closes on closePage. However the
 * dialog closes, the callback hears code 0 once, with the params of the page's closePage if any.
 */
package com.xd.intl.web

import android.app.DialogFragment
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebParams
import com.xd.intl.web.bridge.IWebViewController
import com.xd.intl.web.function.GameMessageWebFunction
import com.xd.intl.web.function.UiWebFunction
import com.xd.intl.web.kit.XDWebChromeClientDelegate
import org.json.JSONObject

class XDWebBridgeFragment : DialogFragment(), IWebViewController {
    private var webView: XDBridgeWebView? = null
    private var webActionCallback: WebActionCallback? = null
    private var navigationBar: View? = null
    private var closeButton: View? = null
    /**
     * Set only by the page's closePage, just before dismissing. It stays null when the dialog
     * closes through the close button or back.
     */
    private var closeParams: Map<String, Any?>? = null

    companion object {
        private const val ARG_URL = "url"

        fun newInstance(webParams: WebParams, callback: WebActionCallback?): XDWebBridgeFragment {
            return XDWebBridgeFragment().apply {
                // The URL goes into the arguments bundle, and onViewCreated reads it back from
                // there. The callback is held only in a field.
                arguments = Bundle().apply { putString(ARG_URL, webParams.url) }
                webActionCallback = callback
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created. Here that means a full-screen theme
        // without a window title.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = activity
        // 48 dp converted to pixels; for example, a density of 2.0 gives 96 px. This size sets the
        // bar's height and both sides of the square close button.
        val barHeight = (48 * resources.displayMetrics.density).toInt()
        val titleView = TextView(ctx).apply { gravity = Gravity.CENTER; setTextColor(Color.WHITE) }
        val web = XDBridgeWebView(ctx).also { wv ->
            wv.setWebViewController(this)
            wv.setWebActionCallback(webActionCallback)
            // Each title the page reports replaces the text in the navigation bar.
            wv.setWebChromeClientDelegate(object : XDWebChromeClientDelegate() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    titleView.text = title
                }
            })
        }
        webView = web
        navigationBar = FrameLayout(ctx).apply {
            setBackgroundColor(Color.DKGRAY)
            addView(titleView, FrameLayout.LayoutParams.MATCH_PARENT, barHeight)
        }
        closeButton = TextView(ctx).apply {
            text = "✕"
            textSize = 20f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.GRAY)
            // This dismiss reaches onDismiss without closePage data, so the callback gets code 0
            // with null params.
            setOnClickListener { dismissAllowingStateLoss() }
        }
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            addView(navigationBar, LinearLayout.LayoutParams.MATCH_PARENT, barHeight)
            addView(FrameLayout(ctx).apply {
                addView(web, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                // The close button sits over the page's top-end corner, inside the page frame. It
                // stays in place when the navigation bar is hidden.
                addView(closeButton, FrameLayout.LayoutParams(barHeight, barHeight, Gravity.TOP or Gravity.END))
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads the page only after the view exists. Without a URL argument, nothing is loaded.
        arguments?.getString(ARG_URL)?.let { webView?.loadUrl(it) }
    }

    override fun providerJsBridgeData(functionName: String, data: JSONObject) {
        XDLogger.d("XDWebBridgeFragment providerJsBridgeData: $functionName")
        when (functionName) {
            UiWebFunction.ClosePageWebFunction.name -> {
                // The params are stored before dismissing, so onDismiss can pass them with code 0.
                closeParams = toMap(data)
                dismissAllowingStateLoss()
            }
            // GONE removes the bar's space, so the page frame grows into it.
            UiWebFunction.NavigationWebFunction.name -> navigationBar?.visibility = visibility(data)
            UiWebFunction.CloseButtonWebFunction.name -> closeButton?.visibility = visibility(data)
            // Color.parseColor throws on a missing or malformed color, such as the empty string
            // optString returns for an absent key. That failure is swallowed, and the background
            // stays as it was.
            UiWebFunction.BackgroundColorWebFunction.name -> runCatching {
                Color.parseColor(data.optString("color"))
            }.onSuccess {
                view?.setBackgroundColor(it)
                webView?.setBackgroundColor(it)
            }
            // A game message goes to the callback with code 1, and the dialog stays open.
            GameMessageWebFunction.NAME -> webActionCallback?.onAction(1, toMap(data))
        }
    }

    /**
     * A missing "show" key counts as true, so {} shows the view.
     */
    private fun visibility(data: JSONObject) = if (data.optBoolean("show", true)) View.VISIBLE else View.GONE

    /**
     * Converts the JSON to a map by serializing it to text and parsing that with the shared Gson
     * instance.
     */
    private fun toMap(data: JSONObject): Map<String, Any?> =
        GsonUtils.getGson().fromJson(data.toString(), object : TypeToken<Map<String, Any>>() {}.type)

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clearing the callback after reporting keeps the code 0 report to one call, even if
        // onDismiss runs again.
        webActionCallback?.onAction(0, closeParams)
        webActionCallback = null
    }

    override fun onDestroyView() {
        // Destroying the WebView releases it with the view. Clearing the reference stops later
        // calls from reaching a destroyed view.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }
}
