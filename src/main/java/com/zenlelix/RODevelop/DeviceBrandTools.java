/*
 * Identifies the device's vendor skin either by reading a system property through the hidden
 * android.os.SystemProperties.get method or by comparing Build.MANUFACTURER case-insensitively. A
 * lazily created singleton offers one boolean query per vendor. The property-based queries go
 * through getSystemProperty, which resolves the reflective Method once and caches it in a shared
 * static. It turns any lookup or invocation failure into an empty string, so those queries answer
 * false rather than throwing.
 */
package com.zenlelix.RODevelop;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceBrandTools {
    /**
     * Singleton holder, written only inside the class-locked double check in getInstance.
     */
    private static DeviceBrandTools _deviceBrandTools;
    /**
     * Reflected SystemProperties.get(String, String), shared by all callers and resolved at most
     * once. It is volatile so the write made under the lock is seen by threads that skip the lock.
     */
    private static volatile Method _get;

    public static DeviceBrandTools getInstance() { // 全局唯一
        if (_deviceBrandTools == null) {
            synchronized (DeviceBrandTools.class) {
                if (_deviceBrandTools == null) { // double check
                    _deviceBrandTools = new DeviceBrandTools();
                }
            }
        }
        return _deviceBrandTools;
    }

    public final boolean isMiui() { // "ro.miui.ui.version.name" 小米
        return CheckBySystemProperty("ro.miui.ui.version.name");
    }


    public final boolean isHuawei() { // "ro.build.version.emui" 华为
        return CheckBySystemProperty("ro.build.version.emui");
    }

    public final boolean isSamsung() { // "samsung" 三星
        return CheckByManufacturer("samsung");
    }


    public final boolean isVivo() { // "ro.vivo.os.name" VIVO
        return CheckBySystemProperty("ro.vivo.os.name");
    }

    public final boolean isOppo() { // oppo
        return CheckByManufacturer("oppo");
    }

    public final boolean isLenovo() { // Lenovo
        return CheckByManufacturer("lenovo");
    }

    private boolean CheckByManufacturer(String brand) {
        return brand.equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * True only when the property holds a non-empty value; an unset key reads back as the empty
     * default passed in getSystemProperty.
     */
    private boolean CheckBySystemProperty(String key) {
        return !TextUtils.isEmpty(getSystemProperty(key));
    }

    public String getSystemProperty(String key) {
        if (key == null) {
            return "";
        }
        try {
            if (_get == null) {
                synchronized (DeviceBrandTools.class) {
                    if (_get == null) {
                        Class SystemPropertiesClass = Class.forName("android.os.SystemProperties");
                        _get = SystemPropertiesClass.getMethod("get", String.class, String.class);
                    }
                }
            }

            if (_get != null) {
                // The empty-string default means an unset property and a failed call look the same
                // to every caller.
                return (String) _get.invoke(null, key, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
