/*
 * What a share to Instagram takes, built by its builder.
 */
package com.xd.sharing.mix.impl.ins

import android.os.Bundle
import com.xd.sharing.mix.base.BaseShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * Adds a video URL to the base text and image fields. The private constructor leaves only the
 * builder and the parcel CREATOR to make instances.
 */
class InstagramShareParam private constructor(values: Bundle) : BaseShareParam(SharePlatformType.Instagram, values) {

    class Builder : BaseShareParam.Builder<Builder>(::InstagramShareParam) {
        fun setVideoUrl(videoUrl: String?) = put("videoUrl", videoUrl)
    }

    companion object {
        @JvmField
        val CREATOR = creator(::InstagramShareParam)

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
