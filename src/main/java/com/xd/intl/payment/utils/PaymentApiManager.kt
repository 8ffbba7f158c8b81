/*
 * The SDK server's CN payment and product requests: the products for ids (for a region, or the
 * game's own list), creating a CN order for a pay channel, and an order's paid state.
 */
package com.xd.intl.payment.utils

import com.google.gson.reflect.TypeToken
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.XDHttpClient
import com.xd.intl.payment.api.PayDetailsParams
import com.xd.intl.payment.entities.ProductSkuInfo
import io.reactivex.Observable
import java.net.URLEncoder

object PaymentApiManager {
    private const val HOST = "https://sdk-api.region-cn.example"

    /** A CN order: its id, the QR code content of a scan payment, the channel's data for its app. */
    class CNOrder(val orderId: String, val qrCode: String?, val payInfo: Map<String, String>?)

    class OrderState(val orderId: String, val paid: Boolean)

    @JvmStatic
    fun queryGameProductSkuInfo(productIds: List<String>, region: String?): Observable<List<ProductSkuInfo>> =
        XDHttpClient.get("$HOST/api/payment/v1/products?productIds=${encode(productIds.joinToString(","))}" +
                "&region=${encode(region.orEmpty())}", object : TypeToken<List<ProductSkuInfo>>() {}.type)

    @JvmStatic
    fun queryGameProductSkuInfoV2(productIds: List<String>): Observable<List<ProductSkuInfo>> =
        queryGameProductSkuInfo(productIds, null)

    @JvmStatic
    fun createCNOrder(params: PayDetailsParams, sku: ProductSkuInfo, channel: String, scan: Boolean): Observable<CNOrder> =
        XDHttpClient.post("$HOST/api/payment/v1/cn/order", mapOf(
            "userId" to GlobalUserStore.currentXDUser?.userId, "gameOrderId" to params.gameOrderId,
            "productId" to params.productId, "roleId" to params.roleId, "serverId" to params.serverId,
            "ext" to params.ext, "amount" to sku.salePrice, "currency" to sku.currency,
            "channel" to channel, "scan" to scan), CNOrder::class.java)

    @JvmStatic
    fun queryCNOrderState(orderId: String): Observable<OrderState> =
        XDHttpClient.get("$HOST/api/payment/v1/cn/order/state?orderId=${encode(orderId)}", OrderState::class.java)

    private fun encode(text: String) = URLEncoder.encode(text, "UTF-8")
}
