/*
 * The support page the SDK server hands out: its URL, and whether it is the SDK's own page (opened
 * as a web page) or a third-party one (opened through SupportDialogManager).
 */
package com.xd.sdk.support.bean

data class SupportBean(val url: String?, val isXD: Boolean)
