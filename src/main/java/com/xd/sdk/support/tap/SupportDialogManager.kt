/*
 * Shows a third-party support page in a web dialog over the activity last set.
 */
package com.xd.sdk.support.tap

import android.app.Activity
import com.xd.intl.common.utils.Res
import com.xd.intl.common.widget.WebViewDialogFragment
import java.lang.ref.WeakReference

object SupportDialogManager {
    private var activityRef: WeakReference<Activity>? = null

    fun setActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    fun showDialog(url: String) {
        val activity = activityRef?.get() ?: return
        WebViewDialogFragment.newInstance(Res.getStringValue(activity, "xd_support_title"), url)
            .show(activity.fragmentManager, WebViewDialogFragment.TAG)
    }
}
