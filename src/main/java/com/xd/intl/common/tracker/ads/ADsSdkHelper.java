/*
 * Hands purchase events to the ad attribution SDKs; none is linked in this build, so the event is
 * written to the SDK log.
 */
package com.xd.intl.common.tracker.ads;

import com.xd.intl.common.entities.ADsPurchaseBean;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.XDLogger;

public final class ADsSdkHelper {
    private ADsSdkHelper() {
    }

    public static void logPurchaseEvent(ADsPurchaseBean bean) {
        XDLogger.i("ads purchase event: " + GsonUtils.obj2Json(bean));
    }
}
