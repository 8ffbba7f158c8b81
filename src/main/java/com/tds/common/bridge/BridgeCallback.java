/*
 * The caller's side of a bridge call: a method that takes one answers through it, once or many
 * times, each time with one JSON string.
 */
package com.tds.common.bridge;

public interface BridgeCallback {
    void onResult(String result);
}
