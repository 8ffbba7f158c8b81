/*
 * The outcome of a payment call: 0 for success, other codes for cancel or failure, with a message.
 */
package com.xd.intl.payment.wallet;

public class XDGPaymentResult {
    public final int code;
    public final String debugMessage;

    public XDGPaymentResult(int code, String debugMessage) {
        this.code = code;
        this.debugMessage = debugMessage;
    }
}
