/*
 * Loads assets/XDConfig.json once at SDK start and answers what the SDK asks of it.
 */
package com.xd.intl.common.utils;

import android.content.Context;

import com.xd.intl.common.XDConfig;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public final class XDConfigManager {
    public static final String CONFIG_FILE = "XDConfig.json";
    private static final XDConfigManager INSTANCE = new XDConfigManager();

    /**
     * Null until loadConfig succeeds. While it is null, the getters fall back to an empty client
     * id and a non-CN region.
     */
    private XDConfig xdConfig;

    private XDConfigManager() {
    }

    public static XDConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Any failure, such as a missing asset or bad JSON, is only logged and leaves the previous
     * value in place. Call this before HostManager.apiUrl or another reader needs the region.
     */
    public void loadConfig(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            xdConfig = GsonUtils.getGson().fromJson(reader, XDConfig.class);
        } catch (Exception e) {
            XDLogger.e("read " + CONFIG_FILE + " error: " + e.getMessage());
        }
    }

    public XDConfig getXdConfig() {
        return xdConfig;
    }

    public String getXdClientId() {
        return xdConfig == null || xdConfig.clientId == null ? "" : xdConfig.clientId;
    }

    public boolean isRegionTypeCN() {
        // With no config the region is not CN, so HostManager.apiUrl picks the global host.
        return xdConfig != null && xdConfig.regionType == XDConfig.RegionType.CN;
    }
}
