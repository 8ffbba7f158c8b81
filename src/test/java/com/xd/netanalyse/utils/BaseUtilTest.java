/*
 * Device data, the Wi-Fi gateway lookup and closing several streams, on Robolectric's device.
 */
package com.xd.netanalyse.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.xd.netanalyse.module.UCNetworkInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.Closeable;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadowed so each test can set the active network and add or clear networks.
     */
    private final ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));

    private static NetworkInfo info(int type, boolean connected) {
        // Arguments are state, type, subtype, available and connected; only type and connection
        // vary.
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected);
    }

    private void setGateway() {
        DhcpInfo dhcp = new DhcpInfo();
        // The test expects this DhcpInfo int to read back as the dotted address asserted below.
        dhcp.gateway = 0x0101A8C0;
        shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
    }

    @Test
    public void deviceInfoAndWifiGateway() throws Exception {
        // The SIM fields are read only with this permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimOperator("00101");
        shadowOf(tm).setSimOperatorName("Test Operator");
        UCNetworkInfo net = new UCNetworkInfo(info(ConnectivityManager.TYPE_MOBILE, true));

        // The two speed strings are passed through to the JSON unchanged.
        JSONObject json = BaseUtil.getDeviceInfo(app, "5Mb/s", "2Mb/s", net).toJson();
        assertEquals(Build.BRAND, json.getString("brand"));
        assertEquals(Build.MODEL, json.getString("model"));
        assertEquals(Build.VERSION.RELEASE, json.getString("system_version"));
        assertEquals("00101", json.getString("sim_operator"));
        assertEquals("Test Operator", json.getString("sim_operator_name"));
        assertEquals("5Mb/s", json.getString("wifi_speed"));
        assertEquals("2Mb/s", json.getString("mobile_speed"));

        // A connected Wi-Fi as the active network is enough for the gateway lookup.
        connectivity.setActiveNetworkInfo(info(ConnectivityManager.TYPE_WIFI, true));
        setGateway();
        assertEquals("192.168.1.1", BaseUtil.getWifiRouteIPAddress(app));
    }

    @Test
    public void simDataNeedsPhoneStatePermission() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("00101");
        // Null speeds and network info are accepted without failing.
        JSONObject json = BaseUtil.getDeviceInfo(app, null, null, new UCNetworkInfo(null)).toJson();
        // Without the permission the key is left out entirely rather than written empty.
        assertFalse(json.has("sim_operator"));
    }

    @Test
    public void gatewayOnlyForAConnectedWifi() {
        setGateway();
        connectivity.clearAllNetworks();
        connectivity.setActiveNetworkInfo(info(ConnectivityManager.TYPE_MOBILE, true));
        // The gateway is ignored when a mobile network is active and connected, and the result is
        // an empty string rather than null.
        assertEquals("", BaseUtil.getWifiRouteIPAddress(app));

        // an idle active network: the scan finds the connected Wi-Fi
        connectivity.setActiveNetworkInfo(info(ConnectivityManager.TYPE_MOBILE, false));
        // Network id 7 is a connected Wi-Fi added next to the idle active network.
        connectivity.addNetwork(ShadowNetwork.newInstance(7), info(ConnectivityManager.TYPE_WIFI, true));
        assertEquals("192.168.1.1", BaseUtil.getWifiRouteIPAddress(app));

        connectivity.clearAllNetworks();
        connectivity.addNetwork(ShadowNetwork.newInstance(8), info(ConnectivityManager.TYPE_WIFI, false));
        // A Wi-Fi that is not connected yields no gateway, even though DhcpInfo still holds one.
        assertEquals("", BaseUtil.getWifiRouteIPAddress(app));
    }

    @Test
    public void closeAllGoesOnPastAFailingClose() {
        boolean[] closed = new boolean[1];
        Closeable failing = () -> {
            throw new IOException("disk gone");
        };
        // The IOException is swallowed, the null entry is skipped, and the last closeable is still
        // closed.
        BaseUtil.closeAllCloseable(failing, null, () -> closed[0] = true);
        assertTrue(closed[0]);
    }
}
