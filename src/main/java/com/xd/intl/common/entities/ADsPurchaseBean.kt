/*
 * A purchase as the ad SDKs report it: order, product, quantity, channel, currency, and the
 * price as a whole number, as a decimal and in cents.
 */
package com.xd.intl.common.entities

data class ADsPurchaseBean(
    val orderId: String,
    val productName: String,
    val productId: String,
    val quantity: Int,
    val paymentChannel: String,
    val currency: String,
    val success: Boolean,
    val price: Int,
    val revenue: Double,
    val pennyPrice: Double
)
