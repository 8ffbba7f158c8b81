/*
 * A store purchase's certificate as the SDK server takes it: the game's order, product, purchase
 * token, the SDK order, the store's order, order type, server, role and the game's extra data.
 */
package com.xd.intl.payment.entities

data class UploadCertificateParams(
    val gameOrderId: String,
    val productId: String,
    val purchaseToken: String,
    val orderId: String,
    val bankTradeNo: String,
    val orderType: Int,
    val serverId: String,
    val roleId: String,
    val ext: String
)
