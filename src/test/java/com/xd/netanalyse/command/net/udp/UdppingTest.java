/*
 * UDP ping against echo sockets that the test opens on loopback: replies, timeouts, the loss
 * windows, the upload batches and a run whose target cannot be read.
 */
package com.xd.netanalyse.command.net.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xd.netanalyse.UCNetAnalysisManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UdppingTest {

    /**
     * Callbacks can come from the pinging side, so the results are gathered in copy-on-write
     * lists.
     */
    private final List<Long> delays = new CopyOnWriteArrayList<>();
    private final List<OpenUdppingLossModel> losses = new CopyOnWriteArrayList<>();
    private final List<List<UdppingSingleResult>> batches = new CopyOnWriteArrayList<>();
    private final List<Boolean> finals = new CopyOnWriteArrayList<>();
    /**
     * Counted down once for each reported loss window; ping waits on it.
     */
    private CountDownLatch lossLatch;
    private DatagramSocket server;

    @After
    public void tearDown() {
        if (server != null) {
            server.close();
        }
    }

    /** Opens a loopback socket that echoes every answerEvery-th datagram (0: none). */
    private int echo(int answerEvery) throws Exception {
        // Port 0 lets the system choose a free loopback port, which is then returned.
        server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            byte[] buf = new byte[1024];
            try {
                for (int n = 1; ; n++) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    server.receive(p);
                    // n counts datagrams from 1; with answerEvery 2 the 1st is dropped and the 2nd
                    // echoed, and so on.
                    if (answerEvery > 0 && n % answerEvery == 0) {
                        server.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                    }
                }
            } catch (Exception closed) {
                // the test closed the socket
            }
        });
        // Daemon, so the thread cannot keep the JVM alive if the socket is never closed.
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    /** Runs until the given number of loss windows have been reported, then stops. */
    private void ping(Udpping.Config config, int windows) throws Exception {
        lossLatch = new CountDownLatch(windows);
        Udpping udpping = new Udpping(config, new UdppingCallback() {
            @Override
            public void onPing(OpenUdppingModel model) {
                delays.add(model.getDelay());
            }

            @Override
            public void onContainerLoss(OpenUdppingLossModel model) {
                losses.add(model);
                lossLatch.countDown();
            }
        });
        udpping.setResultCallback((results, isFinal) -> {
            batches.add(results);
            finals.add(isFinal);
        });
        udpping.run();
        // Up to 20 seconds for the asked-for windows; stop afterwards sends any results not yet
        // uploaded.
        assertTrue(lossLatch.await(20, TimeUnit.SECONDS));
        udpping.stop();
    }

    @Test
    public void pingsEchoReportsWindowsAndBatches() throws Exception {
        // Static level that each single result is expected to copy, asserted as 3 below.
        UCNetAnalysisManager.netLevel = 3;
        int port = echo(1);
        // Windows of 2 pings and 3 windows awaited give 6 pings; upload time 4 gives one batch of
        // 4 that is not final, then the remaining 2 as the final batch at stop.
        ping(new Udpping.Config("127.0.0.1", port).setTimeout(2000).setTimeTaskTime(100)
                .setUploadTime(4).setLossCallbackWithTimes(2), 3);

        assertEquals(6, delays.size());
        for (long delay : delays) {
            assertTrue(delay >= 0 && delay < 2000);
        }
        assertEquals(3, losses.size());
        assertEquals(0, losses.get(0).getLossRate());
        // The window mean is an integer average of its two delays.
        assertEquals((delays.get(0) + delays.get(1)) / 2, losses.get(0).getAveDelay());
        assertEquals(losses.get(2).getAveDelay(), losses.get(2).toJson().getLong("delay"));

        assertEquals(2, batches.size());
        assertEquals(4, batches.get(0).size());
        assertFalse(finals.get(0));
        assertEquals(2, batches.get(1).size());
        assertTrue(finals.get(1));
        UdppingSingleResult first = batches.get(0).get(0);
        assertEquals(3, first.getNetLevel());
        assertEquals(port, first.getTargetPort());
        assertEquals("127.0.0.1", first.getTargetServerIp());
        // An answered ping has TTL 0, while a timed-out one gets -1.
        assertEquals(0, first.getTtl());
        assertFalse(first.isTimeOut());
        assertEquals(first.getDelay(), first.toJson().getLong("delay"));
    }

    @Test
    public void withoutEchoEachPingCountsTheTimeout() throws Exception {
        // Nothing is echoed, so both pings time out and each counts as the 50 ms timeout: loss
        // 100, mean 50.
        ping(new Udpping.Config("127.0.0.1", echo(0)).setTimeout(50).setTimeTaskTime(10)
                .setLossCallbackWithTimes(2), 1);

        assertEquals(50L, (long) delays.get(0));
        assertEquals(50L, (long) delays.get(1));
        OpenUdppingLossModel loss = losses.get(0);
        assertEquals(100, loss.getLossRate());
        assertEquals(50, loss.getAveDelay());
        // no answered ping in the window: its answered-only mean is 0, not a division by zero
        assertEquals(0, loss.toJson().getLong("noContainTimeoutLossRate"));
        UdppingSingleResult lost = batches.get(0).get(0);
        assertTrue(lost.isTimeOut());
        assertEquals(-1, lost.getTtl());
        // With no upload time set, the only batch seen is the final one.
        assertTrue(finals.get(0));
    }

    @Test
    public void windowMeanCountsTimeoutsAnsweredMeanLeavesThemOut() throws Exception {
        // echo(2) drops the first ping and answers the second, so the window has one timeout and
        // one reply, giving a loss rate of 50.
        ping(new Udpping.Config("127.0.0.1", echo(2)).setTimeout(300).setTimeTaskTime(10)
                .setLossCallbackWithTimes(2), 1);

        long answered = delays.get(1);
        assertEquals(300L, (long) delays.get(0));
        assertTrue(answered < 300);
        OpenUdppingLossModel loss = losses.get(0);
        assertEquals(50, loss.getLossRate());
        // The mean includes the timeout: an answer of 4 ms gives (300 + 4) / 2 = 152, while the
        // answered-only mean is just 4.
        assertEquals((300 + answered) / 2, loss.getAveDelay());
        assertEquals(answered, loss.getNotContainTimerOutaveDelay());
    }

    @Test
    public void unreadableTargetEndsTheRunWithoutPings() throws Exception {
        // Turns error logging on so the failure shows under the Udpping tag.
        com.xd.netanalyse.utils.JLog.SHOW_ERROR = true;
        // The host has an unclosed bracket and cannot be parsed.
        Udpping udpping = new Udpping(new Udpping.Config("[::1", 9), null);
        udpping.setResultCallback((results, isFinal) -> {
            batches.add(results);
            finals.add(isFinal);
        });
        udpping.run();
        assertTrue(ShadowLog.getLogsForTag("Udpping").get(0).msg.endsWith("Exception"));
        udpping.stop();
        // Even without pings the result callback still gets one empty batch, flagged final.
        assertTrue(batches.get(0).isEmpty());
        assertTrue(finals.get(0));
    }
}
