/*
 * A CN purchase as the ad purchase event needs it: order, product, revenue, currency, quantity,
 * product name and pay channel.
 */
package com.xd.intl.payment.entities

data class ADPurchaseEventParamsBean(
    val orderId: String?,
    val productID: String?,
    val revenue: Double,
    val currency: String?,
    val quantity: String,
    val productName: String?,
    val paymentChannel: String?
)
