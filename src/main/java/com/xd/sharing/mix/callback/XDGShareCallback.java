/*
 * How a share started by XDGSharing ended.
 */
package com.xd.sharing.mix.callback;

public interface XDGShareCallback {
    void onSuccess();

    void onCancel();

    void onFailed(int code, String message);
}
