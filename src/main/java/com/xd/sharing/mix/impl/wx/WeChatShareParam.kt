/*
 * What a share to WeChat takes, built by its builder.
 */
package com.xd.sharing.mix.impl.wx

import android.os.Bundle
import com.xd.sharing.mix.base.BaseShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * The constructor is private, so only Builder and CREATOR make this param, and its platform is
 * always WeChat.
 */
class WeChatShareParam private constructor(values: Bundle) : BaseShareParam(SharePlatformType.WeChat, values) {

    class Builder : BaseShareParam.Builder<Builder>(::WeChatShareParam) {
        /**
         * WeChatShare reads the scene with getInt, so an unset scene reaches the request as 0.
         */
        fun setSceneType(sceneType: Int) = put("scene", sceneType)
        /**
         * When a link is set, WeChatShare sends a web page and ignores any image or text in the
         * param.
         */
        fun setLinkUrl(linkUrl: String?) = put("linkUrl", linkUrl)
        fun setLinkTitle(linkTitle: String?) = put("linkTitle", linkTitle)
        fun setLinkSummary(linkSummary: String?) = put("linkSummary", linkSummary)
        fun setLinkThumbUri(linkThumbUri: String?) = put("linkThumbUri", linkThumbUri)
        /**
         * WeChatShare uses these bytes as the web page's thumbnail.
         */
        fun setLinkThumbData(linkThumbData: ByteArray?) = put("linkThumbData", linkThumbData)
    }

    companion object {
        @JvmField
        val CREATOR = creator(::WeChatShareParam)

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
