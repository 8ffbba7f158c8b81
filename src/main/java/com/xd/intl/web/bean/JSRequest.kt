/*
 * A native request to a page handler, sent to the page as JSON.
 */
package com.xd.intl.web.bean

data class JSRequest(val callbackId: String, val data: Any?, val handlerName: String)
