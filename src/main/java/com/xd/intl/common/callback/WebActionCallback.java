/*
 * Receives what a web page reports: code 0 when it closes (with the page's params) and 1 for a
 * message to the game.
 */
package com.xd.intl.common.callback;

import java.util.Map;

public interface WebActionCallback {
    void onAction(int code, Map<String, Object> data);
}
