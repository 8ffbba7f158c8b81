/*
 * Short forms for showing and hiding a view.
 */
package com.xd.intl.common.base

import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}
