/*
 * Base of the SDK's full-screen dialogs: the window fills the screen (setupDialogSize), the title
 * bar container keeps clear of the status bar and the content container of the navigation bar.
 */
package com.xd.intl.common.base

import android.view.View
import android.view.ViewGroup

abstract class XDFullscreenDialogFragment : BaseDialogFragment() {

    open fun getTitleBarContainerView(): View? = null

    open fun getContentContainerView(): View? = null

    open fun setupDialogSize(width: Int, height: Int) {
        dialog?.window?.setLayout(width, height)
    }

    override fun onStart() {
        super.onStart()
        setupDialogSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view?.setOnApplyWindowInsetsListener { v, insets ->
            getTitleBarContainerView()?.setPadding(0, insets.systemWindowInsetTop, 0, 0)
            getContentContainerView()?.setPadding(0, 0, 0, insets.systemWindowInsetBottom)
            v.onApplyWindowInsets(insets)
        }
    }
}
