/*
 * How a share ended.
 */
package com.xd.sharing.mix.base

/**
 * Failed carries a code and a message; Success and Cancel carry nothing.
 */
sealed class ShareResult {
    object Success : ShareResult()
    object Cancel : ShareResult()
    class Failed(val code: Int, val message: String?) : ShareResult()
}
