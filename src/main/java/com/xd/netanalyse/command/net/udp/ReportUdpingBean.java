/*
 * Builds an "udpping" report by adding the ping delays, destination address, domain and device
 * data to UCReportBean's JSON. The base fields come from super.toJson, which works from the tag,
 * IP info and user data passed to the constructor. This class only appends its own keys. Of its
 * own state, only udppingStrResults, dstIp, domain and deviceInfo reach the output.
 */
package com.xd.netanalyse.command.net.udp;

import com.xd.netanalyse.api.bean.DeviceInfo;
import com.xd.netanalyse.api.bean.IpInfoBean;
import com.xd.netanalyse.api.bean.ReportTagBean;
import com.xd.netanalyse.api.bean.UCReportBean;
import com.xd.netanalyse.module.UserDefinedData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportUdpingBean extends UCReportBean {

    private List<UdppingSingleResult> udppingSingleResults;
    private List<String> udppingStrResults;
    private  int pingStatus;
    private String dstIp;
    private String domain;
    private boolean isGateWay;
    private DeviceInfo deviceInfo;

    public ReportUdpingBean(ReportTagBean reportTagBean, IpInfoBean ipInfoBean, UserDefinedData userDefinedData) {
        super("udpping", reportTagBean, ipInfoBean, userDefinedData);
    }


    public List<UdppingSingleResult> getUdppingSingleResults() {
        return udppingSingleResults;
    }

    public void setUdppingSingleResults(List<UdppingSingleResult> udppingSingleResults) {
        this.udppingSingleResults = udppingSingleResults;
    }

    public List<String> getUdppingStrResults() {
        return udppingStrResults;
    }

    public void setUdppingStrResults(List<String> udppingStrResults) {
        this.udppingStrResults = udppingStrResults;
    }

    public int getPingStatus() {
        return pingStatus;
    }

    public void setPingStatus(int pingStatus) {
        this.pingStatus = pingStatus;
    }

    public String getDstIp() {
        return dstIp;
    }

    public void setDstIp(String dstIp) {
        this.dstIp = dstIp;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isGateWay() {
        return isGateWay;
    }

    public void setGateWay(boolean gateWay) {
        isGateWay = gateWay;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Serializes each UdppingSingleResult through its own toJson, so every element is an object
     * holding just the delay. A null list yields an empty array.
     */
    private JSONArray formatSingleResults() {
        JSONArray jsonArray = new JSONArray();
        if (udppingSingleResults != null) {
            for (UdppingSingleResult udppingSingleResult : udppingSingleResults) {
                jsonArray.put(udppingSingleResult.toJson());
            }
        }
        return jsonArray;
    }

    /**
     * Each string must parse as a decimal int. Integer.valueOf otherwise throws
     * NumberFormatException, which is not a JSONException and so escapes toJson. For example,
     * ["12", "40"] becomes [12,40], and null becomes [].
     */
    private JSONArray formatListString(List<String> stringList) {
        JSONArray jsonArray = new JSONArray();
        if (stringList != null) {
            for (String singleResult : stringList) {
                jsonArray.put(Integer.valueOf(singleResult));
            }
        }
        return jsonArray;
    }


    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // The array is stored as its string form, such as "[12,40]", not as a nested JSON
            // array.
            jsonObject.put("delays", formatListString(udppingStrResults).toString());
            jsonObject.put("dst_ip",dstIp );
            jsonObject.put("domain",domain );
            // JSONObject.NULL keeps the "device" key present with an explicit JSON null when no
            // device info is set.
            jsonObject.put("device", this.deviceInfo == null ? JSONObject.NULL : this.deviceInfo.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;

    }



}
