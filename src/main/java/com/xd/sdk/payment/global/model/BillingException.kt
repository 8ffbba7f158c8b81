/*
 * Turns Play Billing response codes into a closed family of typed exceptions, so callers can
 * branch with a `when` over subclasses instead of raw integers. The companion's `from` maps a code
 * (alone or inside a `BillingResult`) to the matching subclass. Each named subclass fixes its own
 * code, so its type and `responseCode` always agree. The inherited exception message is built
 * once, in the base constructor, from that code and the debug text.
 */
package com.xd.sdk.payment.global.model

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

/**
 * 账单基础异常
 */
sealed class BillingException private constructor(
    val responseCode: Int,
    val debugMessage: String
) : Exception("Billing Error, code=$responseCode, msg=$debugMessage") {

    /**
     * Factory entry points; the private base constructor means new instances can only come from
     * these or the nested subclasses.
     */
    companion object {
        /**
         * Unpacks the result and delegates, so both overloads share one mapping.
         */
        fun from(billingResult: BillingResult): BillingException =
            from(billingResult.responseCode, billingResult.debugMessage)

        /**
         * Codes not listed below, including the success code, fall to `Unknown`, which keeps the
         * raw number; for example, `from(OK, "x")` yields an `Unknown` whose `responseCode` is the
         * code passed in.
         */
        fun from(responseCode: Int, debugMessage: String): BillingException =
            when (responseCode) {
                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> FeatureNotSupported(
                    debugMessage
                )

                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> ServiceDisconnected(
                    debugMessage
                )

                BillingClient.BillingResponseCode.USER_CANCELED -> UserCanceled(debugMessage)
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> ServiceUnavailable(
                    debugMessage
                )

                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> BillingUnavailable(
                    debugMessage
                )

                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> ItemUnavailable(debugMessage)
                BillingClient.BillingResponseCode.DEVELOPER_ERROR -> DeveloperError(debugMessage)
                // Inside this class, an unqualified `Error` resolves to the nested subclass rather
                // than `kotlin.Error`.
                BillingClient.BillingResponseCode.ERROR -> Error(debugMessage)
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> ItemAlreadyOwned(debugMessage)
                BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> ItemNotOwned(debugMessage)
                BillingClient.BillingResponseCode.NETWORK_ERROR -> NetworkError(debugMessage)
                else -> Unknown(responseCode, debugMessage)
            }
    }

    /**
     * The message defaults to empty, so the exception text then ends in "msg=" with nothing after
     * it.
     */
    class FeatureNotSupported(debugMessage: String = "") : BillingException(
        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
        debugMessage
    )

    class ServiceDisconnected(debugMessage: String = "") :
        BillingException(
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            debugMessage
        )

    class UserCanceled(debugMessage: String = "") :
        BillingException(
            BillingClient.BillingResponseCode.USER_CANCELED,
            debugMessage
        )

    class ServiceUnavailable(debugMessage: String = "") :
        BillingException(
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            debugMessage
        )

    class BillingUnavailable(debugMessage: String = "") :
        BillingException(
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            debugMessage
        )

    class ItemUnavailable(debugMessage: String = "") :
        BillingException(
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            debugMessage
        )

    class DeveloperError(debugMessage: String = "") :
        BillingException(
            BillingClient.BillingResponseCode.DEVELOPER_ERROR,
            debugMessage
        )

    class Error(debugMessage: String = "") :
        BillingException(
            BillingClient.BillingResponseCode.ERROR,
            debugMessage
        )

    class ItemAlreadyOwned(debugMessage: String = "") :
        BillingException(
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
            debugMessage
        )

    class ItemNotOwned(debugMessage: String = "") :
        BillingException(
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
            debugMessage
        )

    class NetworkError(debugMessage: String = "") :
        BillingException(
            BillingClient.BillingResponseCode.NETWORK_ERROR,
            debugMessage
        )

    /**
     * The only subclass whose code is a parameter, which lets any code outside the mapped set
     * still be carried and reported.
     */
    class Unknown(responseCode: Int, debugMessage: String = "") : BillingException(
        responseCode,
        debugMessage
    )
}
