package com.xd.sdk.payment.global.model

import com.android.billingclient.api.Purchase

/**
 * 购买信息更新结果
 */
sealed class PurchaseUpdateResult(open val respCode: Int) {

    /**
     * 购买成功
     * @param purchase 当前购买实例
     */
    data class Success(
        override val respCode: Int,
        val purchase: Purchase
    ) : PurchaseUpdateResult(respCode)

    /**
     * 购买取消
     */
    data class Canceled(
        override val respCode: Int
    ) : PurchaseUpdateResult(respCode)

    /**
     * 购买失败
     * @param respCode 错误码
     * @param debugMsg 错误描述
     */
    data class Failed(
        override val respCode: Int,
        val debugMsg: String
    ) : PurchaseUpdateResult(respCode)
}
