/*
 * Ping result that extends NetDataBean with TTL, delay and loss values and an attached
 * ConfigIntentModel. toJson adds the three numbers to the JSON the parent builds, and toString
 * returns that JSON as text.
 */
package com.xd.netanalyse.api.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PingDataBean extends NetDataBean {
    private int TTL;
    private int delay;
    private int loss;
    /**
     * Kept for callers through its getter and setter only; toJson does not write it.
     */
    private ConfigIntentModel intentModel;

    public int getTTL() {
        return TTL;
    }

    public void setTTL(int TTL) {
        this.TTL = TTL;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getLoss() {
        return loss;
    }

    public void setLoss(int loss) {
        this.loss = loss;
    }

    public ConfigIntentModel getIntentModel() {
        return intentModel;
    }

    public void setIntentModel(ConfigIntentModel intentModel) {
        this.intentModel = intentModel;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        // Starts from the parent's object and adds these keys on top. JSONObject.put replaces any
        // parent key with the same name.
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("TTL", TTL);
            jsonObject.put("delay", delay);
            jsonObject.put("loss", loss);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
