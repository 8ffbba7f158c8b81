/*
 * A store purchase not yet handled by the game (for example one bought in a store promotion):
 * product, token, store order, time, quantity and whether it is acknowledged.
 */
package com.xd.intl.payment.entities

import com.android.billingclient.api.Purchase

data class XDGPendingPurchase(
    val productId: String,
    val purchaseToken: String,
    val orderId: String?,
    val purchaseTime: Long,
    val quantity: Int,
    val isAcknowledged: Boolean
) {
    constructor(purchase: Purchase) : this(
        purchase.products.firstOrNull().orEmpty(), purchase.purchaseToken, purchase.orderId,
        purchase.purchaseTime, purchase.quantity, purchase.isAcknowledged
    )
}
