/*
 * The current network as the probe sees it: the platform's NetworkInfo and the signal strength
 * that the caller's phone-state reading hands in.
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

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }
}
