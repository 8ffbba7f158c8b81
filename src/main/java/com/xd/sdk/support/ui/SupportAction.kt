/*
 * What the support dialog asks its view model to do: get the support URL for the params.
 */
package com.xd.sdk.support.ui

import com.xd.sdk.support.domain.model.CustomerServiceReqParams

sealed class SupportAction {
    data class Get(val params: CustomerServiceReqParams) : SupportAction()
}
