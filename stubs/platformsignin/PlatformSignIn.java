/*
 * Stand-in for the platforms' sign-in SDKs (TapTap, Google, Facebook, Apple, LINE, Twitter): no
 * real sign-in happens. signIn answers on the main thread with the device's account on that
 * platform and a fresh token valid for an hour, or with a cancel while the system property
 * "platformsignin.cancel" is "true" (the user backing out). A token reads "type|account|nonce", so
 * the SDK server stand-in can tell whose it is.
 */
package platformsignin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

public final class PlatformSignIn {
    public static final String CANCEL_PROPERTY = "platformsignin.cancel";
    public static final long TOKEN_LIFETIME_MS = 3600_000L;

    public interface Listener {
        void onSuccess(String accountId, String token, long expiresAt);

        void onCancel();
    }

    private PlatformSignIn() {
    }

    public static void signIn(Activity activity, String type, Listener listener) {
        boolean cancel = Boolean.getBoolean(CANCEL_PROPERTY);
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String accountId = type.toLowerCase() + "-" + device;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cancel) {
                listener.onCancel();
            } else {
                listener.onSuccess(accountId, type + "|" + accountId + "|" + UUID.randomUUID(),
                        System.currentTimeMillis() + TOKEN_LIFETIME_MS);
            }
        });
    }
}
