/*
 * The current network as the probe sees it: the platform's NetworkInfo and its signal strength
 * (0 while no reading is known).
 */
package com.xd.netanalyse.module;

import android.net.NetworkInfo;

public class UCNetworkInfo {
    private NetworkInfo networkInfo;
    private int signalStrength;

    public UCNetworkInfo(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public int getSignalStrength() {
        return signalStrength;
    }
}
