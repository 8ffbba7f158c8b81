/*
 * Static helpers for network diagnostics: closing several streams at once, building a DeviceInfo
 * from build properties, SIM operator data and caller-supplied speeds and signal strength, and
 * reading the Wi-Fi gateway address. getWifiRouteIPAddress first picks a connected NetworkInfo
 * through checkNetworkStatus_api23_up. It asks WifiManager for DHCP data only when that network is
 * Wi-Fi, and any other state yields an empty string.
 */
package com.xd.netanalyse.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import androidx.core.app.ActivityCompat;

import com.xd.netanalyse.api.bean.DeviceInfo;
import com.xd.netanalyse.module.UCNetworkInfo;

import java.io.Closeable;
import java.io.IOException;

public class BaseUtil {

    /**
     * A null or empty array does nothing and null elements are skipped. An IOException from one
     * close is logged and the loop moves on, so the remaining streams still close; unchecked
     * exceptions are not caught and propagate.
     */
    public static void closeAllCloseable(Closeable... closeableArr) {
        if (closeableArr == null) {
            return;
        }
        if (closeableArr.length <= 0) {
            return;
        }
        for (Closeable closeable : closeableArr) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    JLog.E("BaseUtil", "filterRsaKey occur error: " + e.getMessage());
                }
            }
        }
    }


    public static DeviceInfo getDeviceInfo(Context context, String wifiSpeed, String mobileSpeed, UCNetworkInfo uNetInfo) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setBrand(Build.BRAND);
        deviceInfo.setDeviceModel(Build.MODEL);
        deviceInfo.setSystemVersion(Build.VERSION.RELEASE);

        // Without READ_PHONE_STATE the operator code and name are left untouched in the new
        // DeviceInfo. uNetInfo is dereferenced below regardless, so it must not be null.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            deviceInfo.setSimOperator(tm.getSimOperator());
            deviceInfo.setSimOperatorName(tm.getSimOperatorName());
        }

        deviceInfo.setWifiNetWorkSpeed(wifiSpeed);
        deviceInfo.setMobileNetWorkSpeed(mobileSpeed);
        deviceInfo.setCurrentStrength(uNetInfo.getSignalStrength());
        return deviceInfo;
    }

    public static String getWifiRouteIPAddress(Context context) {
        //获取手机所有连接管理对象
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (manager != null) {
            networkInfo = checkNetworkStatus_api23_up(manager);
        }
        JLog.T("zx", "networkInfo--->" + (networkInfo == null ? "networkInfo = null" : networkInfo.toString()));

        // The gateway is returned only for a connected Wi-Fi network. Mobile, disconnected or
        // absent networks all fall through to the empty string, which stands for no address.
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                //获取wifi网关地址
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                String routerAddress = Formatter.formatIpAddress(dhcpInfo.gateway);

                JLog.T("zx", "wifi route ip：" + routerAddress);

                return routerAddress;
            }
        }
        return "";
    }

    /**
     * Prefers the active network when it is connected, otherwise scans every network and returns
     * the first connected one. When none is connected the result is the info of the last network
     * scanned, which may be null. When the network list is empty it is the disconnected active
     * info, so callers must still check isConnected.
     */
    private static NetworkInfo checkNetworkStatus_api23_up(ConnectivityManager connectivityManager) {
        NetworkInfo networkInfo = null;
        Network[] networks = connectivityManager.getAllNetworks();
        networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                return networkInfo;
            }
        }

        for (Network network : networks) {
            networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo != null) {
                if (networkInfo.isConnected()) {
                    return networkInfo;
                }
            }
        }

        return networkInfo;
    }

    /**
     * 将得到的int类型的IP转换为String类型
     *
     * @param ip int类型的IP
     * @return 点分形式的IP
     */
    private static String formatIP(int ip) {
        // DhcpInfo holds the first octet in the low byte, so bytes are read lowest first; for
        // example 0x0101A8C0 gives 192.168.1.1.
        return String.format("%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));
    }

    /**
     * 获取路由器的IP地址
     *
     * @param context 上下文
     * @return 网关IP
     */
    private static String getRouterIPAddress(Context context) {
        return formatIP(((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .getDhcpInfo().gateway);
    }


}
