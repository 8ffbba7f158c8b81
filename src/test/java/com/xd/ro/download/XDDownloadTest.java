/*
 * The downloader as the game drives it through XDDownload's statics, with the bound DownloadService
 * under Robolectric and the files served by a JDK HttpServer on loopback.
 */
package com.xd.ro.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The test is its own download and unzip handler: each callback is written into events as a short
 * string, and the tests then search that list.
 */
@RunWith(RobolectricTestRunner.class)
public class XDDownloadTest implements DownloadHandlerForCSharp, UnzipHandlerForCSharp {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Bodies served by file name; a name missing from this map gets a 404 with no body.
   */
  private final Map<String, byte[]> files = new ConcurrentHashMap<>();
  /**
   * Counts requests per file name, which is how the tests see retries, re-fetches and files that
   * were never requested.
   */
  private final Map<String, Integer> hits = new ConcurrentHashMap<>();
  /**
   * Every Range header the server received, in arrival order, used to check how a paused download
   * resumes.
   */
  private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
  /**
   * Synchronized because callbacks may run on threads other than the test thread that polls this
   * list.
   */
  private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
  /**
   * Holds back the second half of any file whose name starts with slow, on a request from byte
   * zero, until it is counted down; tearDown counts it down so that no server thread stays
   * blocked.
   */
  private final CountDownLatch gate = new CountDownLatch(1);
  /**
   * Volatile because progress callbacks write it while the test thread reads it.
   */
  private volatile float lastProgress;
  private HttpServer server;
  private Application app;
  private Activity activity;
  private ServiceController<DownloadService> controller;
  private File dl;
  private File unzip;
  private File record;

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the system pick a free port; url() reads the real port back from the server.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // A cached pool gives each request its own thread, so two slow requests held at the gate don't
    // block a third request or a resumed one.
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", ex -> {
      String name = ex.getRequestURI().getPath().substring(1);
      hits.merge(name, 1, Integer::sum);
      String range = ex.getRequestHeaders().getFirst("Range");
      byte[] body = files.get(name);
      try (OutputStream os = ex.getResponseBody()) {
        if (body == null) {
          ex.sendResponseHeaders(404, -1);
          return;
        }
        // Strips every non-digit from the header, so bytes=20000- becomes 20000, the offset the
        // rest of the body starts from.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        if (range != null) ranges.add(range);
        // A ranged request gets 206 and only the remaining length: a 40000-byte file asked from
        // 20000 sends 20000 bytes.
        ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
        // A slow file fetched from zero sends its first half, flushes it so the client can write
        // it to disk, then waits up to five seconds on the gate before sending the rest.
        if (name.startsWith("slow") && from == 0) {
          from = body.length / 2;
          os.write(body, 0, from);
          os.flush();
          gate.await(5, TimeUnit.SECONDS);
        }
        // When a paused client drops the connection, this write fails, and the exception is
        // swallowed below.
        os.write(body, from, body.length - from);
      } catch (Exception ignored) {
      }
    });
    server.start();
    app = RuntimeEnvironment.getApplication();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The service is created by hand and its binder is registered for DownloadService, so a
    // bindService from XDDownload gets this very instance.
    controller = Robolectric.buildService(DownloadService.class).create();
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
        controller.get().onBind(null));
    dl = tmp.newFolder("dl");
    unzip = tmp.newFolder("unzip");
    // Not created here; the downloader writes a name;size line to it for each finished file, and a
    // file already listed is not fetched again.
    record = new File(tmp.getRoot(), "record.txt");
  }

  @After
  public void tearDown() throws Exception {
    // The gate is released first so that blocked server threads finish; then the service is
    // stopped, queued executor work drains, and only after that are the service and server shut
    // down.
    gate.countDown();
    XDDownload.stopDownloadService();
    flush();
    controller.destroy();
    server.stop(0);
  }

  @Test
  public void downloadsFilesThroughTheGameCalls() throws Exception {
    // serve seeds Random with the size, so each file's bytes are the same on every run.
    byte[] a = serve("a.bin", 20000), b = serve("b.bin", 30000), c = serve("c.bin", 5000);
    // A zipRetries of -1 turns unzipping off and adds no zip entries.
    run(-1, "a.bin", "b.bin", "c.bin");
    // A done event with an empty message marks a run in which every file succeeded; a failed run
    // carries text, as in the 404 test.
    until(() -> events.contains("done "));
    assertArrayEquals(a, Files.readAllBytes(new File(dl, "a.bin").toPath()));
    assertArrayEquals(b, Files.readAllBytes(new File(dl, "b.bin").toPath()));
    assertArrayEquals(c, Files.readAllBytes(new File(dl, "c.bin").toPath()));
    assertTrue(events.contains("complete " + url("b.bin") + " " + new File(dl, "b.bin")));
    assertEquals(1f, lastProgress, 0.001f);
    // The progress notification the service posts under id 2056 ends at 100 with the completion
    // text.
    Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2056);
    assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS));
    assertEquals("Download complete", shown.extras.getString(Notification.EXTRA_TEXT));
    List<String> lines = Files.readAllLines(record.toPath());
    // Files download in parallel, so record lines are written in finishing order; sorting makes
    // the comparison independent of that order.
    Collections.sort(lines);
    assertEquals(List.of("a.bin;20000", "b.bin;30000", "c.bin;5000"), lines);

    // Stopping unbinds: XDDownload drops its service reference, the service reports allDone, and
    // exactly one connection has been unbound.
    XDDownload.stopDownloadService();
    flush();
    assertNull(XDDownload.mService);
    assertTrue(controller.get().allDone);
    assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    events.clear();
    // A second run with the same record file: b.bin's hit count stays at 1 and no complete events
    // come, because recorded files are skipped.
    run(-1, "a.bin", "b.bin", "c.bin");
    until(() -> events.contains("done "));
    assertEquals(Integer.valueOf(1), hits.get("b.bin"));
    assertFalse(events.toString().contains("complete"));
  }

  @Test
  public void missingFileFailsAfterItsRetriesAndReDownloadFetchesItAgain() throws Exception {
    serve("a.bin", 100);
    run(-1, "a.bin", "gone.bin");
    until(() -> events.stream().anyMatch(e -> e.startsWith("done ")));
    // Three requests for the missing file end it, with the last addDownloadInfo argument of run at
    // 2.
    assertEquals(Integer.valueOf(3), hits.get("gone.bin"));
    // The failure callback carries error scope 0, the HTTP status line and the 404 code.
    assertTrue(events.contains("fail " + url("gone.bin") + " 0 HTTP 404 Not Found 404"));
    assertTrue(events.contains("done HTTP 404 Not Found"));
    // Only the file that arrived is recorded; the failed one gets no line.
    assertEquals(List.of("a.bin;100"), Files.readAllLines(record.toPath()));
    Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2056);
    assertEquals("Some files failed to download", shown.extras.getString(Notification.EXTRA_TEXT));

    events.clear();
    serve("gone.bin", 200);
    // reDownload requests only the file that failed: gone.bin reaches a fourth hit while a.bin
    // stays at one.
    XDDownload.reDownload();
    until(() -> events.contains("done "));
    assertEquals(Integer.valueOf(4), hits.get("gone.bin"));
    assertEquals(Integer.valueOf(1), hits.get("a.bin"));
    assertEquals(List.of("a.bin;100", "gone.bin;200"), Files.readAllLines(record.toPath()));
  }

  @Test
  public void pauseKeepsThePartAndContinueResumesIt() throws Exception {
    byte[] slow = serve("slow.bin", 40000);
    File file = new File(dl, "slow.bin");
    run(-1, "slow.bin");
    // 20000 bytes on disk means the server has sent the first half and is now held at the gate.
    until(() -> file.length() == 20000);
    XDDownload.pauseDownload();
    // flush lets the pause work finish before the gate opens; otherwise the held request could
    // complete and no ranged request would ever be made.
    flush();
    gate.countDown();
    XDDownload.continueDownload();
    until(() -> events.contains("done "));
    // Exactly one ranged request, resuming from the 20000 bytes already on disk.
    assertEquals(List.of("bytes=20000-"), ranges);
    assertArrayEquals(slow, Files.readAllBytes(file.toPath()));
  }

  @Test
  public void unzipsDownloadedZipsIntoTheUnzipFolder() throws Exception {
    // The zip is built in memory with one entry in a subfolder and one large entry, to check that
    // folders are made and that progress reaches 1.0.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      zip.putNextEntry(new ZipEntry("data/x.txt"));
      zip.write(new byte[50000]);
      zip.putNextEntry(new ZipEntry("y.txt"));
      zip.write("y".getBytes());
    }
    files.put("pack.zip", bytes.toByteArray());
    // zipRetries 1 turns unzipping on and registers the file as a zip as well as a download.
    run(1, "pack.zip");
    until(() -> events.contains("allDone"));
    assertEquals(50000, new File(unzip, "data/x.txt").length());
    assertEquals("y", new String(Files.readAllBytes(new File(unzip, "y.txt").toPath())));
    assertTrue(events.contains("unzipProgress 1.0"));
    assertTrue(events.contains("unzipComplete " + new File(dl, "pack.zip")));
    // The downloaded zip is deleted once it has been extracted.
    assertFalse(new File(dl, "pack.zip").exists());
    // unziptStart passes its argument straight to the handler's unzipStart.
    XDDownload.unziptStart("u");
    assertTrue(events.contains("unzipStart u"));
    // After a fully successful download and unzip, onResume leaves the service unbound.
    XDDownload.onResume();
    flush();
    assertNull(XDDownload.mService);
  }

  @Test
  public void damagedZipGivesTheUnzipFailure() throws Exception {
    // Random bytes are not a zip, so extraction fails with code 1.
    serve("bad.zip", 3000);
    run(1, "bad.zip");
    until(() -> events.contains("allDone"));
    assertTrue(events.contains("unzipFail " + new File(dl, "bad.zip") + " 1"));
    // After an unzip failure, onResume binds the service again.
    XDDownload.onResume();
    flush();
    assertTrue(XDDownload.mBound);
  }

  @Test
  public void downloadsAtMostMaxThreadCountFilesAtOnce() throws Exception {
    serve("slow1", 20000);
    serve("slow2", 20000);
    serve("slow3", 20000);
    // The limit is a static setting; it is set back to 5 at the end so later tests don't inherit
    // 2.
    XDDownload.setMaxThreadCountForDl(2, -1);
    run(-1, "slow1", "slow2", "slow3");
    // Two files holding 10000 bytes each (half of 20000) means two downloads are parked at the
    // gate.
    until(() -> new File(dl, "slow1").length() + new File(dl, "slow2").length() == 20000);
    // Gives a third download time to start if the limit were not kept; slow3 must still have no
    // request.
    Thread.sleep(200);
    assertNull(hits.get("slow3"));
    gate.countDown();
    until(() -> events.contains("done "));
    assertEquals(60000, new File(dl, "slow1").length() + new File(dl, "slow2").length() + new File(dl, "slow3").length());
    XDDownload.setMaxThreadCountForDl(5, -1);
  }

  @Test
  public void startNotificationWithoutAContextIsRetriedOnceOneIsSet() {
    DownloadService service = controller.get();
    // With no context, neither the foreground setup nor the progress update can show anything;
    // once a context is set, a second initForegroundNotification does post the foreground
    // notification.
    XDDownload.mContext = null;
    DownloadService.initForegroundNotification(service);
    DownloadService.updateProgressNotification(service, "u", 0.5f, 0, true);
    XDDownload.mContext = activity;
    DownloadService.initForegroundNotification(service);
    assertNotNull(shadowOf(service).getLastForegroundNotification());
  }

  @Test
  public void tasksOfTheSameOrderCompareEqual() {
    // Tasks that differ only in URL and name but have the same last two arguments compare as
    // equal.
    assertEquals(0, new DownloadInfoComparator().compare(new DownloadManager.DownloadTask("u1", "a", 3, 0),
        new DownloadManager.DownloadTask("u2", "b", 3, 0)));
  }

  private byte[] serve(String name, int size) {
    byte[] body = new byte[size];
    new Random(size).nextBytes(body);
    files.put(name, body);
    return body;
  }

  private String url(String name) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
  }

  private void run(int zipRetries, String... names) {
    // Sums the sizes of the served files; a name with no body adds 0.
    long total = 0;
    for (String name : names) {
      total += files.containsKey(name) ? files.get(name).length : 0;
    }
    XDDownload.onCreate(activity);
    XDDownload.setHandler(this, this);
    XDDownload.isEnableUnzip(zipRetries >= 0, true);
    XDDownload.initDownload(total * 2, total, dl.getPath(), unzip.getPath(), record.getPath());
    for (int i = 0; i < names.length; i++) {
      // Each file gets its index for both ordering arguments, and 2 as the last argument.
      XDDownload.addDownloadInfo(url(names[i]), names[i], total, i, i, 2);
      if (zipRetries >= 0) {
        XDDownload.addZipInfo(url(names[i]), names[i], i, zipRetries);
      }
    }
    XDDownload.startDownload();
  }

  /** Waits for the executor's tasks, and for those that they queue. */
  private void flush() throws Exception {
    DownloadManager.EXECUTOR.submit(() -> { }).get();
    DownloadManager.EXECUTOR.submit(() -> { }).get();
  }

  /**
   * Fails after ten seconds with the events so far in the message; idling the main looper on each
   * pass lets callbacks posted to the main thread run.
   */
  private void until(BooleanSupplier done) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out; events: " + events, System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
  }

  @Override
  public void onProgress(String url, float progress, String speed) {
    lastProgress = progress;
  }

  @Override
  public void onComplete(String url, String filePath) {
    events.add("complete " + url + " " + filePath);
  }

  @Override
  public void onFailure(String url, int errorScope, String message, int response) {
    events.add("fail " + url + " " + errorScope + " " + message + " " + response);
  }

  @Override
  public void onDone(String message) {
    events.add("done " + message);
  }

  @Override
  public void unzipStart(String path) {
    events.add("unzipStart " + path);
  }

  @Override
  public void onProgress(String zipPath, float progress) {
    events.add("unzipProgress " + progress);
  }

  @Override
  public void onComplete(String zipPath) {
    events.add("unzipComplete " + zipPath);
  }

  @Override
  public void onFailure(String zipPath, String message, int code) {
    events.add("unzipFail " + zipPath + " " + code);
  }

  @Override
  public void onAllDone() {
    events.add("allDone");
  }
}
