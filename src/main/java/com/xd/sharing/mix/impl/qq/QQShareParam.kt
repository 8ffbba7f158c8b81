/*
 * What a share to QQ takes, built by its builder.
 */
package com.xd.sharing.mix.impl.qq

import android.os.Bundle
import com.xd.sharing.mix.base.BaseShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * Adds a scene, a video and link fields, with a link thumbnail given either as a URI or as bytes.
 * Instances come only from the builder or from a parcel.
 */
class QQShareParam private constructor(values: Bundle) : BaseShareParam(SharePlatformType.QQ, values) {

    class Builder : BaseShareParam.Builder<Builder>(::QQShareParam) {
        /**
         * This is the only setter here that stores an Int; it goes under "scene" through put's Int
         * branch.
         */
        fun setSceneType(sceneType: Int) = put("scene", sceneType)
        fun setVideoUrl(videoUrl: String?) = put("videoUrl", videoUrl)
        fun setLinkUrl(linkUrl: String?) = put("linkUrl", linkUrl)
        fun setLinkTitle(linkTitle: String?) = put("linkTitle", linkTitle)
        fun setLinkSummary(linkSummary: String?) = put("linkSummary", linkSummary)
        fun setLinkThumbUri(linkThumbUri: String?) = put("linkThumbUri", linkThumbUri)
        /**
         * The thumbnail bytes are stored as a byte array, unlike linkThumbUri, which is a String
         * key of its own.
         */
        fun setLinkThumbData(linkThumbData: ByteArray?) = put("linkThumbData", linkThumbData)
    }

    companion object {
        @JvmField
        val CREATOR = creator(::QQShareParam)

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
