/*
 * Carries a handler's answer back to the page request that called it.
 */
package com.xd.intl.web.bridge

import com.xd.intl.web.bean.WebBridgeResponse

fun interface CallbackFunction {
    fun callback(response: WebBridgeResponse)
}
