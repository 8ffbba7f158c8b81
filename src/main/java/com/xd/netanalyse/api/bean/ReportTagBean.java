/*
 * Tags a report with the app it comes from and the time it was made.
 */
package com.xd.netanalyse.api.bean;

import com.xd.netanalyse.parser.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportTagBean implements JsonSerializable {
    private String appKey;
    private long timestamp;

    public ReportTagBean(String appKey, long timestamp) {
        this.appKey = appKey;
        this.timestamp = timestamp;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_key", appKey);
            jsonObject.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
