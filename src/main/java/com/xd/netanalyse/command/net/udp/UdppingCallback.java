/*
 * Receives Udpping's outcome: each ping as it completes, and a summary every
 * lossCallbackWithTimes pings.
 */
package com.xd.netanalyse.command.net.udp;

public interface UdppingCallback {

    void onPing(OpenUdppingModel model);

    void onContainerLoss(OpenUdppingLossModel model);
}
