/*
 * What WebRequest needs for a page: the host activity, the URL and, for evalJavascript, the page
 * function's name and data. Built through newBuilder().
 */
package com.xd.intl.web.bean

import android.app.Activity

class WebParams(val activity: Activity, val url: String, val functionName: String, val data: Any?) {
    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }

    class Builder {
        private var activity: Activity? = null
        private var url = ""
        private var functionName = ""
        private var data: Any? = null

        fun activity(activity: Activity) = apply { this.activity = activity }
        fun url(url: String) = apply { this.url = url }
        fun functionName(functionName: String) = apply { this.functionName = functionName }
        fun data(data: Any?) = apply { this.data = data }
        fun build() = WebParams(activity!!, url, functionName, data)
    }
}
