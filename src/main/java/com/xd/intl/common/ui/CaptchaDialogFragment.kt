/*
 * Shows a captcha web page in a dialog and reports its outcome to a listener. The page URL is
 * built from the scene argument and session data, loaded into a web view whose JS bridge
 * (webViewConfig) pushes JSON messages onto a subject; addObserver routes each message on the main
 * thread to handleJSCallbackData, which dispatches by its "name". The close icon starts hidden and
 * a timer, reset by each close-button message, reveals it through a locally built fallback message
 * if the page stays silent. Load errors swap in a tap-to-retry view that reloads the same URL.
 */
package com.xd.intl.common.ui

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.visible
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.JsWebViewClientDelegate
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.WebViewConfigImpl
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.TDSWebView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class CaptchaDialogFragment: BaseDialogFragment() {

    companion object {

        const val TAG = "CaptchaDialogFragment"

        private const val URL_PATH = "captcha"

        // 过验证
        private const val ACTION_CAPTCHA_SUCCESS = "action_captchaSuccess"

        // 关闭验证码
        private const val ACTION_HANDLE_CLOSE_BTN = "action_handleCloseButton"

        // 在关闭按钮回调时间超时未回调， 则由本地控制展示
        private const val LOCAL_ACTION_HANDLE_CLOSE_BTN_FALLBACK = "action_handleCloseButtonFallback"

        // H5 页面加载完成
        private const val ACTION_LOADED = "action_loaded"

        fun newInstance(captchaScene: String, onCaptchaResultListener: ICaptchaResultListener): CaptchaDialogFragment {
            val dialogFragment = CaptchaDialogFragment()
            val bundle = Bundle()
            bundle.putString("captchaScene", captchaScene)
            dialogFragment.arguments = bundle
            dialogFragment.onCaptchaResultListener = onCaptchaResultListener
            return dialogFragment
        }
    }

    interface ICaptchaResultListener {
        /**
         * Receives a kotlin Result boxed as Any: success carries the captcha string, while a back
         * press or the close icon sends a failure holding a CancellationException.
         */
        fun onCaptchaResult(captcha: Any)
    }

    private var captchaScene: String? = null
    private var webView: TDSWebView? = null
    private var ivClose: ImageView? = null
    private var llErrorView: LinearLayout? = null
    private var tvErrorTips: TextView? = null
    private var handleCloseBtnDisposable: Disposable? = null
    private var onCaptchaResultListener: ICaptchaResultListener? = null
    private val disposable = CompositeDisposable()

    override fun getLayoutResId(): Int {
        return R.layout.dialog_captcha
    }

    override fun onDialogBackPressed() {
        // Cancellation is reported before the dialog closes.
        onCaptchaResultListener?.onCaptchaResult(Result.failure<Any>(CancellationException("User cancel the captcha dialog.")))
        super.onDialogBackPressed()
    }

    override fun initView(view: View) {
        webView = view.findViewById(R.id.web_container)
        ivClose = view.findViewById<ImageView?>(R.id.iv_close)?.apply {
            setOnClickListener {
                onDialogBackPressed()
            }
        }
        llErrorView = view.findViewById<LinearLayout?>(R.id.ll_error_view)?.apply {
            // Retrying shows the loading toast again and reloads; the error view stays up until
            // the page sends its loaded message.
            setOnClickListener {
                TDSToastManager.instance().showLoading(activity)
                loadCaptcha()
            }
        }
        tvErrorTips = view.findViewById<TextView?>(R.id.tv_error_tips)?.apply {
            text = Res.getStringValue(activity, "tds_network_error_retry")
        }

        webView?.setBackgroundColor(Color.TRANSPARENT)
        webView?.let {
            webViewConfig.configure(it, object : JsWebViewClientDelegate() {

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    // Loading a blank page replaces the web view's own error page, leaving the
                    // retry view over an empty background.
                    view?.loadUrl("about:blank")
                    llErrorView?.visible()
                    TDSToastManager.instance().dismiss()
                }
            })
        }
        // The subscription is set up before the page loads; the close icon then starts hidden and,
        // with no close-button message, appears after 3 s.
        addObserver()
        loadCaptcha()
        handleCloseButton(false, 3000L)
    }

    private fun addObserver() {
        disposable.add(
            webViewConfig.jsDataSubject.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                handleJSCallbackData(it)
            }
        )
    }

    private fun handleJSCallbackData(jsonObj: JSONObject?) {
        // A null object or an unknown name does nothing.
        when (jsonObj?.optString("name")) {
            LOCAL_ACTION_HANDLE_CLOSE_BTN_FALLBACK, ACTION_HANDLE_CLOSE_BTN -> {
                val dataObj = jsonObj.optJSONObject("data")
                if (dataObj != null) {
                    // Missing fields default to showing the button with a 3000 ms duration; e.g.
                    // {"isShow":false,"duration":5000} hides it and restarts the timer for 5 s.
                    handleCloseButton(dataObj.optBoolean("isShow", true), dataObj.optLong("duration", 3000L))
                } else {
                    XDLogger.e("handle close button parse jsonStr error: data is null.")
                }
            }
            ACTION_CAPTCHA_SUCCESS -> {
                // The "data" field is forwarded as the captcha token, empty when absent, then the
                // dialog closes.
                val captcha = jsonObj.optString("data") ?: ""
                onCaptchaResultListener?.onCaptchaResult(Result.success(captcha))
                dismissAllowingStateLoss()
            }
            ACTION_LOADED -> {
                // The page has finished loading, so the loading toast ends and any retry view left
                // from an earlier failure is hidden.
                TDSToastManager.instance().dismiss()
                llErrorView?.gone()
            }
        }
    }

    private fun loadCaptcha() {
        // The scene is read from arguments on the first load and cached for retries; a missing
        // scene is sent as an empty query value.
        if (captchaScene == null) {
            captchaScene = arguments?.getString("captchaScene")
        }
        // path() replaces any path on the host with "captcha"; the query carries scene, client,
        // session, device, app version, language and SDK identifiers for the page.
        val uri = Uri.parse(getCaptchaHost()).buildUpon().path(URL_PATH)
            .appendQueryParameter("scene", captchaScene ?: "")
            .appendQueryParameter("clientId", XDConfigManager.getInstance().xdClientId)
            .appendQueryParameter("platform", "Android")
            .appendQueryParameter("eventSessionId", LoginLogger.getInstance().eventSessionId)
            .appendQueryParameter("deviceId", CurrentSessionDataManager.getInstance().guestUniqueID)
            .appendQueryParameter("os", "Android")
            .appendQueryParameter("appVersion", DeviceUtils.getPackageVersion(activity))
            .appendQueryParameter("language", Locale.getDefault().language)
            .appendQueryParameter("sdkLang", Res.getLang())
            .appendQueryParameter("sdkVer", "6.34.0")
            .build()

        TDSToastManager.instance().showLoading(activity)
        val targetUrl = uri.toString()
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("loadCaptchaView: targetUrl: $targetUrl")
        }
        webView?.loadUrl(targetUrl)
    }

    private fun handleCloseButton(isShow: Boolean, duration: Long) {
        handleCloseBtnDisposable?.dispose()
        // Showing cancels the pending timer; hiding schedules the fallback after duration ms,
        // which returns here as isShow=true, duration=0 and reveals the icon.
        if (isShow) {
            ivClose?.visible()
        } else {
            ivClose?.gone()
            handleCloseBtnDisposable = handleCloseBtnFallbackObservable
                .delay(duration, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    handleJSCallbackData(it)
                }
        }
    }

    private fun getCaptchaHost(): String {
        val host = if (XDConfigManager.getInstance().isRegionTypeCN) {
            "https://login.region-cn.example"
        } else {
            "https://login.region-global.example"
        }
        return HostManager.getReplacedHost(host)
    }

    private val handleCloseBtnFallbackObservable by lazy {
        // Each subscription emits one fallback message with isShow true and duration 0, and never
        // completes.
        Observable.create<JSONObject> { emitter ->
            val callbackData = JSONObject()
            callbackData.put("name", LOCAL_ACTION_HANDLE_CLOSE_BTN_FALLBACK)
            val dataObj = JSONObject()
            dataObj.put("isShow", true)
            dataObj.put("duration", 0)
            callbackData.put("data", dataObj)
            emitter.onNext(callbackData)
        }
    }

    private val webViewConfig by lazy {
        // Created on first use and bound to this fragment; it configures the web view and supplies
        // the page's message subject.
        WebViewConfigImpl(this)
    }

    override fun onDestroy() {
        // The timer and subscriptions are cut as well, so no message touches views after
        // destruction.
        webView?.destroy()
        webView = null
        super.onDestroy()
        handleCloseBtnDisposable?.dispose()
        disposable.clear()
    }

}
