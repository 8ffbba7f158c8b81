/*
 * One handler of URIs that return to the app; it says whether it took the URI.
 */
package com.xd.intl.common.scheme

import android.net.Uri

interface SchemeHandler {
    fun handle(uri: Uri): Boolean
}
