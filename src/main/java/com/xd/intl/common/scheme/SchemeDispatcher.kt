/*
 * Passes a URI that returns to the app to the registered handlers, in order, until one takes it.
 */
package com.xd.intl.common.scheme

import android.net.Uri

object SchemeDispatcher {
    private val handlers = mutableListOf<SchemeHandler>()

    fun registerHandler(handler: SchemeHandler) {
        if (handlers.none { it.javaClass == handler.javaClass }) handlers.add(handler)
    }

    fun dispatch(uri: Uri): Boolean = handlers.any { it.handle(uri) }
}
