/*
 * What a share to TikTok takes, built by its builder.
 */
package com.xd.sharing.mix.impl.tiktok

import android.os.Bundle
import com.xd.sharing.mix.base.BaseShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * Adds a video URL to the base text and image fields. The private constructor leaves only the
 * builder and the parcel CREATOR to make instances.
 */
class TikTokShareParam private constructor(values: Bundle) : BaseShareParam(SharePlatformType.TikTok, values) {

    class Builder : BaseShareParam.Builder<Builder>(::TikTokShareParam) {
        fun setVideoUrl(videoUrl: String?) = put("videoUrl", videoUrl)
    }

    companion object {
        @JvmField
        val CREATOR = creator(::TikTokShareParam)

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
