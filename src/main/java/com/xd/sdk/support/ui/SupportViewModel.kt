/*
 * Fetches a customer-support URL and publishes its progress and result as SupportViewState values.
 * onAction runs getSupportUrl, which calls the user or the anonymous endpoint depending on
 * isLogin, runs the request on the IO scheduler and handles the reply on the main thread. Every
 * state goes through one BehaviorSubject, exposed as viewStateSubject. Every subscription,
 * including a pending request, is held in one CompositeDisposable that release() clears.
 */
package com.xd.sdk.support.ui

import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.sdk.support.XDSupportManager
import com.xd.sdk.support.bean.SupportBean
import com.xd.sdk.support.data.api.SupportApiManager
import com.xd.sdk.support.domain.model.CustomerServiceReqParams
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

internal class SupportViewModel(private val isLogin: Boolean) {

    /**
     * Holds the latest state, so a subscriber that arrives late still receives the most recent
     * one.
     */
    private val _viewStateSubject = BehaviorSubject.create<SupportViewState>()
    private val _disposable = CompositeDisposable()

    /**
     * hide() exposes the subject as a plain Observable, so callers cannot push states into it.
     */
    val viewStateSubject: Observable<SupportViewState> = _viewStateSubject.hide()

    fun onAction(action: SupportAction) {
        _disposable.add(
            Observable.just(action)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe({
                    when (action) {
                        is SupportAction.Get -> getSupportUrl(action.params)
                    }
                }, { error ->
                    error.printStackTrace()
                })
        )
    }

    fun release() {
        if (_disposable.size() > 0) {
            // clear() disposes every held subscription, which cancels a pending request, and
            // leaves the container usable for later onAction calls.
            _disposable.clear()
        }
    }

    private fun getSupportUrl(params: CustomerServiceReqParams) {
        val requester = if (isLogin) {
            SupportApiManager.getUserCustomerSupportUrl(params)
        } else {
            SupportApiManager.getAnonymousCustomerSupportUrl(
                XDSupportManager.getInstance().anonymousId, params)
        }
        // Loading(true) is emitted when the request is subscribed, and Loading(false) when it ends
        // by success, failure or disposal, so the loading state is always closed.
        requester.doOnSubscribe { renderViewState(SupportViewState.Loading(true)) }
            .doFinally { renderViewState(SupportViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<SupportBean>() {

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Registering the request here lets release() cancel it.
                    _disposable.add(d)
                }

                // isXD is passed along unchanged, and the fragment uses it to choose how the URL
                // is opened.
                override fun onRequestSuccess(data: SupportBean) {
                    // A missing or empty URL is reported as an error
                    data.url?.takeIf { it.length > 0 }?.let { url ->
                        renderViewState(SupportViewState.GetSupportUrlSuccess(url, data.isXD))
                    } ?: renderViewState(
                        SupportViewState.GetSupportUrlError(Throwable("URL is empty")))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    renderViewState(SupportViewState.GetSupportUrlError(networkError))
                }
            })
    }

    private fun renderViewState(viewState: SupportViewState) {
        _viewStateSubject.onNext(viewState)
    }

}
