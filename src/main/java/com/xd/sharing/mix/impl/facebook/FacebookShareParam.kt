/*
 * What a share to Facebook takes, built by its builder.
 */
package com.xd.sharing.mix.impl.facebook

import android.os.Bundle
import com.xd.sharing.mix.base.BaseShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * Adds video, link and link summary to the base fields. Instances come only from the builder or
 * from a parcel.
 */
class FacebookShareParam private constructor(values: Bundle) : BaseShareParam(SharePlatformType.Facebook, values) {

    class Builder : BaseShareParam.Builder<Builder>(::FacebookShareParam) {
        fun setVideoUrl(videoUrl: String?) = put("videoUrl", videoUrl)
        /**
         * AppShare reads "linkUrl" and adds it to the shared text on its own line, after
         * contentText.
         */
        fun setLinkUrl(linkUrl: String?) = put("linkUrl", linkUrl)
        fun setLinkSummary(linkSummary: String?) = put("linkSummary", linkSummary)
    }

    companion object {
        @JvmField
        val CREATOR = creator(::FacebookShareParam)

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
