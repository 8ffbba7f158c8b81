/*
 * A store product as the game gets it: id, type, title, name, description, formatted price,
 * price in micros and currency, from Play Billing's ProductDetails.
 */
package com.xd.intl.payment.entities

import com.android.billingclient.api.ProductDetails

data class GoogleProductDetails(
    val productId: String,
    val productType: String,
    val title: String,
    val name: String,
    val description: String,
    val price: String?,
    val priceAmountMicros: Long,
    val currency: String?
) {
    constructor(details: ProductDetails) : this(
        details.productId, details.productType, details.title, details.name, details.description,
        details.oneTimePurchaseOfferDetails?.formattedPrice,
        details.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0,
        details.oneTimePurchaseOfferDetails?.priceCurrencyCode
    )
}
