/*
 * Told when the user's status changes: a status code and its message.
 */
package com.xd.intl.common.callback;

public interface XDGUserStatusChangeCallback {
    void userStatusChange(int statusCode, String message);
}
