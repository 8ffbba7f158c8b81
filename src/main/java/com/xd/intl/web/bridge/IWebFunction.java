/*
 * A named native handler that the page reaches through the JS bridge; it answers through the
 * given callback function.
 */
package com.xd.intl.web.bridge;

public interface IWebFunction {
    String getName();

    void handler(IBridgeWebView webView, String data, CallbackFunction callbackFunction);
}
