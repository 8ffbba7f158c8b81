/*
 * Shares to WeChat through its open SDK: a web page when a link is given, else an image, else the
 * text, to the scene the param names. WeChat answers through WXShareEntryActivity, which
 * broadcasts 0 for success, -1 for a cancel and -2 with WeChat's error code and message; a
 * missing message is handed on as empty text.
 */
package com.xd.sharing.mix.impl.wx

import android.app.Activity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.BaseShareParam
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.impl.ShareManager

/**
 * Each share call builds its own API object and broadcast receiver. After WeChat accepts a
 * request, the call also leaves a flag set on ShareManager's shared instance.
 */
internal class WeChatShare : AbsShare() {

    override fun share(activity: Activity, param: ISharePlatformParam, onResult: (ShareResult) -> Unit) {
        // Each ?. step turns a missing config into a null appId, which is handed to the SDK as it
        // is.
        val appId = XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId
        val api = WXAPIFactory.createWXAPI(activity, appId, true)
        // The install check comes before registerApp, so a device without WeChat gets Failed(-2)
        // at once and no receiver is registered.
        if (!api.isWXAppInstalled) {
            onResult(ShareResult.Failed(-2, "WeChat app not installed"))
            return
        }
        api.registerApp(appId)
        // The cast assumes a BaseShareParam. The link and scene keys read here are the ones that
        // WeChatShareParam.Builder sets.
        val values = (param as BaseShareParam).values
        val linkUrl = values.getString("linkUrl")
        val imageData = values.getByteArray("imageData")
        val imageUrl = values.getString("imageUrl")
        val text = values.getString("contentText")
        // The order picks one kind of message: a link beats image bytes, bytes beat an image path,
        // and text is the fallback. A param with both linkUrl and imageData is therefore sent as a
        // web page, and its image bytes are not sent.
        val message = when {
            linkUrl != null -> WXMediaMessage(WXWebpageObject(linkUrl)).apply {
                title = values.getString("linkTitle")
                description = values.getString("linkSummary")
                // The thumbnail is taken from the byte array stored under linkThumbData.
                thumbData = values.getByteArray("linkThumbData")
            }
            imageData != null -> WXMediaMessage(WXImageObject(imageData))
            imageUrl != null -> WXMediaMessage(WXImageObject().apply { imagePath = imageUrl })
            else -> WXMediaMessage(WXTextObject(text)).apply { description = text }
        }
        val req = SendMessageToWX.Req().apply {
            // The current millisecond count gives each request its own transaction id, "share"
            // followed by that number.
            transaction = "share${System.currentTimeMillis()}"
            this.message = message
            // Bundle.getInt gives 0 when no scene was put.
            scene = values.getInt("scene")
        }
        val broadcast = SimpleLocalBroadcastManager.getBroadCastManager("broadcast_wechat_share")
        // The receiver is registered before sendReq so that it is in place when WeChat answers. It
        // unregisters itself on the first answer, so one share gets one result.
        broadcast.registerReceiver { code, data ->
            broadcast.unRegisterReceiver()
            onResult(
                when (code) {
                    0 -> ShareResult.Success
                    -1 -> ShareResult.Cancel
                    else -> ShareResult.Failed(data["errorCode"] as? Int ?: code, data["errorMsg"] as? String ?: "")
                }
            )
        }
        if (api.sendReq(req)) {
            // The flag goes on ShareManager only after WeChat has taken the request.
            ShareManager.instance.shouldCancelShareOnResume = true
        } else {
            // When sendReq returns false no answer is expected, so the receiver is removed here
            // and the caller gets Failed(-2) instead.
            broadcast.unRegisterReceiver()
            onResult(ShareResult.Failed(-2, "WeChat share request failed"))
        }
    }
}
