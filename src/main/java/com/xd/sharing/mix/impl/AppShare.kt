/*
 * Shares through the platform's own app with Android's send intent: the text, title and link, and
 * an image or video given by URI. The app's activity result ends the share: OK is a success, a
 * return without a result a cancel, any other code a failure with that code.
 */
package com.xd.sharing.mix.impl

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.xd.intl.common.utils.AppUtils
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.BaseShareParam
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult

internal class AppShare(private val packageName: String) : AbsShare() {

    private var onResult: ((ShareResult) -> Unit)? = null

    override fun share(activity: Activity, param: ISharePlatformParam, onResult: (ShareResult) -> Unit) {
        if (!AppUtils.checkApkExist(activity, packageName)) {
            onResult(ShareResult.Failed(-2, "${param.platform} app not installed"))
            return
        }
        this.onResult = onResult
        val values = (param as BaseShareParam).values
        val intent = Intent(Intent.ACTION_SEND).setPackage(packageName)
        val text = listOfNotNull(values.getString("contentText"), values.getString("linkUrl")).joinToString("\n")
        intent.putExtra(Intent.EXTRA_TEXT, text)
        values.getString("title")?.let { intent.putExtra(Intent.EXTRA_SUBJECT, it) }
        val imageUrl = values.getString("imageUrl")
        val videoUrl = values.getString("videoUrl")
        when {
            imageUrl != null -> intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl))
            videoUrl != null -> intent.setType("video/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(videoUrl))
            else -> intent.type = "text/plain"
        }
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        onResult?.invoke(
            when (resultCode) {
                Activity.RESULT_OK -> ShareResult.Success
                Activity.RESULT_CANCELED -> ShareResult.Cancel
                else -> ShareResult.Failed(resultCode, "share failed: $resultCode")
            }
        )
    }

    private companion object {
        const val REQUEST_CODE = 0x5a1
    }
}
