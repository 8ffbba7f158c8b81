/*
 * String checks used by CommonUtil.
 */
package com.zenlelix.Utils;

public class StringUtil {
    public static boolean isEmptyOrNull(String str) {
        return str == null || str.isEmpty();
    }
}
