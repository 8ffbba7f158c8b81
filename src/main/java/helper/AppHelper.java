/*
 * The downloader's app helper (XDDownload, DownloadService, support): switchable logging, resource
 * ids by name, and the app's notification permission and settings page.
 */
package helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.zenlelix.Utils.CommonUtil;

public class AppHelper {
  public static boolean logEnabled;

  /**
   * A debuggable build logs from the start; LogEnable switches it later.
   */
  public static void initEnv(Context context) {
    if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      logEnabled = true;
    }
  }

  public static void d(String tag, String message) {
    if (logEnabled) {
      Log.d(tag, message);
    }
  }

  public static void log(String tag, String message) {
    d(tag, message);
  }

  public static int getResId(Context context, String name, String type) {
    return CommonUtil.getIdentifier(context, name, type);
  }

  public static boolean isNtfEnable(Context context) {
    return NotificationManagerCompat.from(context).areNotificationsEnabled();
  }

  public static void goToNtfSettingView(Context context) {
    CommonUtil.gotoSet(context);
  }
}
