/*
 * A native handler's answer to a page request, sent to the page as JSON under the page's callbackId.
 */
package com.xd.intl.web.bean

data class JSResponse(val callbackId: String, val data: Any?)
