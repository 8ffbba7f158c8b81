/*
 * Carries one ping's outcome to UdppingCallback.onPing and serializes it under "delay" and
 * "lossrate". Udpping fills only the delay, using the configured timeout when no reply arrived.
 */
package com.xd.netanalyse.command.net.udp;

import com.xd.netanalyse.parser.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenUdppingModel implements JsonSerializable {

    /**
     * Round trip in milliseconds, taken from System.currentTimeMillis differences.
     */
    private long delay;

    private int lossRate;

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public int getLossRate() {
        return lossRate;
    }

    public void setLossRate(int lossRate) {
        this.lossRate = lossRate;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("delay", delay);
            jsonObject.put("lossrate", lossRate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
