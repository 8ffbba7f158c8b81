/*
 * Hands the outcome of one SDK server request to an OnNetReqResultListener: the value to
 * onSuccess, a failure to onFailure with its code and an XDGError.
 */
package com.xd.intl.common.base;

import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.net.NetworkError;
import com.xd.intl.common.net.NetworkObserver;

public class NetRespObserver<T> extends NetworkObserver<T> {
    private final OnNetReqResultListener<T> listener;

    public NetRespObserver(OnNetReqResultListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onRequestSuccess(T data) {
        listener.onSuccess(data);
    }

    @Override
    public void onRequestFailure(NetworkError e) {
        listener.onFailure(e.getCode(), new XDGError(e.getCode(), e.getMessage(), e.getDetailMsg()));
    }
}
