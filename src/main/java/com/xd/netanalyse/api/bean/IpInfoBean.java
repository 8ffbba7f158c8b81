/*
 * The client's IP address as a report carries it.
 */
package com.xd.netanalyse.api.bean;

import com.xd.netanalyse.parser.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IpInfoBean implements JsonSerializable {
    private String ip;

    public IpInfoBean(String ip) {
        this.ip = ip;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // When ip is null, org.json's put removes the key, so toJson returns an empty object
            // rather than one with "ip": null.
            jsonObject.put("ip", ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
