/*
 * Converts a wrapper holding a domain list and an IP list into a JSONObject. The outer toJson
 * delegates to the nested DataBean under the key data, and DataBean renders each list as bracketed
 * text that it builds by hand.
 */
package com.xd.netanalyse.api.bean;

import com.xd.netanalyse.parser.JsonSerializable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IpListDataBean implements JsonSerializable {
    /**
     * Must be non-null when toJson runs, because toJson calls data.toJson() directly.
     */
    private DataBean data;

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data", data.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static class DataBean implements JsonSerializable {
        private List<String> domainlist;
        private List<String> iplist;

        @Override
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {

                // Each value is put as a String rather than a JSONArray, so the serialized JSON
                // holds each list as one quoted string.
                jsonObject.put("domainlist", getStrFromListString(domainlist));
                jsonObject.put("iplist", getStrFromListString(iplist));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Wraps each element in double quotes and ends it with a comma, except the last, which
         * closes the bracket. So the list a, b gives ["a","b"] and an empty list gives [].
         * Elements are appended as-is, without escaping.
         */
        private String getStrFromListString(List<String> data) {
            StringBuilder sb = new StringBuilder("[");
            if (data != null) {
                if (data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        if (i != (data.size() - 1)) {
                            sb.append("\"").append(data.get(i)).append("\",");
                        } else {
                            sb.append("\"").append(data.get(i)).append("\"]");
                        }
                    }
                } else {
                    sb.append("]");
                }
            } else {
                sb.append("]");
            }
            return sb.toString();
        }
    }
}
