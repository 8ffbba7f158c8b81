/*
 * apiUrl gives the SDK server's URL for a path, on the host of the configured region, passed
 * through getReplacedHost, as every SDK host is before use. When the system property
 * "xdsdk.host" names a base URL (scheme and authority, for example http://127.0.0.1:8080), the
 * scheme and authority of the given URL are replaced by it; otherwise the URL stays as it is.
 */
package com.xd.intl.common.net;

import com.xd.intl.common.utils.XDConfigManager;

public final class HostManager {
    public static final String HOST_PROPERTY = "xdsdk.host";

    private HostManager() {
    }

    public static String apiUrl(String path) {
        return getReplacedHost((XDConfigManager.getInstance().isRegionTypeCN() ? "https://sdk-api.region-cn.example"
                : "https://sdk-api.region-global.example") + path);
    }

    public static String getReplacedHost(String url) {
        String target = System.getProperty(HOST_PROPERTY, "");
        if (url == null || target.isEmpty()) {
            return url;
        }
        int start = url.indexOf("://");
        int end = start < 0 ? 0 : start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        if (target.endsWith("/")) {
            target = target.substring(0, target.length() - 1);
        }
        return target + url.substring(end);
    }
}
