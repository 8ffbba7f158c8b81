/*
 * What a share to Twitter takes, built by its builder.
 */
package com.xd.sharing.mix.impl.twitter

import android.os.Bundle
import com.xd.sharing.mix.base.BaseShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * The constructor is private, so a param comes only from Builder or CREATOR, and its platform is
 * always Twitter.
 */
class TwitterShareParam private constructor(values: Bundle) : BaseShareParam(SharePlatformType.Twitter, values) {

    class Builder : BaseShareParam.Builder<Builder>(::TwitterShareParam) {
        fun setLinkUrl(linkUrl: String?) = put("linkUrl", linkUrl)
    }

    companion object {
        @JvmField
        val CREATOR = creator(::TwitterShareParam)

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
