/*
 * Runs one share operation inside a short-lived activity. launchActivity puts a parcelable param
 * into the intent, and onCreate reads it back and looks up the platform implementation from
 * ShareManager. A main-looper post then shows a loading toast and calls share with a completion
 * callback that reports to ShareManager and finishes. Results that other apps return through
 * onActivityResult go to the same implementation. onResume reports a cancel when ShareManager's
 * flag is set, and teardown dismisses the toast and removes the share broadcast manager.
 */
package com.xd.sharing.mix.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable

import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult

import kotlin.jvm.JvmStatic

/**
 * 临时的分享 Activity，承载下调各个平台的 intent/callback 产生 `onActivityResult` 调用
 */
internal class ShareActivity : Activity() {

    /**
     * Set in onCreate from the param's platform and cleared in onDestroy, so the implementation is
     * not held past this activity.
     */
    private var shareImpl: AbsShare? = null

    companion object {

        private const val FIELD_KEY_SHARE_PARAMS = "shareParam"

        @JvmStatic
        fun launchActivity(context: Context, param: ISharePlatformParam) {
            val intent = Intent(context, ShareActivity::class.java)
            // Stored as a Parcelable extra; onCreate reads it back under the same key.
            intent.putExtra(FIELD_KEY_SHARE_PARAMS, param)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // API 33 and later use the typed getter, while older releases use the untyped one plus a
        // safe cast, so a missing or wrong-typed extra gives null either way.
        val param: ISharePlatformParam? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(FIELD_KEY_SHARE_PARAMS, ISharePlatformParam::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>(FIELD_KEY_SHARE_PARAMS) as? ISharePlatformParam
        }
        // Without a param there is nothing to share, so the activity closes without reporting any
        // result.
        if (param == null) {
            finish()
            return
        }

        shareImpl = ShareManager.getShareImpl(param.platform)

        // Posting to the main looper defers the loading toast and the share call until after
        // onCreate has returned.
        Handler(Looper.getMainLooper()).post {
            TDSToastManager.instance().showLoading(this@ShareActivity)
            try {
                if (shareImpl != null) {
                    // The completion lambda reports the result to ShareManager first and only then
                    // closes this activity.
                    shareImpl?.share(this@ShareActivity, param) {
                        ShareManager.instance.handleShareResult(it)
                        finish()
                    }
                }
            } catch (err: NoClassDefFoundError) {
                XDLogger.w("share error: ${err.message}")
                ShareManager.instance.handleShareResult(ShareResult.Failed(-4, "share error: ${err.message}"))
                finish()
            }

        }
    }

    override fun onResume() {
        super.onResume()

        // The flag is reset before the cancel is reported, so a later resume does not report it a
        // second time.
        if (ShareManager.instance.shouldCancelShareOnResume) {
            XDLogger.w("Share cancelled on resume")
            ShareManager.instance.shouldCancelShareOnResume = false
            ShareManager.instance.handleShareResult(ShareResult.Cancel)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Platform SDKs that answer through activity results are routed here to the implementation
        // chosen in onCreate.
        shareImpl?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStop() {
        super.onStop()

        // Hides the loading overlay as soon as this activity is no longer visible.
        TDSToastManager.instance().dismiss()
    }

    override fun onDestroy() {
        TDSToastManager.instance().dismiss()
        super.onDestroy()

        // The receiver registered under the share broadcast name is unregistered and its manager
        // removed, so neither outlives this activity.
        SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast")
            .unRegisterReceiver()
        SimpleLocalBroadcastManager.removeBroadCastManager("com.xd.sharing.mix.share.broadcast")
        shareImpl = null
    }
}
