/*
 * In-process broadcasts by name: each named manager hands a code and optional data to the one
 * receiver registered on it, on the sender's thread.
 */
package com.xd.intl.common.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class SimpleLocalBroadcastManager {
    /**
     * There is one manager per name, created on its first request. All access to the map goes
     * through the synchronized static methods.
     */
    private static final Map<String, SimpleLocalBroadcastManager> MANAGERS = new HashMap<>();

    /**
     * Holds at most one receiver, and registering another replaces it.
     */
    private Receiver receiver;

    public interface Receiver {
        void onReceive(int code, Map<String, Object> data);
    }

    private SimpleLocalBroadcastManager() {
    }

    public static synchronized SimpleLocalBroadcastManager getBroadCastManager(String name) {
        SimpleLocalBroadcastManager manager = MANAGERS.get(name);
        if (manager == null) {
            manager = new SimpleLocalBroadcastManager();
            MANAGERS.put(name, manager);
        }
        return manager;
    }

    /**
     * This only drops the name from the map. Code still holding the old manager can still send to
     * its receiver, and the next lookup of that name makes a new manager.
     */
    public static synchronized void removeBroadCastManager(String name) {
        MANAGERS.remove(name);
    }

    public void registerReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    public void unRegisterReceiver() {
        receiver = null;
    }

    public void sendBroadcast(int code) {
        sendBroadcast(code, Collections.<String, Object>emptyMap());
    }

    public void sendBroadcast(int code, Map<String, Object> data) {
        // The field is read once into a local, so an unregister between the check and the call
        // can't turn it null. With no receiver, the broadcast is dropped.
        Receiver current = receiver;
        if (current != null) {
            current.onReceive(code, data);
        }
    }
}
