/*
 * A failed SDK server request: the SDK error code (-1 unless the cause was an XDGError), its
 * message and a detail for debugging.
 */
package com.xd.intl.common.net

import com.xd.intl.common.base.XDGError

class NetworkError(val code: Int, message: String?, val detailMsg: String?, cause: Throwable?) :
    Exception(message, cause) {

    constructor(e: Throwable) : this(
        (e as? XDGError)?.code ?: -1, e.message, (e as? XDGError)?.detailDebugMsg ?: e.toString(), e)
}
