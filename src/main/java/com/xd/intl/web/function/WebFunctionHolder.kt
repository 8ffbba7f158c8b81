/*
 * The handlers every bridge web view registers first.
 */
package com.xd.intl.web.function

import com.xd.intl.web.bridge.IWebFunction

object WebFunctionHolder {
    /**
     * XDWebBridgeFragment.providerJsBridgeData matches the names of the UiWebFunction handlers and
     * GameMessageWebFunction.NAME.
     */
    val defaultHandler: List<IWebFunction> = listOf(
        DeviceInfoWebFunction(),
        GameMessageWebFunction(),
        UiWebFunction.ClosePageWebFunction,
        UiWebFunction.NavigationWebFunction,
        UiWebFunction.CloseButtonWebFunction,
        UiWebFunction.BackgroundColorWebFunction
    )
}
