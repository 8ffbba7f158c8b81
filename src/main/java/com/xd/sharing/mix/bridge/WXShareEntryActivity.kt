/*
 * Receives WeChat SDK callbacks, relays share results to the rest of the app through a named local
 * broadcast, and then closes itself. onCreate builds the API from the configured app id and passes
 * it the launching intent, and onNewIntent does the same for intents delivered later. While alive,
 * it also listens for WeChat's refresh action and re-registers the app id, and onDestroy
 * unregisters that receiver.
 */
package com.xd.sharing.mix.bridge

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger

class WXShareEntryActivity: Activity(), IWXAPIEventHandler {

    /**
     * Stays null if creation throws, and then the later handleIntent and registerApp calls do
     * nothing.
     */
    private var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If no WeChat config exists, wxAppId is null and is passed through as is.
        val wxAppId = XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId
        try {
            wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true)
            // handleIntent dispatches back into onReq or onResp on this activity.
            wxApi?.handleIntent(intent, this)
        } catch (e: Exception) {
            XDLogger.e("wxApi handleIntent exception: ${e.message}")
        }

        wxBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                try {
                    wxApi?.registerApp(wxAppId)
                } catch (e: Exception) {
                    XDLogger.e("onReceive WeChat refresh wxapp action and registerApp error: ${e.message}")
                }
            }
        }
        // From API 33 a receiver for broadcasts from other apps must declare an export flag, so
        // the two registration paths differ only by RECEIVER_EXPORTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxBroadcastReceiver, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(wxBroadcastReceiver, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes getIntent return the newest delivery rather than the
        // one from onCreate.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        XDLogger.i("wechat api onResp type: ${resp?.type}, errCode: ${resp?.errCode}")
        resp?.let {
            // Only COMMAND_SENDMESSAGE_TO_WX responses are forwarded. User cancel maps to -1,
            // success to 0, and any other errCode to -2 with the code and message attached.
            if (it.type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                when (it.errCode) {
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        SimpleLocalBroadcastManager.getBroadCastManager("broadcast_wechat_share").sendBroadcast(-1)
                    }
                    BaseResp.ErrCode.ERR_OK -> {
                        SimpleLocalBroadcastManager.getBroadCastManager("broadcast_wechat_share").sendBroadcast(0)
                    }
                    else -> {
                        SimpleLocalBroadcastManager.getBroadCastManager("broadcast_wechat_share").sendBroadcast(-2, mapOf("errorCode" to it.errCode, "errorMsg" to it.errStr))
                    }
                }
            }
        }
        // Runs for every response, including null, so the activity never stays open after a
        // callback.
        finish()
    }

    override fun onDestroy() {
        // The receiver is assigned in onCreate outside the try block, so it is normally set by the
        // time onDestroy runs.
        wxBroadcastReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    private var wxBroadcastReceiver: BroadcastReceiver? = null
}
