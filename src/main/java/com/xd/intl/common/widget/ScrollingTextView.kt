/*
 * A text view whose long text scrolls inside its own bounds.
 */
package com.xd.intl.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class ScrollingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    init {
        isVerticalScrollBarEnabled = true
    }
}
