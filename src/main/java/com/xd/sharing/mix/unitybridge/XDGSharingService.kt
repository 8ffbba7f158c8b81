/*
 * Declares the bridge contract exposed under the name XDGSharingService. Annotations bind each
 * method and argument to a string name, and every call also receives the calling activity.
 */
package com.xd.sharing.mix.unitybridge

import android.app.Activity

import com.tds.common.bridge.BridgeCallback
import com.tds.common.bridge.IBridgeService
import com.tds.common.bridge.annotation.BridgeMethod
import com.tds.common.bridge.annotation.BridgeParam
import com.tds.common.bridge.annotation.BridgeService

import org.json.JSONException

/**
 * Callers on the bridge side address this service by the name given in this annotation.
 */
@BridgeService("XDGSharingService")
interface XDGSharingService : IBridgeService {

    /**
     * 检查分享平台相关 App 是否安装
     * @param type 分享平台，参见：[com.xd.sharing.mix.base.SharePlatformType.type]
     */
    @BridgeMethod("isAppInstalled")
    fun isAppInstalled(activity: Activity, @BridgeParam("isAppInstalled") type: Int): Boolean

    /**
     * The platform integer is bound under the name shareWithType, the same as the method name. All
     * content fields are nullable strings, and the outcome arrives later through callback rather
     * than as a return value.
     */
    @BridgeMethod("shareWithType")
    @Throws(JSONException::class)
    fun share(
        activity: Activity,
        @BridgeParam("shareWithType") type: Int,
        @BridgeParam("scene") scene: Int,
        @BridgeParam("contentText") contentText: String?,
        @BridgeParam("videoUrl") videoUrl: String?,
        @BridgeParam("imageUrl") imageUrl: String?,
        @BridgeParam("imageData") imageData: String?,
        @BridgeParam("title") title: String?,
        @BridgeParam("linkUrl") linkUrl: String?,
        @BridgeParam("linkTitle") linkTitle: String?,
        @BridgeParam("linkSummary") linkSummary: String?,
        @BridgeParam("linkThumbUri") linkThumbUri: String?,
        @BridgeParam("linkThumbData") linkThumbData: String?,
        @BridgeParam("superGroupName") superGroupName: String?,
        @BridgeParam("superGroupSection") superGroupSection: String?,
        @BridgeParam("superGroupExtras") superGroupExtras: String?,
        @BridgeParam("tapAppId") tapAppId: String?,
        @BridgeParam("tapGroupLabelId") tapGroupLabelId: String?,
        @BridgeParam("tapHashtagIds") tapHashtagIds: String?,
        @BridgeParam("failUrl") failUrl: String?,
        callback: BridgeCallback?
    )

}
