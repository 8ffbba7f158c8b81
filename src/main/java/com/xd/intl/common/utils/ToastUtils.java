/*
 * Shows a short toast.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {
    }

    /**
     * A null context shows nothing. Toast.makeText needs a thread with a Looper, normally the main
     * thread.
     */
    public static void showShort(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
