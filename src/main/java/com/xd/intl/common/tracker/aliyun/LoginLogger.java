/*
 * Login event log; each run of the SDK has one event session id that ties its login events and
 * the captcha page together.
 */
package com.xd.intl.common.tracker.aliyun;

import com.xd.intl.common.utils.XDLogger;

import java.util.UUID;

public final class LoginLogger {
    private static final LoginLogger INSTANCE = new LoginLogger();

    private final String eventSessionId = UUID.randomUUID().toString();

    private LoginLogger() {
    }

    public static LoginLogger getInstance() {
        return INSTANCE;
    }

    public String getEventSessionId() {
        return eventSessionId;
    }

    public void loginSuccess() {
        XDLogger.i("login event: success, session " + eventSessionId);
    }

    public void loginFailed(String error) {
        XDLogger.i("login event: failed (" + error + "), session " + eventSessionId);
    }
}
