/*
 * Marks a service the bridge can call. Its interface carries @BridgeService with the name the
 * caller sends, and the implementation is registered with BridgeDispatcher.
 */
package com.tds.common.bridge;

public interface IBridgeService {
}
