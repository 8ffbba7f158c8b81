/*
 * The game's SDK settings, read by XDConfigManager from assets/XDConfig.json.
 */
package com.xd.intl.common;

import com.google.gson.annotations.SerializedName;

public class XDConfig {
    public String appId;
    public String clientId;
    public RegionType regionType;
    public String webPayUrl;
    public WeChatConfig weChatConfig;

    public static class WeChatConfig {
        public String appId;
    }

    public enum RegionType {
        @SerializedName("CN") CN("CN"),
        @SerializedName("Global") GLOBAL("Global");

        /**
         * Holds the same spelling as the JSON value.
         */
        public final String typeName;

        RegionType(String typeName) {
            this.typeName = typeName;
        }
    }
}
