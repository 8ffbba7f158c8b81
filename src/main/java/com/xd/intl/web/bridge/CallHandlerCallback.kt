/*
 * Hands the page's answer to a callHandler request to the caller's function.
 */
package com.xd.intl.web.bridge

class CallHandlerCallback(private val callback: (data: String) -> Unit) : WebBridgeCallback {
    override fun onCallback(data: String) {
        callback(data)
    }
}
