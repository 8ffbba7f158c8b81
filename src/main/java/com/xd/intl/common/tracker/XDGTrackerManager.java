/*
 * The SDK's event tracker: records a finished purchase in the SDK log.
 */
package com.xd.intl.common.tracker;

import com.xd.intl.common.utils.XDLogger;

public final class XDGTrackerManager {
    /**
     * Created eagerly and holds no state, so getInstance always returns this one object.
     */
    private static final XDGTrackerManager INSTANCE = new XDGTrackerManager();

    private XDGTrackerManager() {
    }

    public static XDGTrackerManager getInstance() {
        return INSTANCE;
    }

    public void trackPurchaseEvent(String gameOrderId, String productId, String price, String currency, String quantity) {
        // The five values are joined as given, with price and currency side by side; a null
        // argument shows up as the text null.
        XDLogger.i("track purchase: order=" + gameOrderId + " product=" + productId + " price=" + price
                + " " + currency + " x" + quantity);
    }
}
