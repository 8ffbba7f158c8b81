/*
 * What a support URL request carries: the support path and the user's params as JSON (role fields
 * and the game's params), or null.
 */
package com.xd.sdk.support.domain.model

data class CustomerServiceReqParams(val path: String, val paramsJson: String?) {
    companion object {
        fun fromUserParamsJson(path: String, paramsJson: String?) = CustomerServiceReqParams(path, paramsJson)
    }
}
