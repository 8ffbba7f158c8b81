/*
 * Receives one SDK result: the value, or the error when it failed. call hands both on.
 */
package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

public interface Callback<T> {
    void onCallback(T result, XDGError error);

    default void call(T result, XDGError error) {
        onCallback(result, error);
    }
}
