/*
 * Base of the probe's reports: toJson writes the action and, each under its own key, the tag, the
 * IP info and the user's data, with an explicit JSON null for any that is missing. Subclasses add
 * their own keys to this object.
 */
package com.xd.netanalyse.api.bean;

import com.xd.netanalyse.module.UserDefinedData;
import com.xd.netanalyse.parser.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UCReportBean implements JsonSerializable {
    private String action;
    private ReportTagBean reportTagBean;
    private IpInfoBean ipInfoBean;
    private UserDefinedData userDefinedData;

    public UCReportBean(String action, ReportTagBean reportTagBean, IpInfoBean ipInfoBean, UserDefinedData userDefinedData) {
        this.action = action;
        this.reportTagBean = reportTagBean;
        this.ipInfoBean = ipInfoBean;
        this.userDefinedData = userDefinedData;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            jsonObject.put("tag", toJsonOrNull(reportTagBean));
            jsonObject.put("ip_info", toJsonOrNull(ipInfoBean));
            jsonObject.put("user_defined", toJsonOrNull(userDefinedData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private static Object toJsonOrNull(JsonSerializable bean) {
        return bean == null ? JSONObject.NULL : bean.toJson();
    }
}
