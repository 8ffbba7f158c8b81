/*
 * Receives the outcome of one SDK server request: its result, or the error code and the error.
 */
package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

public interface OnNetReqResultListener<T> {
    void onSuccess(T result);

    void onFailure(int code, XDGError error);
}
