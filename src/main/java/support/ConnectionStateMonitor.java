/*
 * Watches the default network through ConnectivityManager and keeps its type (a
 * ConnectivityManager.TYPE_* value, -1 with no network) in netType; confirmedNetType is the type
 * the user accepted for downloading.
 */
package support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import helper.AppHelper;

public class ConnectionStateMonitor extends ConnectivityManager.NetworkCallback {
  public static int netType = -1;
  public static int confirmedNetType = -1;

  private final ConnectivityManager connectivityManager;

  public ConnectionStateMonitor(Context context) {
    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  public void init() {
    update();
    connectivityManager.registerDefaultNetworkCallback(this);
  }

  public void close() {
    connectivityManager.unregisterNetworkCallback(this);
  }

  @Override
  public void onAvailable(Network network) {
    update();
  }

  @Override
  public void onLost(Network network) {
    update();
  }

  private void update() {
    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    netType = info != null && info.isConnected() ? info.getType() : -1;
    AppHelper.d("ConnectionStateMonitor", "netType:" + netType);
  }
}
