/*
 * Checks the static helpers of CommonUtil against the Robolectric application. It covers
 * notification state and the settings intent it opens, how launchMarketDetail chooses between a
 * TapTap deep link and a market link, and package, resource, process and version lookups. Intents
 * the helpers start are read back through the shadows of the application and of a test activity.
 */
package com.zenlelix.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    @Test
    public void notificationsEnabledOnlyWithTheChannelAndTheSwitchOn() {
        // Notifications count as enabled only once CreateDownloadNtfChanel has made its channel.
        // They stop counting when the manager's switch is turned off.
        assertFalse(CommonUtil.isNotificationEnabled(app));
        CommonUtil.CreateDownloadNtfChanel(app);
        assertTrue(CommonUtil.isNotificationEnabled(app));
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(CommonUtil.isNotificationEnabled(app));

        // gotoSet opens the app notification settings with this package named in the extra.
        CommonUtil.gotoSet(app);
        Intent settings = shadowApp.getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void launchMarketDetailPrefersTheTapTapDeepLink() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadowGame = shadowOf(game);
        // An empty game package starts nothing.
        CommonUtil.launchMarketDetail(game, "", "com.taptap", "taptap://taptap.com", "123");
        assertNull(shadowGame.getNextStartedActivity());

        // With a deep link and an app id, the TapTap link wins: the base link plus
        // /app?app_id=123&source=outer|update.
        CommonUtil.launchMarketDetail(game, "com.game", "com.taptap", "taptap://taptap.com", "123");
        assertEquals("taptap://taptap.com/app?app_id=123&source=outer|update",
                shadowGame.getNextStartedActivity().getDataString());

        // Without a deep link, a market details link for the game is sent to the given store
        // package.
        CommonUtil.launchMarketDetail(game, "com.game", "com.android.vending", "", "");
        Intent market = shadowGame.getNextStartedActivity();
        assertEquals("market://details?id=com.game", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        // A null store leaves the package unset, so any app that handles market links may open it.
        CommonUtil.launchMarketDetail(game, "com.game", null, "", "");
        Intent anyStore = shadowGame.getNextStartedActivity();
        assertEquals("market://details?id=com.game", anyStore.getDataString());
        assertNull(anyStore.getPackage());
    }

    @Test
    public void packageAndResourceHelpers() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing the package makes isMartketInstalled true for that name only.
        shadowOf(app.getPackageManager()).installPackage(store);
        assertTrue(CommonUtil.isMartketInstalled(app, "com.android.vending"));
        assertFalse(CommonUtil.isMartketInstalled(app, "com.taptap"));

        // A known name gives its R id, and an unknown name gives 0.
        assertEquals(com.zenlelix.RODevelop.R.string.app_name, CommonUtil.getIdentifier(app, "app_name", "string"));
        assertEquals(0, CommonUtil.getIdentifier(app, "no_such_name", "string"));
        assertEquals(app.getPackageName(), CommonUtil.getCurProcessName(app));
        assertEquals("", CommonUtil.getHumesdkChannel(app));
        // Reports the API level the test device runs, which is 35 here.
        assertEquals(35, CommonUtil.GetAndroidVersion());
    }
}
