/*
 * Provides a WebView with the bridge's settings, clients and controller, used both by fragments
 * and for preloading. Every constructor runs init, which applies settings, builds the user agent,
 * creates WebBridgeController and routes five WebViewClient callbacks to BridgeWebViewClient. It
 * also records when the render process dies. Bridge calls such as callHandler and registerHandler
 * go to the controller. Activity lookup prefers the view's own context and falls back to a soft
 * reference. destroy tears everything down in a fixed order, releasing the controller before
 * calling super.destroy.
 */
package com.xd.intl.web

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import com.xd.intl.web.bridge.IWebViewController
import com.xd.intl.web.bridge.WebBridgeController
import com.xd.intl.web.kit.BridgeWebChromeClient
import com.xd.intl.web.kit.BridgeWebViewClient
import java.lang.ref.SoftReference
import java.util.Locale

/**
 * 核心WebView组件
 * 作为所有Web桥接功能的基础，管理WebView的生命周期和设置
 *
 * @property controller Web桥接控制器
 */
class XDBridgeWebView : WebView, IBridgeWebView {
    /**
     * These lateinit fields are assigned in init, which every constructor calls, so they are set
     * before any other member can use them.
     */
    private lateinit var controller: WebBridgeController
    private lateinit var bridgeViewClient: BridgeWebViewClient
    private lateinit var bridgeChromeClient: BridgeWebChromeClient
    /**
     * A SoftReference lets the collector reclaim the activity under memory pressure, so
     * providerActivity can return null later.
     */
    private var activityReference: SoftReference<Activity>? = null

    private var webActionCallback: WebActionCallback? = null

    /**
     * Set when the renderer dies; while it is true, destroy skips the page-level cleanup calls and
     * only detaches and releases.
     */
    private var isRenderProcessGone = false

    companion object {
        /**
         * 返回用于创建WebView的上下文
         */
        private fun getFixedContextBelowAndroidN(context: Context): Context {
            // Returns the given context unchanged on every API level; all three constructors pass
            // their context through it.
            return context
        }
    }


    /**
     * init runs after super, so settings and clients are applied once the underlying WebView
     * exists.
     */
    constructor(context: Context) : super(getFixedContextBelowAndroidN(context)) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(getFixedContextBelowAndroidN(context), attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(getFixedContextBelowAndroidN(context), attrs, defStyleAttr) {
        init()
    }

    /**
     * 初始化WebView设置和客户端
     */
    private fun init() {
        // WebView设置
        settings.apply {
            javaScriptEnabled = true  // 启用JavaScript
            javaScriptCanOpenWindowsAutomatically = true  // 允许JavaScript打开新窗口
            useWideViewPort = true  // 使用宽视图端口
            domStorageEnabled = true  // 启用DOM存储
            // Allow third-party cookies.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this@XDBridgeWebView, true)
            // Compatibility mode lets some insecure subresources, such as images, load on an HTTPS
            // page while blocking others.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE  // 混合内容使用兼容模式
            allowFileAccess = true  // 允许文件访问
            allowUniversalAccessFromFileURLs = false  // 禁止从文件URL访问通用资源
            allowFileAccessFromFileURLs = false  // 禁止从文件URL访问文件
            cacheMode = WebSettings.LOAD_DEFAULT  // 使用默认缓存模式
            loadWithOverviewMode = true  // 加载时显示概览
            textZoom = 100  // 文本缩放100%
            mediaPlaybackRequiresUserGesture = false  // 媒体播放不需要用户手势
            // generateUserAgent reads settings.userAgentString, which here is still the platform
            // default, so the custom suffix is appended only once.
            userAgentString = generateUserAgent()
        }

        // 创建桥接控制器
        controller = WebBridgeController(this)
        
        // 创建WebView客户端
        bridgeViewClient = BridgeWebViewClient(controller)
        bridgeChromeClient = BridgeWebChromeClient()
        
        // 设置WebView客户端
        webViewClient = object : WebViewClient() {
            // Only these five callbacks are forwarded; every other WebViewClient callback keeps
            // the platform default behaviour.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return bridgeViewClient.shouldOverrideUrlLoading(view, url)
            }
            
            override fun onPageStarted(view: WebView, url: String, favicon: android.graphics.Bitmap?) {
                bridgeViewClient.onPageStarted(view, url, favicon)
            }
            
            override fun onPageFinished(view: WebView, url: String) {
                bridgeViewClient.onPageFinished(view, url)
            }
            
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                bridgeViewClient.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onRenderProcessGone(view: WebView, detail: android.webkit.RenderProcessGoneDetail): Boolean {
                // The flag is set before delegating, so destroy sees it whatever the delegate
                // returns.
                isRenderProcessGone = true
                return bridgeViewClient.onRenderProcessGone(view, detail)
            }
        }
        
        webChromeClient = bridgeChromeClient

        /**
         * 存储Activity引用
         */
        if (context is Activity) {
            // Only an Activity context is captured here; attachActivity can replace the reference
            // later.
            activityReference = SoftReference(context as Activity)
        }
    }

    private fun generateUserAgent(): String {
        // The result has the form "<default UA> Android/<os version> XDSDK/… (<code>; <region>)",
        // where the region is the config's typeName lowercased with Locale.US, or "cn" when the
        // config, region or name is null.
        val builder = StringBuilder()

        // Android 系统版本信息
        builder.append(settings.userAgentString).append(" Android/").append(DeviceUtils.getOSVersion())

        // XDSDK版本信息: XDSDK/6.34.0 (6034000; region)
        builder.append(" XDSDK/6.34.0 (6034000")

        // 地区信息
        val regionStr = XDConfigManager.getInstance().getXdConfig()?.regionType?.typeName?.lowercase(Locale.US) ?: "cn"
        // The closing parenthesis must stay last, because setPreloadTag rewrites the final
        // character of this string.
        builder.append("; ").append(regionStr).append(")")

        return builder.toString()
    }

    override fun addJavascript(obj: Any, interfaceName: String) {
        this.addJavascriptInterface(obj, interfaceName)
    }

    override fun evaluate(script: String, obj: Any?) {
        // The script runs fire-and-forget: obj is not used and no result callback is passed.
        evaluateJavascript(script, null)
    }

    override fun callHandler(
        handler: String,
        data: Any?,
        callback: ((String) -> Unit)?
    ) {
        // Handler calls and registrations are handled entirely by the controller created in init.
        controller.callHandler(handler, data, callback)
    }

    override fun registerHandler(handler: IWebFunction) {
        controller.registerHandler(handler)
    }

    override fun attachActivity(activity: Activity) {
        activityReference = SoftReference(activity)
    }

    override fun providerActivity(): Activity? {
        val act = context
        // The view's own context takes priority; the soft reference is consulted only when that
        // context is not an Activity, and it yields null after destroy or collection.
        if (act is Activity) {
            return act
        }
        return activityReference?.get()
    }

    private var webViewController: IWebViewController? = null

    override fun providerWebViewController(): IWebViewController? {
        // Null until setWebViewController is called, and reset to null by destroy.
        return webViewController
    }

    override fun setWebViewController(webViewController: IWebViewController?) {
        this.webViewController = webViewController
    }


    override fun setWebActionCallback(callback: WebActionCallback?) {
        this.webActionCallback = callback
    }


    override fun getWebActionCallback(): WebActionCallback? {
        return webActionCallback
    }

    /**
     * 设置Web Chrome客户端委托
     */
    fun setWebChromeClientDelegate(webChromeClientDelegate: com.xd.intl.web.kit.XDWebChromeClientDelegate) {
        bridgeChromeClient.setDelegate(webChromeClientDelegate)
    }

    /**
     * 设置Web View客户端委托
     */
    fun setWebViewClientDelegate(webViewClientDelegate: com.xd.intl.web.kit.XDWebViewClientDelegate) {
        bridgeViewClient.setDelegate(webViewClientDelegate)
    }

    /**
     * Set preload tag
     *
     * 在User Agent末尾添加"preload"标签，用于区分预加载的WebView
     */
    fun setPreloadTag() {
        val userAgent = settings.userAgentString
        // Drops the final character and appends "; preload)"; for example "(<code>; cn)" becomes
        // "(<code>; cn; preload)". A second call appends the tag again.
        settings.userAgentString = userAgent.substring(0, settings.userAgentString.length - 1) + "; preload)"
    }

    /**
     * 销毁WebView并释放资源
     *
     * 完整销毁流程（防泄漏）：
     * 1. 清空WebView内容
     * 2. 停止加载
     * 3. 清理历史记录
     * 4. 从父View移除
     * 5. 移除所有子View
     * 6. 清理WebChromeClient
     * 7. 释放Controller资源
     * 8. 调用父类destroy()
     */
    override fun destroy() {
        // With a dead renderer, loading about:blank and clearing the page are skipped, but the
        // view is still detached and released below.
        if (!isRenderProcessGone) {
            loadUrl("about:blank")
            settings.javaScriptEnabled = false
            stopLoading()
            clearMatches()
            clearHistory()
            clearDisappearingChildren()
            clearAnimation()
        }

        // 从父视图中移除
        val parent = parent
        if (parent is android.view.ViewGroup) {
            // The view is detached from its parent before super.destroy, so no layout keeps a
            // reference to the destroyed WebView.
            parent.removeView(this)
        }

        // 移除所有视图
        removeAllViewsInLayout()
        removeAllViews()

        // 清理WebChromeClient引用
        webChromeClient = null

        // 清理webViewController引用
        webViewController = null

        // 清理activityReference
        activityReference?.clear()
        activityReference = null

        // 释放控制器
        controller.release()

        // The controller is released first; the action callback is cleared only after
        // super.destroy.
        super.destroy()

        // 释放回调
        webActionCallback = null
        // Resetting the flag returns the object to its initial state after teardown.
        isRenderProcessGone = false
    }
}
