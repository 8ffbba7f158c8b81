/*
 * What a share to DouYin takes, built by its builder.
 */
package com.xd.sharing.mix.impl.douyin

import android.os.Bundle
import com.xd.sharing.mix.base.BaseShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * Adds a video URL to the base text and image fields. The private constructor leaves only the
 * builder and the parcel CREATOR to make instances.
 */
class DouYinShareParam private constructor(values: Bundle) : BaseShareParam(SharePlatformType.DouYin, values) {

    class Builder : BaseShareParam.Builder<Builder>(::DouYinShareParam) {
        fun setVideoUrl(videoUrl: String?) = put("videoUrl", videoUrl)
    }

    companion object {
        @JvmField
        val CREATOR = creator(::DouYinShareParam)

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
