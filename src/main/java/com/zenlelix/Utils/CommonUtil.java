/*
 * Static Android helpers called from game code: resource lookup by name, and opening the app's
 * notification settings. Others check and create the notification channel whose id and name come
 * from the string resources chanelID and chanelDesc. The rest find the current process name, open
 * a store page, check whether a package is installed, and read the HumeSDK channel and the SDK
 * level. The only shared state is the installedMarkets cache, filled on the first
 * isMartketInstalled call.
 */
package com.zenlelix.Utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.bytedance.hume.readapk.HumeSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommonUtil {

    private static String TAG = "CommonUtil";
    private static List<String> installedMarkets;

    /**
     * Resolves a resource id by name in the app's own package; 0 means no such resource exists.
     */
    public static int getIdentifier(Context context, String resName, String resType){
        return context.getResources().getIdentifier(resName, resType, context.getPackageName());
    }

    public static void gotoSet(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        // NEW_TASK lets a non-activity context, such as the application context, start the
        // settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Notifications count as enabled only if the app-level switch is on and the channel named by
     * chanelID exists with an importance other than NONE. A missing channel, for which
     * getNotificationChannel returns null, or any other exception yields false.
     */
    public static boolean isNotificationEnabled(Context context) {
        try {
            boolean ret = true;
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            ret = notificationManagerCompat.areNotificationsEnabled();

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            String channelId = context.getResources().getString(getIdentifier(context, "chanelID", "string"));
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            ret = ret && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void CreateDownloadNtfChanel(Context context){
        String channelId = context.getResources().getString(getIdentifier(context, "chanelID", "string"));
        String channelName = context.getResources().getString(getIdentifier(context, "chanelDesc", "string"));
        // Low importance, with vibration, lights and sound turned off below, so notifications on
        // this channel arrive without sound, vibration or light.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        channel.enableVibration(false);
        channel.setVibrationPattern(null);
        channel.enableLights(false);
        channel.setSound(null, null);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }


    /**
     * Matches this process's pid against the running app processes and returns null when none
     * matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
    /**
     * When pkgName contains "taptap" and an app id is given, a deep link is tried first. For
     * example, schema "sch" and id "123" give "sch/app?app_id=123&source=outer|update". If
     * starting it throws, control falls through to the generic market link. An empty marketName
     * returns before anything is opened.
     */
    public static void launchMarketDetail(Context context, String marketName, String pkgName, String taptapSchema, String taptapAppID) {
        try {
            if(StringUtil.isEmptyOrNull(marketName)){
                return;
            }
            if (pkgName != null && pkgName.contains("taptap") && !StringUtil.isEmptyOrNull(taptapAppID))
            {
                try {
                    String deepLinkFormat = "%s/app?app_id=%s&source=outer|update";
                    String deepLink = String.format(Locale.getDefault(), deepLinkFormat, taptapSchema, taptapAppID);

                    Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(deepLink));
                    context.startActivity(deepLinkIntent);
                    return;
                } catch (Exception e){
                    // falls back to the generic market link below
                    Log.e(TAG, taptapSchema +"updateGameInTapTap failed");
                }
            }

            // marketName is the app id placed in the market URI; pkgName, when present, restricts
            // the intent to that store app.
            Uri uri = Uri.parse("market://details?id=" + marketName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if(!StringUtil.isEmptyOrNull(pkgName)){
                intent.setPackage(pkgName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The installed-package list is read once and kept for the life of the process, so packages
     * installed later are not seen. The lookup is an exact package-name match.
     */
    public static boolean isMartketInstalled(Context context, String marketName) {
        if (installedMarkets != null) {
            return installedMarkets.contains(marketName);
        } else {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packages = packageManager.getInstalledPackages(0);
            // Assigned before filling, so a null list from PackageManager leaves an empty cache
            // and every later call answers false.
            installedMarkets = new ArrayList<String>();
            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    String pkgName = packages.get(i).packageName;
                    Log.d("installed pkg name:", pkgName);
                    installedMarkets.add(pkgName);
                }
            }
            return installedMarkets.contains(marketName);
        }
    }

    public static String getHumesdkChannel(Context context) {
        return HumeSDK.getChannel(context);
    }

    public static int GetAndroidVersion(){
        return Build.VERSION.SDK_INT;
    }
}
