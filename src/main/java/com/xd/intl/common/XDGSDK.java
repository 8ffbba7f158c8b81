/*
 * The SDK's start. initSDK loads XDConfig.json and the common parameters, fetches the agreement
 * config from the SDK server and, when its version has not been accepted on this device, asks for
 * consent with AgreementDialogFragmentV2 (first-time texts when no version was ever accepted,
 * update texts otherwise). Accepting stores the version and finishes init: the modules present
 * are started and isInitialized turns true. Declining leaves the SDK uninitialised.
 */
package com.xd.intl.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tds.common.isc.IscServiceManager;
import com.xd.intl.common.entities.AgreementConfigV2;
import com.xd.intl.common.entities.AgreementConfigV2Wrapper;
import com.xd.intl.common.net.CommonParameterManager;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.common.net.XDHttpClient;
import com.xd.intl.common.ui.AgreementDialogFragmentV2;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class XDGSDK {
    /**
     * The preferences file and key that hold the last agreement version accepted on this device. A
     * missing key means none was ever accepted.
     */
    private static final String AGREEMENT_PREFS = "xdg_agreement";
    private static final String KEY_AGREEMENT_VERSION = "agreement_version";

    /**
     * Set only on the main thread and only ever to true, but readable from any thread through
     * isInitialized.
     */
    private static volatile boolean initialized;

    private XDGSDK() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * XDConfigManager is loaded first because isRegionTypeCN reads it. The request runs on the io
     * scheduler, and its result is handled on the main thread because checkAgreement may show a
     * dialog. A failed request is only logged: initialized stays false and nothing retries.
     */
    public static void initSDK(Activity activity) {
        XDConfigManager.getInstance().loadConfig(activity);
        CurrentSessionDataManager.getInstance().init(activity);
        CommonParameterManager.getInstance().init(activity);
        String url = HostManager.apiUrl("/api/init/v1/agreement?region="
                + (XDConfigManager.getInstance().isRegionTypeCN() ? "cn" : "global"));
        XDHttpClient.<AgreementConfigV2>get(url, AgreementConfigV2.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> checkAgreement(activity, config),
                        e -> XDLogger.e("initSDK: agreement config error: " + e.getMessage()));
    }

    private static void checkAgreement(Activity activity, AgreementConfigV2 config) {
        SharedPreferences sp = activity.getSharedPreferences(AGREEMENT_PREFS, Context.MODE_PRIVATE);
        String accepted = sp.getString(KEY_AGREEMENT_VERSION, null);
        String version = config.getAgreementVersion();
        // A blank version from the server skips consent, and so does a version equal to the stored
        // one. For example, stored "3" and server "3" finish init at once, while server "4" shows
        // the update texts.
        if (TextUtils.isEmpty(version) || version.equals(accepted)) {
            finishInit(activity);
            return;
        }
        // The request can finish after the activity is gone. In that case init stops here without
        // a dialog and without setting initialized.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            XDLogger.w("initSDK: activity gone before the agreement was shown");
            return;
        }
        boolean first = accepted == null;
        // Only title, summary and prompt differ between the first-time and update cases; the other
        // texts are passed through the same.
        AgreementConfigV2Wrapper wrapper = new AgreementConfigV2Wrapper(config.getAgreementRegion(),
                first ? config.getTitleFirst() : config.getTitle(),
                first ? config.getSummaryFirst() : config.getSummary(),
                first ? config.getPromptFirst() : config.getPrompt(),
                config.getAgree(), config.getDisagree(), config.getAgreeAll(), config.getOptions(),
                config.getCheckTip(), config.getUncheckTip());
        AgreementDialogFragmentV2.Companion.newInstance(wrapper, agree -> {
            if (agree) {
                // The version is stored before the modules start, so the next launch skips the
                // dialog even if a module fails to start.
                sp.edit().putString(KEY_AGREEMENT_VERSION, version).apply();
                finishInit(activity);
            } else {
                XDLogger.w("initSDK: agreement declined, SDK stays uninitialised");
            }
        }).show(activity.getFragmentManager(), AgreementDialogFragmentV2.TAG);
    }

    /**
     * Each module starts in its own try, so a module absent from the app only logs a warning and
     * does not stop the other. Initialized turns true even when both fail.
     */
    private static void finishInit(Activity activity) {
        try {
            // Registers the account service only once. When the account module is not in the app,
            // Class.forName throws and the exception is caught below.
            if (!IscServiceManager.hasService("XDAccount")) {
                IscServiceManager.register(Class.forName("com.xd.intl.account.IscXDAccountService"));
            }
            IscServiceManager.service("XDAccount").method("init").call(activity);
        } catch (Exception e) {
            XDLogger.w("initSDK: account module not started: " + e.getMessage());
        }
        try {
            // The payment module is reached by reflection with a null receiver, so its
            // init(Activity) has to be static.
            Class.forName("com.xd.intl.payment.XDGPayment").getMethod("init", Activity.class).invoke(null, activity);
        } catch (Exception e) {
            XDLogger.w("initSDK: payment module not started: " + e.getMessage());
        }
        initialized = true;
        XDLogger.i("initSDK: SDK initialized");
    }
}
