/*
 * Observes one SDK server request: its value goes to onRequestSuccess, any failure to
 * onRequestFailure as a NetworkError.
 */
package com.xd.intl.common.net;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class NetworkObserver<T> implements Observer<T> {

    public abstract void onRequestSuccess(T data);

    public abstract void onRequestFailure(NetworkError networkError);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onRequestSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onRequestFailure(e instanceof NetworkError ? (NetworkError) e : new NetworkError(e));
    }

    @Override
    public void onComplete() {
    }
}
