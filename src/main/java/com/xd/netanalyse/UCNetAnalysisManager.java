/*
 * Process-wide state of the network probe. netLevel is the current network level, copied into
 * each UdppingSingleResult when a ping completes.
 */
package com.xd.netanalyse;

public class UCNetAnalysisManager {

    public static volatile int netLevel;
}
