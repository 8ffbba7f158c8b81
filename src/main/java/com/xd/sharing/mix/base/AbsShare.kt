/*
 * One platform's way of sharing, run inside ShareActivity: share hands the param to the platform
 * and reports the end through onResult; results that come back as activity results arrive in
 * onActivityResult.
 */
package com.xd.sharing.mix.base

import android.app.Activity
import android.content.Intent

abstract class AbsShare {
    abstract fun share(activity: Activity, param: ISharePlatformParam, onResult: (ShareResult) -> Unit)

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
