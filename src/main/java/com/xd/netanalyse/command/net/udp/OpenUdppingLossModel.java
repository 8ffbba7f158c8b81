/*
 * Holds the summary that Udpping.getLossData computes over one window of pings and writes it as
 * JSON for UdppingCallback.onContainerLoss.
 */
package com.xd.netanalyse.command.net.udp;

import com.xd.netanalyse.parser.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenUdppingLossModel implements JsonSerializable {

    /**
     * Mean over the window in which each timed-out ping counts as the full configured timeout.
     */
    private long aveDelay;
    //丢包率
    private int lossRate;
    //不包含超时的delay
    private long NotContainTimerOutaveDelay;

    public long getAveDelay() {
        return aveDelay;
    }

    public void setAveDelay(long aveDelay) {
        this.aveDelay = aveDelay;
    }

    public int getLossRate() {
        return lossRate;
    }

    public void setLossRate(int lossRate) {
        this.lossRate = lossRate;
    }

    public long getNotContainTimerOutaveDelay() {
        return NotContainTimerOutaveDelay;
    }

    public void setNotContainTimerOutaveDelay(long notContainTimerOutaveDelay) {
        NotContainTimerOutaveDelay = notContainTimerOutaveDelay;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("delay", aveDelay);
            jsonObject.put("lossrate", lossRate);
            // The answered-only mean delay is written under this key. On a JSONException the trace
            // is printed and the partly filled object is still returned.
            jsonObject.put("noContainTimeoutLossRate", NotContainTimerOutaveDelay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
