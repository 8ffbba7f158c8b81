/*
 * Plain stand-in for the Alipay SDK's PayTask (the Alipay app can't be had here): every payment
 * answers unpaid, as Alipay does when its app can't pay (result status 4000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "Alipay app not available, order not paid");
        result.put("result", "");
        return result;
    }
}
