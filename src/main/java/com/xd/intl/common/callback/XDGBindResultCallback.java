/*
 * Receives the outcome of binding an account type to the user: success, or the error.
 */
package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

public interface XDGBindResultCallback {
    void onBindResult(boolean isSuccess, XDGError error);
}
