/*
 * Implements the bridge contract by turning flat bridge arguments into a platform share request.
 * share maps the type integer to a SharePlatformType, copies every non-null field plus scene into
 * a JSONObject, and hands that to buildShareParam. The resulting param goes to XDGSharing.share
 * together with a callback adapter. Results return to the bridge as JSON strings holding a code
 * and a message: 0 means success, -1 cancel and -4 an unsupported type. isAppInstalled resolves
 * the type through ShareInternalUtility and answers false when it is unknown.
 */
package com.xd.sharing.mix.unitybridge

import android.app.Activity

import com.tds.common.bridge.BridgeCallback
import com.tds.common.bridge.utils.BridgeJsonHelper
import com.xd.sharing.mix.XDGSharing
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.SharePlatformType
import com.xd.sharing.mix.base.buildShareParam
import com.xd.sharing.mix.callback.XDGShareCallback
import com.xd.sharing.mix.util.ShareInternalUtility

import org.json.JSONException
import org.json.JSONObject

class XDGSharingServiceImpl : XDGSharingService {

    @Throws(JSONException::class)
    override fun share(
        activity: Activity,
        type: Int,
        scene: Int,
        contentText: String?,
        videoUrl: String?,
        imageUrl: String?,
        imageData: String?,
        title: String?,
        linkUrl: String?,
        linkTitle: String?,
        linkSummary: String?,
        linkThumbUri: String?,
        linkThumbData: String?,
        superGroupName: String?,
        superGroupSection: String?,
        superGroupExtras: String?,
        tapAppId: String?,
        tapGroupLabelId: String?,
        tapHashtagIds: String?,
        failUrl: String?,
        callback: BridgeCallback?
    ) {
        // A null result sends the unsupported-type answer below instead of starting a share.
        val param = generateShareParamByType(
            type,
            scene,
            contentText,
            videoUrl,
            imageUrl,
            imageData,
            title,
            linkUrl,
            linkTitle,
            linkSummary,
            linkThumbUri,
            linkThumbData,
            superGroupName,
            superGroupSection,
            superGroupExtras,
            tapAppId,
            tapGroupLabelId,
            tapHashtagIds,
            failUrl
        )
        if (param != null) {
            XDGSharing.share(activity, param, generateShareCallback(callback))
        } else {
            // For example, if type is 7 and no platform has type 7, the callback receives code -4
            // with the message "unsupported share type: 7". When callback is null, nothing is
            // reported.
            callback?.onResult(
                convert2BridgeResult(
                    -4,
                    "unsupported share type: $type"
                )
            )
        }
    }

    override fun isAppInstalled(activity: Activity, type: Int): Boolean {
        // Null here means the integer matches no platform, and that case answers false without
        // asking XDGSharing.
        val sharePlatformType = ShareInternalUtility.getSharePlatformByType(type)
        return if (sharePlatformType != null) {
            XDGSharing.isAppInstalled(activity, sharePlatformType)
        } else {
            false
        }
    }

    @Throws(JSONException::class)
    private fun generateShareParamByType(
        type: Int,
        scene: Int,
        contentText: String?,
        videoUrl: String?,
        imageUrl: String?,
        imageData: String?,
        title: String?,
        linkUrl: String?,
        linkTitle: String?,
        linkSummary: String?,
        linkThumbUri: String?,
        linkThumbData: String?,
        superGroupName: String?,
        superGroupSection: String?,
        superGroupExtras: String?,
        tapAppId: String?,
        tapGroupLabelId: String?,
        tapHashtagIds: String?,
        failUrl: String?
    ): ISharePlatformParam? {
        // Takes the first enum entry whose type field equals the integer. When nothing matches, the
        // method returns null before any JSON is built.
        val platformType = SharePlatformType.values().firstOrNull { it.type == type } ?: return null
        val json = JSONObject()
        // Null arguments are skipped entirely, so their keys are absent from the JSON rather than
        // present with a null value.
        contentText?.let { json.put("contentText", it) }
        videoUrl?.let { json.put("videoUrl", it) }
        imageUrl?.let { json.put("imageUrl", it) }
        imageData?.let { json.put("imageData", it) }
        title?.let { json.put("title", it) }
        linkUrl?.let { json.put("linkUrl", it) }
        linkTitle?.let { json.put("linkTitle", it) }
        linkSummary?.let { json.put("linkSummary", it) }
        linkThumbUri?.let { json.put("linkThumbUri", it) }
        linkThumbData?.let { json.put("linkThumbData", it) }
        // scene is a plain Int and is always written, even when it is 0.
        json.put("scene", scene)
        superGroupName?.let { json.put("superGroupName", it) }
        superGroupSection?.let { json.put("superGroupSection", it) }
        superGroupExtras?.let { json.put("superGroupExtras", it) }
        tapAppId?.let { json.put("tapAppId", it) }
        tapGroupLabelId?.let { json.put("tapGroupLabelId", it) }
        tapHashtagIds?.let { json.put("tapHashtagIds", it) }
        failUrl?.let { json.put("failUrl", it) }
        // Building the platform-specific param from the collected JSON is left to buildShareParam.
        return platformType.buildShareParam(json)
    }

    /**
     * With no bridge callback, XDGSharing.share receives a null callback, so no result reaches the
     * bridge.
     */
    private fun generateShareCallback(callback: BridgeCallback?): XDGShareCallback? {
        return if (callback != null) {
            // Forwards share results to the bridge as JSON strings
            object : XDGShareCallback {
                override fun onSuccess() {
                    callback.onResult(convert2BridgeResult(0))
                }

                override fun onCancel() {
                    callback.onResult(convert2BridgeResult(-1))
                }

                /**
                 * Failure codes and messages pass through unchanged; a null message becomes an
                 * empty string in convert2BridgeResult.
                 */
                override fun onFailed(code: Int, message: String?) {
                    callback.onResult(convert2BridgeResult(code, message))
                }
            }
        } else {
            null
        }
    }

    /**
     * Both the default argument and the null check give an empty message, so
     * convert2BridgeResult(-1) serializes an object with code -1 and an empty message through
     * BridgeJsonHelper.
     */
    fun convert2BridgeResult(code: Int, message: String? = ""): String = BridgeJsonHelper.object2JsonString(
        mapOf(
            "code" to code,
            "message" to (message ?: "")
        )
    )
}
