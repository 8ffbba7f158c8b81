/*
 * A QR code purchase's event data: order, product, revenue, currency and quantity.
 */
package com.xd.intl.payment.entities

data class XDGPurchaseEventParametersBean(
    val orderId: String?,
    val productID: String?,
    val revenue: Double,
    val currency: String?,
    val quantity: String
)
