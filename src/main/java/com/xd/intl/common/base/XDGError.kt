/*
 * An SDK error: its code, its message, and a detail for debugging (the message unless one is given).
 */
package com.xd.intl.common.base

class XDGError @JvmOverloads constructor(
    val code: Int,
    message: String?,
    val detailDebugMsg: String? = message
) : Exception(message)
