/*
 * What a share to Line takes, built by its builder.
 */
package com.xd.sharing.mix.impl.line

import android.os.Bundle
import com.xd.sharing.mix.base.BaseShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * Adds a link URL to the base fields. Instances come only from the builder or from a parcel
 * through CREATOR.
 */
class LineShareParam private constructor(values: Bundle) : BaseShareParam(SharePlatformType.Line, values) {

    class Builder : BaseShareParam.Builder<Builder>(::LineShareParam) {
        /**
         * AppShare adds "linkUrl" to the shared text after contentText, separated by a newline.
         */
        fun setLinkUrl(linkUrl: String?) = put("linkUrl", linkUrl)
    }

    companion object {
        @JvmField
        val CREATOR = creator(::LineShareParam)

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
