/*
 * The device part of a report: build data, SIM operator, the network speeds the caller measured
 * and the current signal strength, as BaseUtil.getDeviceInfo fills them. Unset values are left
 * out of the JSON.
 */
package com.xd.netanalyse.api.bean;

import com.xd.netanalyse.parser.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each field stays null or 0 until BaseUtil.getDeviceInfo or another caller sets it, and toJson
 * reads whatever the fields hold at the time it is called.
 */
public class DeviceInfo implements JsonSerializable {
    private String brand;
    private String deviceModel;
    private String systemVersion;
    private String simOperator;
    private String simOperatorName;
    private String wifiNetWorkSpeed;
    private String mobileNetWorkSpeed;
    /**
     * Being an int, it is always written under "strength", so a strength never set appears as 0
     * rather than being left out like the String fields.
     */
    private int currentStrength;

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setSimOperator(String simOperator) {
        this.simOperator = simOperator;
    }

    public void setSimOperatorName(String simOperatorName) {
        this.simOperatorName = simOperatorName;
    }

    public void setWifiNetWorkSpeed(String wifiNetWorkSpeed) {
        this.wifiNetWorkSpeed = wifiNetWorkSpeed;
    }

    public void setMobileNetWorkSpeed(String mobileNetWorkSpeed) {
        this.mobileNetWorkSpeed = mobileNetWorkSpeed;
    }

    public void setCurrentStrength(int currentStrength) {
        this.currentStrength = currentStrength;
    }

    @Override
    public JSONObject toJson() {
        // The JSON keys differ from the field names: deviceModel goes out as "model", and the two
        // speeds go out as "wifi_speed" and "mobile_speed".
        JSONObject jsonObject = new JSONObject();
        // All puts share one try, and the catch only prints, so the object returned holds whatever
        // keys were put before a failing put.
        try {
            jsonObject.put("brand", brand);
            jsonObject.put("model", deviceModel);
            jsonObject.put("system_version", systemVersion);
            jsonObject.put("sim_operator", simOperator);
            jsonObject.put("sim_operator_name", simOperatorName);
            // The speeds are passed through as the caller's strings, with no parsing or unit
            // conversion.
            jsonObject.put("wifi_speed", wifiNetWorkSpeed);
            jsonObject.put("mobile_speed", mobileNetWorkSpeed);
            jsonObject.put("strength", currentStrength);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
