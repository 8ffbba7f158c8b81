/*
 * Measures UDP round-trip delay to one host and port by sending a small datagram on a
 * java.util.Timer and waiting up to a socket timeout for a reply. run() opens the socket and
 * schedules the task. Each tick records one UdppingSingleResult, reports it through
 * UdppingCallback.onPing, and feeds two lists: uploadResults goes to UdppingResultCallback in
 * batches of uploadTime, and lossRateResults is summarized by getLossData every
 * lossCallbackWithTimes ticks. stop() closes the socket, cancels the timer and flushes the pending
 * batch flagged as final. A timeout counts as a ping whose delay equals the timeout; any other
 * error ends the run.
 */
package com.xd.netanalyse.command.net.udp;

import com.xd.netanalyse.UCNetAnalysisManager;
import com.xd.netanalyse.command.UCommandPerformer;
import com.xd.netanalyse.utils.JLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Udpping implements UCommandPerformer {

    protected final String TAG = getClass().getSimpleName();
    private volatile boolean isStart = true;
    private DatagramSocket ds;
    private Config config;
    /**
     * Pings since the last batch upload; it is cleared after each regular onResult call.
     */
    private List<UdppingSingleResult> uploadResults;
    /**
     * Pings since the last loss summary; it is cleared after each onContainerLoss call.
     */
    private List<UdppingSingleResult> lossRateResults;
    private TimerTask timerTask;
    private Timer timer;
    private long start;
    /**
     * Lets stop(), the task's catch and run()'s catch call timer.cancel at most once between them.
     */
    private boolean isCancel;
    private UdppingCallback udppingCallback;
    private UdppingResultCallback resultCallback;
    /**
     * Ticks since the last batch upload. Timer runs every tick on its single thread, so ticks
     * never increment it concurrently.
     */
    private volatile int resultCount;




    public Udpping(Config config, UdppingCallback udppingCallback) {
        // A null config falls back to the defaults: port 4000, a 400 ms timeout, batches of 300,
        // summaries every 10 pings and a 1000 ms period.
        this.config = (config == null ? new Config() : config);
        this.udppingCallback = udppingCallback;
    }

    public Udpping(UdppingCallback udppingCallback) {
        this.config = new Config();
        this.udppingCallback = udppingCallback;
    }


    @Override
    public void stop() {
        // Closing first unblocks a receive in progress. DatagramSocket.receive then throws a
        // SocketException, which is not an InterruptedIOException, so the task's outer catch runs,
        // finds isCancel already set and only rechecks the socket.
        safeClose();

        if (!isCancel && timer != null) {
            isCancel = true;
            timer.cancel();
        }

        if (resultCallback != null && uploadResults != null) {
            // The copy gives the callback a list that later clears cannot touch; true marks this
            // batch as the final one.
            resultCallback.onResult(new ArrayList<>(uploadResults), true);
        }



    }


    private void safeClose() {
        // The isClosed check lets stop and both catch paths call this in any order.
        if (ds != null && !ds.isClosed()) {
            ds.close();
        }
    }

    @Override
    public void run() {
        try {

            JLog.T(TAG, "###############################################prepared");
            uploadResults = Collections.synchronizedList(new ArrayList<>());
            lossRateResults = new ArrayList<>();

            // Made first, so that a failure below finds a timer to cancel in the catch.
            timer = new Timer();
            // The socket takes an ephemeral local port and is reused for every ping. Its
            // SO_TIMEOUT, in milliseconds, bounds each receive, so a missing reply surfaces as a
            // SocketTimeoutException, which is an InterruptedIOException.
            ds = new DatagramSocket();

            // 设置读取超时时间，毫秒为单位
            ds.setSoTimeout(config.getTimeout());
            // The name is resolved once here. A lookup failure goes to the outer catch, and
            // nothing is scheduled.
            InetAddress addr = InetAddress.getByName(config.getTargetIp());
            // This one packet is resent on every tick. The payload is ASCII, so its char count
            // equals its byte count.
            final DatagramPacket dp = new DatagramPacket("From Client".getBytes(), "From Client".length(), addr, config.getPort());
            JLog.T(TAG, "############################################### port " + config.getPort() + "  targetIp = " + config.getTargetIp());
            //1.发送数据接收数据  判断超时时间
            //2.计时
            //3.计数

            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // start is taken before send, so the measured delay includes the send
                            // call.
                            start = System.currentTimeMillis();
                            ds.send(dp);
                            // 构造接收datagramPacket用于接收server发回的数据
                            byte[] buf = new byte[1024];
                            DatagramPacket receivePacket = new DatagramPacket(buf, buf.length);
                            try {
                                ds.receive(receivePacket);
                                // 判断接收到的数据是否来自目标服务器
                                if (receivePacket.getAddress().equals(addr) && receivePacket.getPort() == config.getPort()) {
                                    long end = System.currentTimeMillis();
                                    long delay = end - start;

                                    UdppingSingleResult result = new UdppingSingleResult();
                                    result.setTargetPort(config.getPort());
                                    result.setTargetServerIp(config.getTargetIp());
                                    result.setDelay(delay);
                                    result.setNetLevel(UCNetAnalysisManager.netLevel);
                                    // ttl 0 marks an answered ping; the timeout branch uses -1.
                                    result.setTtl(0);
                                    result.setTimeStartPing(start);
                                    uploadResults.add(result);
                                    lossRateResults.add(result);

                                    OpenUdppingModel model = new OpenUdppingModel();
                                    model.setDelay(delay);
                                    if (udppingCallback != null) {
                                        udppingCallback.onPing(model);
                                    }
                                    String data = new String(receivePacket.getData() , 0 , receivePacket.getLength());
                                    System.out.println("##########################################" + data);

                                } else{
                                        throw new IOException("Received packet from an unknown source");
                                    }
                            } catch (InterruptedIOException e) {
                                // A receive timeout lands here. The ping counts as lost with its
                                // delay set to the full timeout (400 ms by default), and the tick
                                // goes on to the counting below.
                                OpenUdppingModel model = new OpenUdppingModel();
                                model.setDelay(config.getTimeout());
                                UdppingSingleResult result = new UdppingSingleResult();
                                result.setTargetPort(config.getPort());
                                result.setTargetServerIp(config.getTargetIp());
                                result.setDelay(config.getTimeout());
                                result.setTimeOut(true);
                                result.setTtl(-1);
                                result.setNetLevel(UCNetAnalysisManager.netLevel);
                                result.setTimeStartPing(start);
                                uploadResults.add(result);
                                lossRateResults.add(result);
                                if (udppingCallback != null) {
                                    udppingCallback.onPing(model);
                                }


                            }

                            // This runs for replies and timeouts alike, so each tick is counted
                            // once.
                            resultCount++;

                            // 符合上传条件, 上传
                            if (resultCount == config.getUploadTime()) {
                                // With the defaults, 300 ticks about 1000 ms apart gives roughly
                                // one batch every five minutes. The reset to 0 also passes the
                                // modulo check below on the same tick.
                                resultCount = 0;

                                if (resultCallback != null) {
                                    // The copy outlives the clear that follows; false marks a
                                    // regular batch.
                                    resultCallback.onResult(new ArrayList<>(uploadResults), false);
                                }

                                uploadResults.clear();
                            }

                            //每 lossCallbackWithTimes 个包计算一次数据给到客户
                            if (resultCount % config.getLossCallbackWithTimes() == 0) {
                                // 计算丢包率，平均延时等数据 然后给到客户
                                if (udppingCallback != null) {
                                    // With the defaults this fires every 10 ticks, and the window
                                    // holds those 10 results.
                                    udppingCallback.onContainerLoss(getLossData(lossRateResults));
                                }
                                //然后清空集合
                                lossRateResults.clear();

                            }

                        } catch (Exception e) {
                            // Send failures and unknown-source replies end up here. Cancelling the
                            // timer stops all further ticks.
                            e.printStackTrace();
                            if (!isCancel) {
                                isCancel = true;
                                timer.cancel();
                            }
                            safeClose();

                        }
                    }
                };
            }
            // A periodic schedule is fixed-delay: the first ping goes out at once and later ones
            // about timeTaskTime ms apart. A receive that waits past the period delays the next
            // tick rather than overlapping it.
            timer.schedule(timerTask, 0, config.getTimeTaskTime());
        } catch (Exception e) {
            e.printStackTrace();
            if (!isCancel) {
                isCancel = true;
                timer.cancel();
            }

            safeClose();
            JLog.E(TAG, "###############################################Exception");
        }
    }


    /**
     * Example with 10 results, 8 replies at 50 ms and 2 timeouts at 400 ms: the lossRate is 20
     * (percent), totalDelay is 1200, and dividing by the 10 results gives an aveDelay of 120. The
     * answered-only mean is 400 / 8 = 50. A null list returns a model with every field zero.
     */
    private OpenUdppingLossModel getLossData(List<UdppingSingleResult> data) {
        OpenUdppingLossModel model = new OpenUdppingLossModel();
        if (data != null) {
            // 总结
            int totalLossCount = 0;
            long totalDelay = 0;
            long answeredDelay = 0;
            int noLossCount = 0;
            for (UdppingSingleResult result : data) {
                if (result.isTimeOut()) {
                    totalLossCount++;
                }

                totalDelay += result.getDelay();

                // 不包含超时的延时
                if (!result.isTimeOut()) {
                    answeredDelay += result.getDelay();
                    noLossCount++;
                }
            }
            model.setLossRate(totalLossCount * 100 / data.size());
            model.setAveDelay(totalDelay / data.size());
            // The zero check keeps a window made only of timeouts from dividing by zero, so its
            // answered-only mean is reported as 0.
            model.setNotContainTimerOutaveDelay(noLossCount == 0 ? 0 : answeredDelay / noLossCount);
        }
        return model;
    }



    public UdppingResultCallback getResultCallback() {
        return resultCallback;
    }

    public void setResultCallback(UdppingResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }


    /**
     * Settings for one Udpping; setters return this so calls can be chained.
     */
    public static class Config {
        //目标地址
        private String targetIp =  "203.0.113.75";
        //目标端口
        private int port = 4000;

        //ping单个的time超时
        private int timeout = 400;

        //上报的次数上限
        private int uploadTime = 300;


        //丢包率统计回调的次数时间
        private int lossCallbackWithTimes = 10;

        //定时任务时间
        private long timeTaskTime = 1000;



        public Config() {

        }

        /**
         * Sets only the address and port; the other settings keep their defaults.
         */
        public Config(String targetIp, int port) {
            this.targetIp = targetIp;
            this.port = port;
        }


        public int getTimeout() {
            return timeout;
        }

        /**
         * In milliseconds. It is applied once as the socket's SO_TIMEOUT and is also reported as
         * the delay of every lost ping.
         */
        public Config setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public String getTargetIp() {
            return targetIp;
        }

        public Config setTargetIp(String targetIp) {
            this.targetIp = targetIp;
            return this;
        }

        public int getPort() {
            return port;
        }

        public Config setPort(int port) {
            this.port = port;
            return this;
        }

        public int getUploadTime() {
            return uploadTime;
        }

        /**
         * A batch is sent only when the tick count equals this value exactly.
         */
        public Config setUploadTime(int uploadTime) {
            this.uploadTime = uploadTime;
            return this;
        }

        public int getLossCallbackWithTimes() {
            return lossCallbackWithTimes;
        }

        /**
         * Also the divisor for the window mean. A value of zero makes the per-tick modulo throw
         * ArithmeticException.
         */
        public Config setLossCallbackWithTimes(int lossCallbackWithTimes) {
            this.lossCallbackWithTimes = lossCallbackWithTimes;
            return this;
        }

        public long getTimeTaskTime() {
            return timeTaskTime;
        }

        /**
         * Milliseconds between ticks, passed to Timer.schedule, which rejects a period of zero or
         * less.
         */
        public Config setTimeTaskTime(long timeTaskTime) {
            this.timeTaskTime = timeTaskTime;
            return this;
        }
    }


}
