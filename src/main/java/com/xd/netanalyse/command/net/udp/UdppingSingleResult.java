/*
 * Records one ping: its send time, round-trip delay, target address and port, timeout flag, ttl
 * marker, and the netLevel copied from UCNetAnalysisManager at that moment. Udpping fills
 * targetServerIp and targetPort, while the two-argument constructor fills dst_ip instead, and
 * dst_port is set only through its setter. toJson writes only the delay; getLossData reads the
 * delay and isTimeOut.
 */
package com.xd.netanalyse.command.net.udp;

import com.xd.netanalyse.parser.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UdppingSingleResult implements JsonSerializable {

    /**
     * In milliseconds. For a timed-out ping it holds the configured timeout, not a measured value.
     */
    private long delay;

    private String action = "udpping";
    private String dst_ip;

    //目地ip和port
    private String targetServerIp;
    private int targetPort;

    private int dst_port;

    /**
     * True only when the receive timed out; getLossData counts these as lost and leaves them out
     * of the answered-only mean.
     */
    private boolean isTimeOut;

    /**
     * Epoch milliseconds taken just before the datagram was sent.
     */
    private long timeStartPing;

    /**
     * Udpping stores 0 for an answered ping and -1 for a timeout; no packet TTL is read.
     */
    private int ttl;

    private int netLevel;

    public UdppingSingleResult() {
    }

    public int getNetLevel() {
        return netLevel;
    }

    public void setNetLevel(int netLevel) {
        this.netLevel = netLevel;
    }

    /**
     * The int delay widens to the long field. targetServerIp and the other fields stay at their
     * defaults.
     */
    public UdppingSingleResult(int delay, String dst_ip) {
        this.delay = delay;
        this.dst_ip = dst_ip;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDst_ip() {
        return dst_ip;
    }

    public void setDst_ip(String dst_ip) {
        this.dst_ip = dst_ip;
    }

    public String getTargetServerIp() {
        return targetServerIp;
    }

    public void setTargetServerIp(String targetServerIp) {
        this.targetServerIp = targetServerIp;
    }


    public int getTargetPort() {
        return targetPort;
    }

    public void setTargetPort(int targetPort) {
        this.targetPort = targetPort;
    }


    public int getDst_port() {
        return dst_port;
    }

    public void setDst_port(int dst_port) {
        this.dst_port = dst_port;
    }

    public boolean isTimeOut() {
        return isTimeOut;
    }

    public void setTimeOut(boolean timeOut) {
        isTimeOut = timeOut;
    }

    public long getTimeStartPing() {
        return timeStartPing;
    }

    public void setTimeStartPing(long timeStartPing) {
        this.timeStartPing = timeStartPing;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("delay", delay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
