/*
 * Ends a web payment when the payment page returns to the SDK's redirect URL: the URL goes to
 * the showing WebPaymentFragment, which reports the page's result.
 */
package com.xd.intl.payment.scheme

import android.net.Uri
import com.xd.intl.common.cct.CustomTabUtils
import com.xd.intl.common.scheme.SchemeHandler
import com.xd.intl.payment.ui.WebPaymentFragment

class ThirdPartyPaymentSchemeHandler : SchemeHandler {
    override fun handle(uri: Uri): Boolean =
        uri.toString().startsWith(CustomTabUtils.getCCTRedirectUrl()) && WebPaymentFragment.onRedirect(uri)
}
