/*
 * What a share to KuaiShou takes, built by its builder.
 */
package com.xd.sharing.mix.impl.kwai

import android.os.Bundle
import com.xd.sharing.mix.base.BaseShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * Adds a video URL and tags to the base fields. Instances come only from the builder or from a
 * parcel.
 */
class KuaiShouShareParam private constructor(values: Bundle) : BaseShareParam(SharePlatformType.KuaiShou, values) {

    class Builder : BaseShareParam.Builder<Builder>(::KuaiShouShareParam) {
        fun setVideoUrl(videoUrl: String?) = put("videoUrl", videoUrl)
        /**
         * The tags go through put's List branch and are stored as a string array list under
         * "tags".
         */
        fun setTags(tags: List<String>) = put("tags", tags)
    }

    companion object {
        @JvmField
        val CREATOR = creator(::KuaiShouShareParam)

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
