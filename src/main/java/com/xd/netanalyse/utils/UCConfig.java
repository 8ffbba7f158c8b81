/*
 * Holds SDK settings, set either through the constructors or through the chained setters, each of
 * which returns this. handleConfig turns the chosen log level into the static JLog visibility
 * flags. Its effect is therefore process-wide, and it only takes hold when called after the level
 * is set.
 */
package com.xd.netanalyse.utils;

public class UCConfig {

    /**日志输出等级*/
    private LogLevel logLevel;

    private boolean isAutoDetect;

    /**
     * Only the three- and four-argument constructors and setUploadUdpLog change this from 300; the
     * value is stored as given.
     */
    private int uploadUdpLog = 300;

    /**
     * Only the four-argument constructor or setOpenGateway can switch this off.
     */
    private boolean isOpenGateway = true;

    /**网关定时任务间隔，单位秒；getter 返回毫秒*/
    private long gatewayTimetaskTime = 300;

    public enum LogLevel {
        RELEASE,
        DEBUG,
        TEST
    }

    public UCConfig(LogLevel logLevel, boolean isAutoDetect) {
        this.logLevel = logLevel;
        this.isAutoDetect = isAutoDetect;
    }

    public UCConfig(LogLevel logLevel, boolean isAutoDetect, int uploadUdpLog) {
        this.logLevel = logLevel;
        this.isAutoDetect = isAutoDetect;
        this.uploadUdpLog = uploadUdpLog;
    }

    public UCConfig(LogLevel logLevel, boolean isAutoDetect, int uploadUdpLog,boolean isOpenGateway ) {
        this.logLevel = logLevel;
        this.isAutoDetect = isAutoDetect;
        this.uploadUdpLog = uploadUdpLog;
        this.isOpenGateway=isOpenGateway;
    }

    /**
     * The shorter constructors all chain to the two-argument one, so values not given fall back to
     * RELEASE logging, auto-detect on and the field defaults above.
     */
    public UCConfig(boolean isAutoDetect) {
        this(LogLevel.RELEASE, isAutoDetect);
    }

    public UCConfig(LogLevel logLevel) {
        this(logLevel, true);
    }

    public UCConfig() {
        this(LogLevel.RELEASE, true);
    }


    public void handleConfig(){
        // A null logLevel makes this switch throw NullPointerException. RELEASE keeps only INFO
        // and ERROR output, DEBUG enables everything except TEST, and TEST enables all six flags.
        switch (logLevel){
            case TEST:
                JLog.SHOW_TEST = true;
                JLog.SHOW_DEBUG = true;
                JLog.SHOW_VERBOSE = true;
                JLog.SHOW_INFO = true;
                JLog.SHOW_WARN = true;
                JLog.SHOW_ERROR = true;
                break;
            case DEBUG:
                JLog.SHOW_TEST = false;
                JLog.SHOW_DEBUG = true;
                JLog.SHOW_VERBOSE = true;
                JLog.SHOW_INFO = true;
                JLog.SHOW_WARN = true;
                JLog.SHOW_ERROR = true;
                break;
            case RELEASE:
                JLog.SHOW_TEST = false;
                JLog.SHOW_DEBUG = false;
                JLog.SHOW_VERBOSE = false;
                JLog.SHOW_INFO = true;
                JLog.SHOW_WARN = false;
                JLog.SHOW_ERROR = true;
                break;
            default:
                break;
        }



    }

    public UCConfig setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public boolean isAutoDetect() {
        return isAutoDetect;
    }

    public UCConfig setAutoDetect(boolean autoDetect) {
        isAutoDetect = autoDetect;
        return this;
    }

    public int getUploadUdpLog() {
        return uploadUdpLog;
    }

    public UCConfig setUploadUdpLog(int uploadUdpLog) {
        this.uploadUdpLog = uploadUdpLog;
        return this;
    }

    public boolean isOpenGateway() {
        return isOpenGateway;
    }

    public UCConfig setOpenGateway(boolean openGateway) {
        isOpenGateway = openGateway;
        return this;
    }

    public long getGatewayTimetaskTime() {
        // The stored seconds are converted on every read, so after setGatewayTimetaskTime(60) this
        // returns 60000.
        return gatewayTimetaskTime*1000L;
    }

    public UCConfig setGatewayTimetaskTime(long gatewayTimetaskTime) {
        this.gatewayTimetaskTime = gatewayTimetaskTime;
        return this;
    }
}
