package com.xd.intl.web

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.widget.FrameLayout
import com.google.gson.reflect.TypeToken
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.IWebViewController
import com.xd.intl.web.function.UiWebFunction
import com.xd.intl.web.kit.XDWebViewClientDelegate
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicLong

/**
 * 后台 WebView Fragment
 *
 * 用于创建后台 WebView 并通过 [XDBridgeWebView.attachActivity] 接入桥接框架。
 *
 * onCreate 中检测 savedInstanceState：从保存状态重建时，
 * [webActionCallback] 和 [evalCallback] 均已丢失，此时立即移除自己。
 */
class XDHeadlessWebBridgeFragment : Fragment(), IWebViewController {

    /**
     * Holds the bridge WebView only from a successful onCreateView until cleanup; every later use
     * goes through a safe call, so it quietly does nothing once the field is null.
     */
    private var webView: XDBridgeWebView? = null

    /**
     * Set only by the JS-evaluation factory and handed to callHandler in onViewCreated; it is not
     * kept in the arguments Bundle, so it cannot survive recreation.
     */
    private var evalCallback: ((String) -> Unit)? = null

    /**
     * Gets action code 0 when the fragment closes (page close, render-process crash or activity
     * destruction) and code 1 for forwarded game messages.
     */
    private var webActionCallback: WebActionCallback? = null

    /**
     * One flag shared by every lifecycle and close path; once it is true, no view is built, no
     * page is loaded and no second close action is sent.
     */
    private var isCleanedUp = false

    companion object {
        /**
         * Only the URL is required; without it onCreateView returns null and nothing loads.
         */
        private const val ARG_URL = "url"
        private const val ARG_FUNCTION_NAME = "functionName"
        private const val ARG_DATA = "data"

        const val TAG = "XDHeadlessWebBridgeFragment"

        /** 全局自增计数器，用于生成唯一 Fragment Tag */
        private val tagSequence = AtomicLong()

        /**
         * 生成唯一 Fragment Tag。
         */
        fun nextTag(): String {
            // incrementAndGet makes the first tag end in _1, the next in _2, and so on, and
            // concurrent callers still get distinct tags.
            return "${TAG}_${tagSequence.incrementAndGet()}"
        }

        /**
         * 创建普通初始化实例。
         *
         * @param url 要加载的页面 URL
         * @param callback 动作回调
         */
        fun newInstance(url: String, callback: WebActionCallback? = null): XDHeadlessWebBridgeFragment {
            return XDHeadlessWebBridgeFragment().apply {
                arguments = Bundle().apply { putString(ARG_URL, url) }
                // Kept in a plain field rather than the Bundle, which is why a recreated instance
                // has no callback.
                webActionCallback = callback
            }
        }

        /**
         * 创建后台执行 JS 的实例。
         * 视图创建后加载页面并调用指定 JS 方法。
         *
         * @param url 要加载的页面 URL
         * @param functionName JS 方法名
         * @param data 传给 JS 方法的参数
         * @param evalCallback JS 执行结果回调
         */
        fun newInstance(
            url: String,
            functionName: String,
            data: Any?,
            evalCallback: (String) -> Unit
        ): XDHeadlessWebBridgeFragment {
            return XDHeadlessWebBridgeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putString(ARG_FUNCTION_NAME, functionName)
                    // A Bundle cannot hold an arbitrary object, so data is turned into a JSON
                    // string here and passed to callHandler later as that string.
                    putString(ARG_DATA, GsonUtils.obj2Json(data))
                }
                this.evalCallback = evalCallback
            }
        }
    }

    /**
     * 检测从 savedInstanceState 恢复的 Fragment 并主动移除自己。
     * 此时 webActionCallback 和 evalCallback 均为 null，该 Fragment 不应继续存活。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-null state means the system rebuilt this instance, so both callbacks are gone and
        // nobody would get its results.
        if (savedInstanceState != null) {
            XDLogger.w("$TAG onCreate: recreated from savedInstanceState, callback lost, removing self. url=${arguments?.getString(ARG_URL)}")
            // Setting the flag first makes the view callbacks bail out and stops onDestroy from
            // sending a close action.
            isCleanedUp = true
            runCatching {
                // commitAllowingStateLoss is used because this may run after state is saved;
                // runCatching logs a failure instead of crashing during creation.
                activity?.fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            }.onFailure {
                XDLogger.w("$TAG onCreate: failed to remove self: ${it.message}")
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 已清理的 Fragment（isCleanedUp == true）直接返回 null，不创建任何 View
        if (isCleanedUp) return null

        // With no activity or URL, no WebView is created and webView stays null.
        val ctx = activity ?: return null
        val url = arguments?.getString(ARG_URL) ?: return null

        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("$TAG onCreateView: url=$url")
        }

        val web = XDBridgeWebView(ctx).also { wv ->
            wv.setWebViewController(this)
            // The callback is bound once here, so whatever value the field holds now is the one
            // the WebView keeps.
            wv.setWebActionCallback(webActionCallback)
            wv.attachActivity(ctx)
            wv.isFocusable = false
            wv.isFocusableInTouchMode = false
            wv.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            // Only a render-process crash is handled; the delegate reports it as a close with a
            // reason.
            wv.setWebViewClientDelegate(object : XDWebViewClientDelegate() {
                override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                    XDLogger.w("$TAG onRenderProcessGone: callback CLOSE with interrupt reason, url=${arguments?.getString(ARG_URL)}")
                    webActionCallback?.onAction(0, mapOf("reason" to "render_process_gone"))
                    cleanupAndRemove()
                    // Returning true tells the WebView the crash was handled, so Android does not
                    // kill the app process.
                    return true
                }
            })
        }
        webView = web
        return FrameLayout(ctx).apply {
            // A zero-size host keeps the WebView attached to the window but never visible; the
            // WebView fills that zero-size parent.
            layoutParams = ViewGroup.LayoutParams(0, 0)
            isFocusable = false
            isFocusableInTouchMode = false
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            addView(web, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isCleanedUp) return
        val url = arguments?.getString(ARG_URL) ?: return
        if (EnvHelper.isLogDebuggable()) XDLogger.d("$TAG onViewCreated: loading url=$url")
        // The load is issued first; the JS call follows straight away and only for instances built
        // with a function name.
        webView?.loadUrl(url)
        arguments?.getString(ARG_FUNCTION_NAME)?.let {
            webView?.callHandler(it, arguments?.getString(ARG_DATA), evalCallback)
        }
    }

    /**
     * 处理 JS 侧发来的 bridge 消息。
     * 支持 closePageWebFunction 和 gameMessage，其余 UI 指令忽略（后台无 UI）。
     * 关闭页面时回调 CLOSE 并通过 cleanupAndRemove() 清理；
     * gameMessage 只转发给回调，不清理。
     */
    @Suppress("UNCHECKED_CAST")
    override fun providerJsBridgeData(functionName: String, data: JSONObject) {

        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("$TAG providerJsBridgeData: $functionName")
        }

        when (functionName) {
            // ---- 关闭页面：通知回调并清理 ----
            UiWebFunction.ClosePageWebFunction.name -> {
                // Gson turns the JSONObject's text into a Map so the callback gets plain Kotlin
                // values, not org.json types.
                val pageParams: Map<String, Any?> = GsonUtils.getGson().fromJson(
                    data.toString(), object : TypeToken<Map<String, Any>>() {}.getType()
                )
                // The callback is notified before cleanup, because cleanupAndRemove nulls it.
                webActionCallback?.onAction(0, pageParams)
                cleanupAndRemove()
            }

            // ---- 游戏事件转发 ----
            "gameMessage" -> {
                val gameParams: Map<String, Any?> = GsonUtils.getGson().fromJson(
                    data.toString(), object : TypeToken<Map<String, Any>>() {}.getType()
                )
                // Code 1 keeps the fragment alive, so a page may send any number of game messages
                // before closing.
                webActionCallback?.onAction(1, gameParams)
            }

            else -> {
                // 后台 WebView 不处理 UI 相关指令
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("$TAG ignore UI command: $functionName")
                }
            }
        }
    }

    /**
     * 清理所有资源并立即移除 Fragment。
     *
     * 清理顺序：
     * 1. webView.destroy()
     * 2. webActionCallback=null
     * 3. evalCallback=null
     * 4. fragmentManager.remove → 立即从 FragmentManager 移除
     */
    private fun cleanupAndRemove() {
        // A close message and a render crash can both arrive, and onDestroy checks the same flag,
        // so the callback hears of a close only once.
        if (isCleanedUp) return          // 防止多路径重复清理
        isCleanedUp = true

        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("$TAG cleanupAndRemove")
        }

        // Destroy comes before nulling the field, because afterwards there is nothing left to
        // destroy.
        webView?.destroy()
        webView             = null
        // With the callback null, any bridge message that arrives late reaches no caller.
        webActionCallback   = null
        evalCallback        = null

        runCatching {
            activity?.fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }.onFailure {
            XDLogger.w("$TAG cleanupAndRemove failed: ${it.message}")
        }
    }

    /**
     * 兜底清理：Fragment 未被 cleanupAndRemove() 清理时，回调 CLOSE 并释放资源。
     * isCleanedUp 守卫保证只执行一次；此处不调用 fragmentManager.remove()。
     */
    override fun onDestroy() {
        // 如果 cleanupAndRemove 已完成清理，跳过
        if (!isCleanedUp) {
            XDLogger.w("$TAG onDestroy: fallback cleanup on Activity destroy, url=${arguments?.getString(ARG_URL)}")

            // Code 0 again, so the caller sees a close however the fragment ends; this path skips
            // the removal transaction because the fragment is already being destroyed.
            webActionCallback?.onAction(0, mapOf("reason" to "activity_destroyed"))

            webView?.destroy()
            webView           = null
            webActionCallback = null
            evalCallback      = null
            isCleanedUp       = true
        }
        // super.onDestroy runs last, after the WebView has been released.
        super.onDestroy()
    }
}
