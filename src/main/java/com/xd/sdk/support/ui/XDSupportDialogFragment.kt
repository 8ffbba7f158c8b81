/*
 * A full-screen dialog that requests a support URL through SupportViewModel and shows a loading
 * indicator while it waits. On success it hands the URL to a web page or to SupportDialogManager
 * and then closes itself. On failure it shows an error view, and tapping that view repeats the
 * request with the stored parameters. onDestroy releases the view model and drops the state
 * subscription.
 */
package com.xd.sdk.support.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.intl.common.base.XDFullscreenDialogFragment
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.visible
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.web.WebRequest
import com.xd.intl.web.bean.WebParams
import com.xd.sdk.support.R
import com.xd.sdk.support.domain.model.CustomerServiceReqParams
import com.xd.sdk.support.tap.SupportDialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

internal class XDSupportDialogFragment : XDFullscreenDialogFragment() {

    companion object {

        internal const val TAG = "XDSupportDialogFragment"

        /**
         * Stores the values under the keys isLogin, path and params, which mViewModel and initView
         * read back, so the keys must match.
         */
        fun newInstance(
            isLogin: Boolean,
            path: String?,
            params: String?,
        ): XDSupportDialogFragment {
            return XDSupportDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("isLogin", isLogin)
                    putString("path", path)
                    putString("params", params)
                }
            }
        }

    }

    private var flTitleBar: FrameLayout? = null
    private var titleBar: LinearLayout? = null
    private var llErrorView: LinearLayout? = null

    private val mViewModel: SupportViewModel by lazy {
        // Without arguments, isLogin reads as false, so the anonymous endpoint is used.
        SupportViewModel(arguments?.getBoolean("isLogin") == true)
    }
    private val disposable = CompositeDisposable()

    private var reqParams: CustomerServiceReqParams? = null

    override fun getLayoutResId(): Int = R.layout.dialog_xd_support

    override fun getTitleBarContainerView(): View? = flTitleBar

    override fun getContentContainerView(): View? = llErrorView

    override fun setupDialogSize(width: Int, height: Int) {
        super.setupDialogSize(width, height)
    }

    override fun initView(view: View) {
        flTitleBar = view.findViewById(R.id.fl_title_bar)
        titleBar = view.findViewById(R.id.title_bar)
        // The back button is hidden and the close button dismisses the dialog.
        view.findViewById<ImageButton>(com.xd.intl.common.R.id.iv_back)?.gone()
        view.findViewById<ImageButton>(com.xd.intl.common.R.id.iv_close)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(com.xd.intl.common.R.id.tv_error_tips)?.text =
            Res.getStringValue(activity, "tds_network_error_retry")
        llErrorView = view.findViewById<LinearLayout>(R.id.ll_error_view)?.apply {
            setOnClickListener {
                // Tapping the error view hides it and retries with the saved parameters, and it
                // does nothing if no parameters are saved.
                llErrorView?.gone()
                reqParams?.let { params ->
                    mViewModel.onAction(SupportAction.Get(params))
                }
            }
        }

        // Subscribing before the first request lets the observer see Loading(true), because the
        // subject would replay only the latest state to a later subscriber.
        addViewStateObserver()

        // A missing path becomes an empty string, while params is passed as it is and may be null.
        val params = CustomerServiceReqParams.fromUserParamsJson(
            arguments?.getString("path") ?: "",
            arguments?.getString("params"))
        mViewModel.onAction(SupportAction.Get(params))
        reqParams = params
    }

    private fun addViewStateObserver() {
        // States may be emitted off the main thread, so observeOn moves them to it before any view
        // is touched.
        disposable.add(mViewModel.viewStateSubject.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { viewState ->
                when (viewState) {
                    is SupportViewState.Loading -> {
                        if (viewState.isLoading) {
                            // The indicator is shown only while the fragment has an activity, but
                            // Loading(false) dismisses it in either case.
                            activity?.let { TDSToastManager.instance().showLoading(it) }
                        } else {
                            TDSToastManager.instance().dismiss()
                        }
                    }
                    is SupportViewState.GetSupportUrlSuccess -> {
                        activity?.let { activity ->
                            if (viewState.isXD) {
                                WebRequest.openWebPage(
                                    WebParams.newBuilder()
                                        .activity(activity)
                                        .url(viewState.url)
                                        .build()
                                )
                            } else {
                                SupportDialogManager.setActivity(activity)
                                SupportDialogManager.showDialog(viewState.url)
                            }
                        }
                        // The dialog closes after any URL arrives, even when no activity was there
                        // to open it.
                        dismissAllowingStateLoss()
                    }
                    is SupportViewState.GetSupportUrlError -> {
                        XDLogger.e("GetSupportUrlError: " + viewState.error.message)
                        // Making the title bar and the error view visible gives the user the close
                        // button and the retry tap.
                        flTitleBar?.visible()
                        llErrorView?.visible()
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing the view model cancels any pending request, and clearing disposable stops
        // further states from reaching this fragment.
        mViewModel.release()
        disposable.clear()
    }

}
