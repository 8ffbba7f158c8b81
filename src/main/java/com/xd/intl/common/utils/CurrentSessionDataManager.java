/*
 * Data of the running session: the device's guest id, made once and kept in the app's
 * preferences so that it stays the same across starts.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class CurrentSessionDataManager {
    private static final CurrentSessionDataManager INSTANCE = new CurrentSessionDataManager();

    private String guestUniqueID = "";

    private CurrentSessionDataManager() {
    }

    public static CurrentSessionDataManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xdg_session", Context.MODE_PRIVATE);
        String id = sp.getString("guest_unique_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("guest_unique_id", id).apply();
        }
        guestUniqueID = id;
    }

    public String getGuestUniqueID() {
        return guestUniqueID;
    }
}
