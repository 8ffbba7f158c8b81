/*
 * What a native handler answers to the page: Success with its data, or Failed with an error and
 * a message.
 */
package com.xd.intl.web.bean

import com.xd.intl.common.base.XDGError

sealed class WebBridgeResponse {
    class Success(val data: Any?) : WebBridgeResponse()
    class Failed(val error: XDGError? = null, val errorMsg: String? = null) : WebBridgeResponse()
}
