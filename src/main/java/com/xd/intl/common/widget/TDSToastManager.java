/*
 * Shows one loading indicator at a time over an activity, and takes it away.
 */
package com.xd.intl.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.xd.intl.common.utils.ActivityUtils;

/**
 * One shared instance holds at most one loading dialog and the activity it was built on.
 */
public final class TDSToastManager {
    private static final TDSToastManager INSTANCE = new TDSToastManager();

    private Dialog loading;
    private Activity owner;

    private TDSToastManager() {
    }

    public static TDSToastManager instance() {
        return INSTANCE;
    }

    public void showLoading(Activity activity) {
        // Clearing first keeps a second call from leaving an earlier dialog on screen; for a dead
        // activity both fields then stay null.
        dismiss();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        owner = activity;
        loading = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        loading.setContentView(new ProgressBar(activity));
        // Back can't close it; only dismiss does.
        loading.setCancelable(false);
        loading.show();
    }

    public void dismiss() {
        if (loading != null) {
            // With a dead owner the dialog isn't dismissed, yet both fields are still cleared.
            if (loading.isShowing() && ActivityUtils.isActivityAlive(owner)) {
                loading.dismiss();
            }
            loading = null;
            owner = null;
        }
    }
}
