/*
 * Keeps the offset between the device clock and the SDK server's clock, taken from the server's
 * answers, so requests and pages are stamped with the server's time.
 */
package com.xd.intl.common.utils;

public final class ServerTimeManager {
    private static final ServerTimeManager INSTANCE = new ServerTimeManager();

    private volatile long offsetMillis;

    private ServerTimeManager() {
    }

    public static ServerTimeManager getInstance() {
        return INSTANCE;
    }

    public void calibrate(long serverTimeMillis) {
        offsetMillis = serverTimeMillis - System.currentTimeMillis();
    }

    public long getCalibrationTime() {
        return System.currentTimeMillis() + offsetMillis;
    }
}
