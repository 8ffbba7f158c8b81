/*
 * The sharing entry the bridge service and the page functions call: share runs one share in
 * ShareActivity and reports its end to the callback; isAppInstalled tells whether the platform's
 * app is on the device.
 */
package com.xd.sharing.mix

import android.app.Activity
import com.xd.intl.common.utils.AppUtils
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.SharePlatformType
import com.xd.sharing.mix.callback.XDGShareCallback
import com.xd.sharing.mix.impl.ShareActivity
import com.xd.sharing.mix.impl.ShareManager

object XDGSharing {

    @JvmStatic
    fun share(activity: Activity?, param: ISharePlatformParam, callback: XDGShareCallback?) {
        if (activity == null) {
            callback?.onFailed(-4, "share error: no activity")
            return
        }
        ShareManager.instance.callback = callback
        ShareActivity.launchActivity(activity, param)
    }

    @JvmStatic
    fun isAppInstalled(activity: Activity?, platformType: SharePlatformType): Boolean =
        activity != null && AppUtils.checkApkExist(activity, platformType.packageName)
}
