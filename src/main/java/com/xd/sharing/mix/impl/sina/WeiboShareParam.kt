/*
 * What a share to Weibo takes, built by its builder.
 */
package com.xd.sharing.mix.impl.sina

import android.os.Bundle
import com.xd.sharing.mix.base.BaseShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * Adds a video URL and three super group fields to the base fields. Instances come only from the
 * builder or from a parcel through CREATOR.
 */
class WeiboShareParam private constructor(values: Bundle) : BaseShareParam(SharePlatformType.Weibo, values) {

    class Builder : BaseShareParam.Builder<Builder>(::WeiboShareParam) {
        fun setVideoUrl(videoUrl: String?) = put("videoUrl", videoUrl)
        /**
         * The three super group values are stored as separate Strings under their own keys. Any of
         * them may be null.
         */
        fun setSuperGroupName(superGroupName: String?) = put("superGroupName", superGroupName)
        fun setSuperGroupSection(superGroupSection: String?) = put("superGroupSection", superGroupSection)
        fun setSuperGroupExtras(superGroupExtras: String?) = put("superGroupExtras", superGroupExtras)
    }

    companion object {
        @JvmField
        val CREATOR = creator(::WeiboShareParam)

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
