package com.xd.sdk.payment.global.model

/**
 * 获取待补发订单结果
 */
sealed interface RepayOrderResult {

    /**
     * 检测到错误
     * @property code      错误码
     * @property message   描述信息
     */
    data class Error(
        val code: Int,
        val message: String
    ) : RepayOrderResult

    /**
     * 没有待补发订单
     */
    object NoRepayOrders : RepayOrderResult

    /**
     * 待补发单完成
     */
    object RepayComplete : RepayOrderResult
}
