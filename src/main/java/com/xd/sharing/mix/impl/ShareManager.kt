/*
 * Holds the share under way: the caller's callback, which gets the first result only, and the
 * flag that makes ShareActivity report a cancel when the user comes back without a result. Picks
 * each platform's implementation: WeChat through its open SDK, the others through their app.
 */
package com.xd.sharing.mix.impl

import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.SharePlatformType
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.XDGShareCallback
import com.xd.sharing.mix.impl.wx.WeChatShare

internal class ShareManager private constructor() {

    var callback: XDGShareCallback? = null

    var shouldCancelShareOnResume = false

    fun handleShareResult(result: ShareResult) {
        shouldCancelShareOnResume = false
        val current = callback ?: return
        callback = null
        when (result) {
            is ShareResult.Success -> current.onSuccess()
            is ShareResult.Cancel -> current.onCancel()
            is ShareResult.Failed -> current.onFailed(result.code, result.message)
        }
    }

    companion object {
        val instance = ShareManager()

        fun getShareImpl(platform: SharePlatformType): AbsShare =
            if (platform == SharePlatformType.WeChat) WeChatShare() else AppShare(platform.packageName)
    }
}
