/*
 * Opens, runs headlessly or preloads web content for a host activity. openWebPage checks the URL
 * and reads the xdNoUI query flag. A true flag sends the request through openNoUiWebPage, which
 * adds a headless fragment over android.R.id.content. Otherwise a dialog-style XDWebBridgeFragment
 * is shown through the activity's fragment manager. evalJavascript uses the same headless path but
 * also passes a function name and data. preloadWebPage instead builds a standalone
 * XDBridgeWebView, destroyed either when its callback reports code 0 or when a main-thread timeout
 * fires.
 */
package com.xd.intl.web

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.URLUtil
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.utils.ActivityUtils
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebParams

/**
 * Web页面请求辅助类
 * 提供方法用于打开Web页面和评估JavaScript
 */
object WebRequest {
    private const val TAG = "WebRequest"

    /**
     * 使用隐藏WebView评估JavaScript
     *
     * 1. 创建XDHeadlessWebBridgeFragment隐藏WebView
     * 2. 在WebView中执行JavaScript
     * 3. 获取返回结果后自动销毁WebView
     *
     * @param webParams Web参数（包含要评估的JavaScript URL和函数名）
     * @param callback 结果回调
     */
    fun evalJavascript(webParams: WebParams, callback: (String?) -> Unit) {
        if (webParams.url.isEmpty()) {
            callback(null)
            return
        }

        // Activity生命周期检查
        if (ActivityUtils.isActivityNotAlive(webParams.activity)) {
            XDLogger.w("WebRequest evalJavascript: Activity not alive, skipped")
            callback(null)
            return
        }

        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("WebRequest evalJavascript: url=${webParams.url}, functionName=${webParams.functionName}")
        }

        // 创建隐藏Fragment进行JavaScript评估
        val fragment = XDHeadlessWebBridgeFragment.newInstance(
            webParams.url,
            webParams.functionName,
            webParams.data,
            callback
        )

        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state; the fragment's tag comes from XDHeadlessWebBridgeFragment.nextTag().
        webParams.activity.fragmentManager
            .beginTransaction()
            .add(android.R.id.content, fragment, XDHeadlessWebBridgeFragment.nextTag())
            .commitAllowingStateLoss()
    }

    /**
     * 打开Web页面
     *
     * 检查URL 是否为 `xdNoUI=true`，如果是则使用隐藏WebView，否则使用 XDWebBridgeFragment
     *
     * @param webParams Web参数
     * @param callback 结果回调
     */
    fun openWebPage(webParams: WebParams, callback: WebActionCallback? = null) {
        // Empty and malformed URLs both end here with code 0 and null data; for example
        // "example.com" without a scheme fails URLUtil.isValidUrl.
        if (webParams.url.isEmpty() || !URLUtil.isValidUrl(webParams.url)) {
            // URL无效, 回调code 0
            callback?.onAction(0, null)
            return
        }

        // 检查是否需要无UI模式
        try {
            // If parsing or the query lookup throws, the exception is swallowed and control falls
            // through to the standard fragment path below.
            val uri = Uri.parse(webParams.url)
            // A missing parameter reads as false, as do "false" and "0"; any other value, such as
            // xdNoUI=1, selects the headless path.
            val noUI = uri.getBooleanQueryParameter("xdNoUI", false)

            if (noUI) {
                // 使用隐藏WebView加载（不显示UI）
                openNoUiWebPage(webParams, callback)
                return
            }
        } catch (ignore: Throwable) {
            // 失败时继续使用普通模式
        }

        // 使用标准的XDWebBridgeFragment
        val fragment = XDWebBridgeFragment.newInstance(webParams, callback)
        // The fragment is shown as a dialog under the fixed tag "XDWebBridgeFragment".
        fragment.show(webParams.activity.fragmentManager, "XDWebBridgeFragment")
    }

    /**
     * 使用隐藏WebView打开页面（无UI）
     *
     * @param webParams Web参数
     * @param callback 结果回调
     */
    private fun openNoUiWebPage(webParams: WebParams, callback: WebActionCallback?) {
        val activity = webParams.activity

        // Activity生命周期检查
        if (ActivityUtils.isActivityNotAlive(activity)) {
            XDLogger.w("WebRequest openNoUiWebPage: Activity not alive, skipped")
            // This path reports code 0 when the activity is gone, the same signal used for an
            // invalid URL.
            callback?.onAction(0, null)
            return
        }

        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("WebRequest openNoUiWebPage: url=${webParams.url}")
        }

        // 创建Headless WebView Fragment
        val fragment = XDHeadlessWebBridgeFragment.newInstance(
            webParams.url,
            callback
        )

        activity.fragmentManager
            .beginTransaction()
            .add(android.R.id.content, fragment, XDHeadlessWebBridgeFragment.nextTag())
            .commitAllowingStateLoss()
    }

    /**
     * 预加载Web页面
     *
     * 创建一个WebView来预加载URL：
     * - 如果在15秒内回调，立即销毁WebView
     * - 如果15秒后仍未回调，也会销毁WebView
     *
     * @param webParams WebParams包含url和activity
     */
    fun preloadWebPage(webParams: WebParams) {
        if (webParams.url.isEmpty()) {
            return
        }

        // The handler is bound to the main looper, so the timeout destroy runs on the UI thread
        // like the WebView calls around it.
        val handler = Handler(Looper.getMainLooper())
        val view = XDBridgeWebView(webParams.activity)
        // The tag is applied before loadUrl so the very first request already carries the preload
        // user agent.
        view.setPreloadTag()

        // 预加载超时销毁任务
        val runnable = Runnable {
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("WebRequest preloadWebPage destroy webView for url: ${webParams.url}")
            }
            // This runs 15000 ms after loading starts unless the callback below removes it first.
            view.destroy()
        }

        // 监听预加载完成
        view.setWebActionCallback { code, _ ->
            if (code == 0) {
                // Removing the pending runnable keeps the timeout from calling destroy on a view
                // that was already destroyed here.
                handler.removeCallbacks(runnable)
                view.destroy()
            }
        }

        // 加载URL
        view.loadUrl(webParams.url)

        // 延迟销毁（15秒超时）
        handler.postDelayed(runnable, 15000)
    }
}
