/*
 * The UnionPay module's ISC service "XDPaymentUPPay": getUPPayTaskImpl gives a new UnionPay pay
 * task.
 */
package com.xd.sdk.payment.uppay.isc;

import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.sdk.payment.uppay.UPPayTaskImpl;

@IscService("XDPaymentUPPay")
public class IscPaymentUPPay {
    @IscMethod("getUPPayTaskImpl")
    public static Object getUPPayTaskImpl() {
        return new UPPayTaskImpl();
    }
}
