/*
 * Payment event log: writes each step of a payment attempt (request, restore start, failure,
 * completion) with its trace to the SDK log, and keeps the web payment trace that is under way.
 */
package com.xd.intl.common.tracker.aliyun;

import com.xd.intl.common.utils.XDLogger;

public final class PaymentLogger {
    private static PaymentLogTrace activeWebTrace;

    private PaymentLogger() {
    }

    public static void logPaymentRequest(PaymentLogTrace trace) {
        log("request", trace, "");
    }

    public static void restoreStart(PaymentLogTrace trace) {
        log("restore_start", trace, "");
    }

    public static void paymentFailed(PaymentLogTrace trace, String code, String message) {
        log("failed", trace, "code=" + code + " msg=" + message);
    }

    public static void paymentComplete(PaymentLogTrace trace) {
        log("complete", trace, "");
    }

    public static void setActiveWebTrace(PaymentLogTrace trace) {
        activeWebTrace = trace;
    }

    private static void log(String step, PaymentLogTrace trace, String detail) {
        if (trace == null) return;
        XDLogger.i("payment " + step + " [" + trace.getKind() + " " + trace.getProductId() + " session="
                + trace.getEventSessionId() + " type=" + trace.getPaymentType() + " channel=" + trace.getPaymentChannel() + " tradeNo=" + trace.getTradeNo()
                + " bankTradeNo=" + trace.getBankTradeNo() + "] " + detail);
    }
}
