/*
 * Builds a URI from a base and query parameters; null values are left out.
 */
package com.xd.intl.common.utils;

import android.net.Uri;

import java.util.Map;

public final class HttpUtils {
    private HttpUtils() {
    }

    public static Uri buildUri(Uri base, Map<String, String> query) {
        Uri.Builder builder = base.buildUpon();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (entry.getValue() != null) builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
