/*
 * The udpping report: base fields from the tag, IP info and user data, plus delays, address,
 * domain and device.
 */
package com.xd.netanalyse.command.net.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xd.netanalyse.api.bean.DeviceInfo;
import com.xd.netanalyse.api.bean.IpInfoBean;
import com.xd.netanalyse.api.bean.ReportTagBean;
import com.xd.netanalyse.module.UserDefinedData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReportUdpingBeanTest {

    @Test
    public void reportHoldsBaseFieldsDelaysAndDevice() throws Exception {
        // The tag supplies the app key and timestamp, and the user-defined map is copied into its
        // own object.
        ReportUdpingBean bean = new ReportUdpingBean(new ReportTagBean("app-1", 1700000000000L),
                new IpInfoBean("127.0.0.1"), new UserDefinedData(Collections.singletonMap("role", "r9")));
        // The delays are set as strings but come out as JSON numbers, as asserted below.
        bean.setUdppingStrResults(Arrays.asList("12", "40"));
        bean.setDstIp("127.0.0.1");
        bean.setDomain("localhost");
        DeviceInfo device = new DeviceInfo();
        device.setBrand("acme");
        device.setCurrentStrength(-60);
        // Device fields are renamed on output; currentStrength is written as strength.
        bean.setDeviceInfo(device);

        // Reparsing the text checks what is actually serialised, not just the JSONObject in
        // memory.
        JSONObject json = new JSONObject(bean.toJson().toString());
        // The action is fixed by the bean and is never set here.
        assertEquals("udpping", json.getString("action"));
        assertEquals("app-1", json.getJSONObject("tag").getString("app_key"));
        assertEquals(1700000000000L, json.getJSONObject("tag").getLong("timestamp"));
        assertEquals("127.0.0.1", json.getJSONObject("ip_info").getString("ip"));
        assertEquals("r9", json.getJSONObject("user_defined").getString("role"));
        assertEquals("[12,40]", json.getString("delays"));
        assertEquals("127.0.0.1", json.getString("dst_ip"));
        assertEquals("localhost", json.getString("domain"));
        assertEquals("acme", json.getJSONObject("device").getString("brand"));
        assertEquals(-60, json.getJSONObject("device").getInt("strength"));
    }

    @Test
    public void missingPartsStayAsJsonNull() throws Exception {
        // All three constructor parts are null; each must read as null in the output, not as an
        // empty object.
        JSONObject json = new JSONObject(new ReportUdpingBean(null, null, null).toJson().toString());
        assertTrue(json.isNull("tag"));
        assertTrue(json.isNull("ip_info"));
        assertTrue(json.isNull("user_defined"));
        assertTrue(json.isNull("device"));
        // With no delays set, the list defaults to an empty array.
        assertEquals("[]", json.getString("delays"));
    }
}
