package com.xd.sdk.payment.global.model

/**
 * 待补发订单层实体
 */
data class RepayOrderItem(
    val tradeNo: String,    // 我方发放点单号
    val productId: String,  // 商品 ID
    val supplyStatus: Int,  // 补发状态
    val platform: Int,      // 所属平台
    val price: String = ""
)
