/*
 * Receives Udpping's results for upload: a batch every uploadTime pings, and the rest at stop()
 * with isFinal set.
 */
package com.xd.netanalyse.command.net.udp;

import java.util.List;

public interface UdppingResultCallback {

    void onResult(List<UdppingSingleResult> results, boolean isFinal);
}
