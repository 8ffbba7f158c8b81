/*
 * Asks the SDK server for the support page URL: for the logged-in user (by access token) or
 * anonymously (by the device's anonymous id).
 */
package com.xd.sdk.support.data.api

import android.net.Uri
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.net.XDHttpClient
import com.xd.sdk.support.bean.SupportBean
import com.xd.sdk.support.domain.model.CustomerServiceReqParams
import io.reactivex.Observable

/**
 * Both URL lookups go through one request builder and differ only in the endpoint path and the
 * name of the id parameter.
 */
object SupportApiManager {

    /**
     * If no user is logged in, the token is null, and request sends accessToken as an empty
     * string.
     */
    fun getUserCustomerSupportUrl(params: CustomerServiceReqParams): Observable<SupportBean> =
        request("/api/support/v1/url", "accessToken", GlobalUserStore.currentXDUser?.token, params)

    fun getAnonymousCustomerSupportUrl(anonymousId: String, params: CustomerServiceReqParams): Observable<SupportBean> =
        request("/api/support/v1/anonymous-url", "anonymousId", anonymousId, params)

    /**
     * For example, the anonymous path with id "abc", support path "faq" and no JSON gives the API
     * base plus "/api/support/v1/anonymous-url?anonymousId=abc&path=faq". appendQueryParameter
     * encodes each value.
     */
    private fun request(path: String, idKey: String, id: String?, params: CustomerServiceReqParams): Observable<SupportBean> {
        val uri = Uri.parse(HostManager.apiUrl(path)).buildUpon()
            .appendQueryParameter(idKey, id ?: "")
            .appendQueryParameter("path", params.path)
        // A null paramsJson leaves the "params" parameter out altogether, whereas a null id is
        // still sent, as an empty value.
        params.paramsJson?.let { uri.appendQueryParameter("params", it) }
        return XDHttpClient.get(uri.build().toString(), SupportBean::class.java)
    }
}
