/*
 * Connects a bridge web view to named native handlers and sends native messages to the page's
 * WebViewJavascriptBridge. Construction first exposes the JavaScript interface, then registers the
 * built-in handlers, and then registers handlers gathered from optional modules, so a module
 * handler with an existing name replaces the built-in one. Requests from callHandler are held in
 * messageQueue until stickyWebEventHandler runs with an Activity attached, and after that they are
 * dispatched at once. Responses from sendResponse skip the queue. Dispatch evaluates on the main
 * thread, posting there from other threads.
 */
package com.xd.intl.web.bridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.JSRequest
import com.xd.intl.web.bean.JSResponse
import com.xd.intl.web.function.WebFunctionHolder
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

class WebBridgeController(private val webView: IBridgeWebView) {
    companion object {
        const val TAG = "WebBridgeController"
    }

    /**
     * Counter for callback ids; it is incremented before use, so the first id uses 1.
     */
    private var mUniqueId = 0
    private val bridgeCallbackMap = mutableMapOf<String, WebBridgeCallback>()
    private val handlerCallbackMap = mutableMapOf<String, IWebFunction>()
    /**
     * Non-null while buffering; it is set to null once flushed, which switches queueMessage to
     * immediate dispatch.
     */
    private var messageQueue: MutableList<Any>? = arrayListOf()

    init {
        addJavascriptInterface()
        registerDefaultHandler()
        registerModuleHandler()
    }

    private fun addJavascriptInterface() {
        val bridgeJavascriptImpl = WebBridgeJavascriptImpl(webView, this, bridgeCallbackMap)
        // Passes the same bridgeCallbackMap instance that callHandler fills, so entries added
        // later are visible through it.
        webView.addJavascript(bridgeJavascriptImpl, "xd_jsbridge")
    }

    private fun registerDefaultHandler() {
        for (function in WebFunctionHolder.defaultHandler) {
            registerHandler(function)
        }
    }

    fun registerHandler(handler: IWebFunction) {
        // Keyed by name: registering a second handler with the same name overwrites the first.
        handlerCallbackMap[handler.getName()] = handler
    }

    fun getHandlerCallbackMap(): MutableMap<String, IWebFunction> {
        return handlerCallbackMap
    }

    private fun dispatchMessage(message: Any) {
        val messageJson: String = GsonUtils.obj2Json(message)
        XDLogger.i("WebBridge dispatch message: \n$messageJson")
        kotlin.runCatching {
            // NO_WRAP keeps the Base64 text on one line, and the Base64 alphabet has no quote
            // characters, so it can sit inside the single-quoted JS string below.
            Base64.encodeToString(messageJson.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        }.onFailure {
            XDLogger.e("WebBridge dispatch message error: ${it.message}")
        }.onSuccess { messageBase64 ->
            val javascriptCommand = String.format("javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');", messageBase64)
            val isMainThread = Thread.currentThread() == Looper.getMainLooper().thread
            // The command is evaluated only on the main thread; from other threads it is posted to
            // the main looper.
            if (isMainThread){
                webView.evaluate(javascriptCommand, null)
            } else {
                Handler(Looper.getMainLooper()).post { webView.evaluate(javascriptCommand, null) }
            }
        }
    }

    private fun assetFile2Str(context: Context?, fileName: String): String? {
        var inputStream: InputStream ? = null
        try {
            inputStream = context?.assets?.open(fileName)
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            var line : String? = null
            val sb = StringBuilder()
            do {
                line = bufferedReader.readLine()
                // skip lines that are only "//" comments
                if (line != null && !line.matches("^\\s*\\/\\/.*".toRegex())) {
                    sb.append(line)
                }
            } while (line != null)
            bufferedReader.close()
            return sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream?.close()
        }
        return null
    }

    fun stickyWebEventHandler() {
        // Does nothing until an Activity is attached; the first call that finds one flushes the
        // buffered messages in their original order, and later calls find messageQueue null.
        webView.providerActivity()?.let {
            messageQueue?.let { list ->
                for (message in list) {
                    dispatchMessage(message)
                }
                messageQueue = null
            }
        }
    }

    fun sendResponse(data: Any?, callbackId: String) {
        // An empty id has no reply target, so nothing is sent.
        if (TextUtils.isEmpty(callbackId)) return
        dispatchMessage(JSResponse(callbackId, data))
    }

    fun callHandler(handlerName: String, data: Any?, callback: ((data: String) -> Unit)?) {
        var bridgeCallbackId = ""
        if (callback != null) {
            // Example id: JAVA_CB_3_1520, which joins the counter with the current thread's CPU
            // time in ms; the callback is stored under this id before the request is queued.
            bridgeCallbackId = String.format("JAVA_CB_%s", (++mUniqueId).toString() + "_" + SystemClock.currentThreadTimeMillis())
            bridgeCallbackMap[bridgeCallbackId] = CallHandlerCallback(callback)
        }
        if (!TextUtils.isEmpty(handlerName)) {
            queueMessage(JSRequest(bridgeCallbackId, data, handlerName))
        }
    }

    private fun queueMessage(message: Any) {
        messageQueue?.let {
            it.add(message)
        } ?: kotlin.run {
            dispatchMessage(message)
        }
    }

    fun release() {
        // Clears handlers and pending callbacks only; messageQueue is left as it is.
        bridgeCallbackMap.clear()
        handlerCallbackMap.clear()
    }

    private fun registerModuleHandler() {
        val hostServiceMethods = listOf(
            Triple("com.xd.intl.account.IscXDAccountService", "XDAccount", "getAccountWebFunctions"),
            Triple("com.xd.sharing.mix.isc.IscSharingService", "XDSharing", "providerWebFunctions")
        )
        val handlerFunctions = mutableListOf<IWebFunction>()

        for (entry in hostServiceMethods) {
            val host = entry.first
            val service = entry.second
            val method = entry.third
            kotlin.runCatching {
                // Registers the host class by name only when the service is absent; a missing
                // class throws, and the error lands in onFailure.
                if (!IscServiceManager.hasService(service)) {
                    IscServiceManager.register(Class.forName(host))
                }
                @Suppress("UNCHECKED_CAST")
                val functions = IscServiceManager
                    .service(service)
                    .method(method)
                    .call()
                        as List<IWebFunction>
                return@runCatching functions
            }.onSuccess {
                handlerFunctions.addAll(it)
            }.onFailure {
                // Failures such as an absent module are only logged, and only in debuggable
                // builds; that module then adds no handlers.
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("registerModuleHandler error: [service:$service, method:$method], reason: ${it.message}")
                }
            }
        }
        for (function in handlerFunctions) {
            registerHandler(function)
        }
    }
}
