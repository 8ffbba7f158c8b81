/*
 * What a share to TapTap takes, built by its builder.
 */
package com.xd.sharing.mix.impl.taptap

import android.os.Bundle
import com.xd.sharing.mix.base.BaseShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * Adds a title, app and group ids, hashtag ids and a failure URL to the base fields. Instances
 * come only from the builder or from a parcel.
 */
class TapTapShareParam private constructor(values: Bundle) : BaseShareParam(SharePlatformType.TapTap, values) {

    class Builder : BaseShareParam.Builder<Builder>(::TapTapShareParam) {
        /**
         * AppShare sends the "title" value as the send intent's subject.
         */
        fun setTitle(title: String?) = put("title", title)
        /**
         * The key names differ from the setter names: this one is stored as "tapAppId", and the
         * group label and hashtag ids also carry the "tap" prefix.
         */
        fun setAppId(appId: String?) = put("tapAppId", appId)
        fun setGroupLabelId(groupLabelId: String?) = put("tapGroupLabelId", groupLabelId)
        fun setHashtagIds(hashtagIds: String?) = put("tapHashtagIds", hashtagIds)
        fun setFailUrl(failUrl: String?) = put("failUrl", failUrl)
    }

    companion object {
        @JvmField
        val CREATOR = creator(::TapTapShareParam)

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
