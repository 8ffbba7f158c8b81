/*
 * Waits for the page's answer to a native callHandler request.
 */
package com.xd.intl.web.bridge

interface WebBridgeCallback {
    fun onCallback(data: String)
}
