/*
 * Lenient number parsing: text that is no number gives 0.
 */
package com.xd.intl.common.utils;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Null, blank or malformed text gives 0. Whitespace is trimmed first, so " 2.5 " gives 2.5.
     */
    public static double toDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Values beyond int range or with a fraction, such as "3.0", also give 0.
     */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
