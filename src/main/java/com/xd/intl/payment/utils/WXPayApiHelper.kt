/*
 * The WeChat open SDK for payment: whether the WeChat app is there and supports pay, and the
 * SDK's API registered for an app id.
 */
package com.xd.intl.payment.utils

import android.content.Context
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayApiHelper private constructor() {

    fun isWXAppInstalled(context: Context?): Boolean = context != null && api(context, null).isWXAppInstalled

    fun isWXPayEnable(context: Context?): Boolean =
        isWXAppInstalled(context) && api(context!!, null).wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT

    fun api(context: Context, appId: String?): IWXAPI =
        WXAPIFactory.createWXAPI(context.applicationContext, appId, true).apply { if (appId != null) registerApp(appId) }

    companion object {
        private val INSTANCE = WXPayApiHelper()

        fun getInstance() = INSTANCE
    }
}
