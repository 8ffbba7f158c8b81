/*
 * The pay channel a CN order is made for: the SDK's pay type and the server's channel name.
 */
package com.xd.intl.payment.entities

data class PayChannelTypeBean(val payType: String, val channel: String) {
    companion object {
        @JvmStatic
        fun generateByPayType(payType: String?): PayChannelTypeBean = when (payType) {
            "WeChatPay" -> PayChannelTypeBean(payType, "WECHAT")
            "Alipay" -> PayChannelTypeBean(payType, "ALIPAY")
            else -> PayChannelTypeBean(payType ?: "", "UNIONPAY")
        }
    }
}
