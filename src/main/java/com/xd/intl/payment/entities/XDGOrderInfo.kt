/*
 * The order a payment runs for: the SDK's order id once known, product, role, server, the game's
 * extra data, order type, platform, the game's order id, and whether it repays an earlier order.
 */
package com.xd.intl.payment.entities

data class XDGOrderInfo(
    val orderId: String?,
    val productId: String?,
    val roleId: String?,
    val serverId: String?,
    val ext: String?,
    val orderType: Int,
    val platform: Int,
    val gameOrderId: String?,
    val isRepay: Boolean
)
