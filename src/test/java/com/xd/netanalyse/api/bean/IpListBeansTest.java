/*
 * The IP list beans and the ping result bean as JSON: lists written as bracketed text.
 */
package com.xd.netanalyse.api.bean;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IpListBeansTest {

    @Test
    public void listsAndPingDataWriteTheirJson() throws Exception {
        // getIplist returns a list that can be added to directly, and reportAddrs is never set, so
        // the bean starts with empty lists.
        IpListModel model = new IpListModel();
        IpListModel.IpListDataBean data = new IpListModel.IpListDataBean();
        data.setDomainlist(Arrays.asList("a.test", "b.test"));
        data.getIplist().add("127.0.0.1");
        model.setData(data);
        // The model nests its bean's fields under a data key.
        JSONObject json = model.toJson().getJSONObject("data");
        assertEquals("[\"a.test\",\"b.test\"]", json.getString("domainlist"));
        assertEquals("[\"127.0.0.1\"]", json.getString("iplist"));
        assertEquals("[]", json.getString("reportAddrs"));

        PingDataBean ping = new PingDataBean();
        ping.setTTL(64);
        ping.setDelay(12);
        ping.setLoss(1);
        // toString gives compact JSON, with the TTL key in capitals.
        assertEquals("{\"TTL\":64,\"delay\":12,\"loss\":1}", ping.toString());
    }

    @Test
    public void parsedIpListWritesAbsentListAsEmpty() throws Exception {
        // The top-level IpListDataBean reads its list from the data wrapper; domainlist is absent
        // from the input.
        IpListDataBean bean = new Gson().fromJson("{\"data\":{\"iplist\":[\"127.0.0.1\",\"::1\"]}}",
                IpListDataBean.class);
        JSONObject json = bean.toJson().getJSONObject("data");
        assertEquals("[\"127.0.0.1\",\"::1\"]", json.getString("iplist"));
        // The list missing from the parsed input is still written as an empty array.
        assertEquals("[]", json.getString("domainlist"));
        IpListModel.IpListDataBean nested = new IpListModel.IpListDataBean();
        nested.setReportAddrs(null);
        // The nested bean's toJson has no data wrapper, and a list set to null is also written as
        // an empty array.
        assertEquals("[]", nested.toJson().getString("reportAddrs"));
    }
}
