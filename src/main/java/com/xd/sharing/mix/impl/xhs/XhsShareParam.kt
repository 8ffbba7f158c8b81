/*
 * What a share to XHS takes, built by its builder.
 */
package com.xd.sharing.mix.impl.xhs

import android.os.Bundle
import com.xd.sharing.mix.base.BaseShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * The constructor is private, so Builder and CREATOR are the only ways to make one, and its
 * platform is always XHS.
 */
class XhsShareParam private constructor(values: Bundle) : BaseShareParam(SharePlatformType.XHS, values) {

    class Builder : BaseShareParam.Builder<Builder>(::XhsShareParam) {
        fun setVideoUrl(videoUrl: String?) = put("videoUrl", videoUrl)
        fun setTitle(title: String?) = put("title", title)
    }

    companion object {
        @JvmField
        val CREATOR = creator(::XhsShareParam)

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
