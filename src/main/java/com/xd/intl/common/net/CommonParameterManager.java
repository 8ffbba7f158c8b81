/*
 * Holds the common parameters that go with every SDK request as headers and that pages read
 * through getDeviceInfo. XDGSDK sets the loader at start; before that there is none.
 */
package com.xd.intl.common.net;

import android.content.Context;

import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.DeviceUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.HashMap;
import java.util.Map;

public final class CommonParameterManager {
    private static final CommonParameterManager INSTANCE = new CommonParameterManager();

    /**
     * Null until init runs, so getArgumentsLoader returns null before XDGSDK.initSDK.
     */
    private ArgumentsLoader argumentsLoader;

    private CommonParameterManager() {
    }

    public static CommonParameterManager getInstance() {
        return INSTANCE;
    }

    /**
     * A second call replaces the loader with one holding the current package version.
     */
    public void init(Context context) {
        argumentsLoader = new ArgumentsLoader(DeviceUtils.getPackageVersion(context));
    }

    public ArgumentsLoader getArgumentsLoader() {
        return argumentsLoader;
    }

    /**
     * Only the app version is fixed when the loader is created. Client id, device id, OS version
     * and language are read on each convertToHeadMap call, so later changes to them show up in the
     * next request.
     */
    public static final class ArgumentsLoader {
        private final String appVersion;

        ArgumentsLoader(String appVersion) {
            this.appVersion = appVersion;
        }

        /**
         * Builds a new map on each call, so callers may change it freely.
         */
        public Map<String, String> convertToHeadMap(long time) {
            Map<String, String> map = new HashMap<>();
            map.put("clientId", XDConfigManager.getInstance().getXdClientId());
            map.put("did", CurrentSessionDataManager.getInstance().getGuestUniqueID());
            map.put("os", "Android");
            map.put("osVer", DeviceUtils.getOSVersion());
            map.put("appVer", appVersion);
            map.put("sdkLang", Res.INSTANCE.getLang());
            // The time comes in milliseconds and goes out in whole seconds, truncated by integer
            // division: 12345678 gives "12345".
            map.put("time", String.valueOf(time / 1000));
            return map;
        }
    }
}
