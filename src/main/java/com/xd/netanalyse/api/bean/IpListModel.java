/*
 * Holds network-probe settings (ping count, traceroute target, port and timeout, upload intervals,
 * gateway-probe switch, timer period) together with a payload of domain, IP and report-address
 * lists. Each setting has a field default and a plain getter/setter pair, and no setter checks
 * ranges. toJson writes only the payload under the key data, so none of the probe settings reach
 * the JSON. Inside this class the nested IpListDataBean shadows the top-level class of the same
 * name in this package, so the data field and its accessors use the nested type, which has the
 * extra reportAddrs list.
 */
package com.xd.netanalyse.api.bean;

import com.xd.netanalyse.parser.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IpListModel implements JsonSerializable {

    //ip_list返回数据体
    private IpListDataBean data;

    private int uploadUdpLog = 300;
    /**
     * 网关探测任务开关（仅master设备）  false-关，true-开
     */
    private boolean isOpenGateway = true;
    /**
     * 网关探测任务间隔
     * unit : ms
     */
    private long gatewayTimetaskTime = 300*1000;


    /**
     * 配置检测规则，发包数
     * default :  5
     */
    private int pingTimes = 5;

    /**
     * Ping 路由数量,
     * default : 0
     */
    private int pingRoutesTimes;

    /**
     * set traceroute simple -h 配置
     * default : "1.116.106.75"
     */
    private String targetIp = "1.116.106.75";
    /**
     * set traceroute simple -p 配置
     * default : 4000
     */
    private int port = 4000;
    /**
     * set traceroute max_ttl_hops-h 配置
     * default : 400毫秒
     */
    private int timeout = 400;
    /**
     * 定时上传 traceroute 数据 (单位s)
     * default : 5分钟
     */
    private int uploadTime = 300;

    /**
     * 丢包上传条件
     */
    private int lossCallbackWithTimes = 10;
    /**
     * 定时器打印操作配置
     * default : 1默认秒
     */
    private long timeTaskTime = 1000;


    /**
     * Returns null until setData is called, since the data field has no initializer.
     */
    public IpListDataBean getData() {
        return data;
    }

    /**
     * A non-null bean must be set before toJson runs, because toJson calls data.toJson() without a
     * null check.
     */
    public void setData(IpListDataBean data) {
        this.data = data;
    }

    public int getUploadUdpLog() {
        return uploadUdpLog;
    }

    public void setUploadUdpLog(int uploadUdpLog) {
        this.uploadUdpLog = uploadUdpLog;
    }

    public boolean isOpenGateway() {
        return isOpenGateway;
    }

    public void setOpenGateway(boolean openGateway) {
        isOpenGateway = openGateway;
    }

    /**
     * The default 300*1000 works out to 300000 ms, which is 300 s or five minutes.
     */
    public long getGatewayTimetaskTime() {
        return gatewayTimetaskTime;
    }

    public void setGatewayTimetaskTime(long gatewayTimetaskTime) {
        this.gatewayTimetaskTime = gatewayTimetaskTime;
    }

    public int getPingTimes() {
        return pingTimes;
    }

    public void setPingTimes(int pingTimes) {
        this.pingTimes = pingTimes;
    }

    /**
     * The field has no initializer, so this returns 0 until it is set.
     */
    public int getPingRoutesTimes() {
        return pingRoutesTimes;
    }

    public void setPingRoutesTimes(int pingRoutesTimes) {
        this.pingRoutesTimes = pingRoutesTimes;
    }

    public String getTargetIp() {
        return targetIp;
    }

    public void setTargetIp(String targetIp) {
        this.targetIp = targetIp;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(int uploadTime) {
        this.uploadTime = uploadTime;
    }

    public int getLossCallbackWithTimes() {
        return lossCallbackWithTimes;
    }

    public void setLossCallbackWithTimes(int lossCallbackWithTimes) {
        this.lossCallbackWithTimes = lossCallbackWithTimes;
    }

    /**
     * The default 1000 matches the one-second period given in the field comment, because the value
     * is in milliseconds.
     */
    public long getTimeTaskTime() {
        return timeTaskTime;
    }

    public void setTimeTaskTime(long timeTaskTime) {
        this.timeTaskTime = timeTaskTime;
    }

    /**
     * Only the payload is serialized; pingTimes, targetIp, port, the upload intervals and the
     * gateway settings are not written to this object.
     */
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


    /**
     * Static nested type that adds reportAddrs to the domain and IP lists and starts all three as
     * empty lists.
     */
    public static class IpListDataBean implements JsonSerializable {
        /**
         * Because the lists start empty, a fresh bean serializes each key as [].
         */
        private List<String> domainlist = new ArrayList<>();
        private List<String> iplist  = new ArrayList<>();
        private List<String> reportAddrs  = new ArrayList<>();


        /**
         * Getters return the live list, so a caller that adds to it changes what toJson writes
         * later.
         */
        public List<String> getReportAddrs() {
            return reportAddrs;
        }

        /**
         * Stores the given reference as-is. Later changes to the caller's list show up in this
         * bean's output.
         */
        public void setReportAddrs(List<String> reportAddrs) {
            this.reportAddrs = reportAddrs;
        }

        public List<String> getDomainlist() {
            return domainlist;
        }

        public void setDomainlist(List<String> domainlist) {
            this.domainlist = domainlist;
        }

        public List<String> getIplist() {
            return iplist;
        }

        public void setIplist(List<String> iplist) {
            this.iplist = iplist;
        }

        /**
         * Writes three keys, each holding a list rendered by getStrFromListString as a String
         * rather than a JSONArray.
         */
        @Override
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("domainlist", getStrFromListString(domainlist));
                jsonObject.put("iplist", getStrFromListString(iplist));
                jsonObject.put("reportAddrs", getStrFromListString(reportAddrs));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }


        /**
         * Same rendering as the top-level bean: each index is compared with size()-1 to choose
         * between a trailing comma and the closing bracket. For a, b, c the output is
         * ["a","b","c"], and an empty list gives [].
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
