/*
 * The downloader's core, one instance per DownloadService. Download tasks are fetched over HTTP into
 * their folder by at most maxThreadCount threads at once, resuming a partial file with a Range
 * request and retrying up to the task's retry count; zip tasks are unpacked into the unzip folder
 * (zipFileName). Every step is posted to downloadHandler with the codes that
 * DownloadService.ServiceHandler reads. Files named in the record file are not fetched again, and
 * each finished file is appended to it as a "fileName;length" line.
 */
package com.xd.ro.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import support.DownloadRecords;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownloadManager {
  /**
   * One thread, so its tasks run one after another in the order they were submitted.
   */
  public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
  /**
   * Sent as arg1 of the failure message that unzip posts once a zip has failed every try.
   */
  public static final int UNZIP_ERROR = 1;
  /**
   * Connect and read timeout, in milliseconds, for each HTTP try.
   */
  private static final int TIMEOUT = 15000;
  /**
   * Gap in milliseconds between progress messages. lastProgress is shared by every transfer
   * thread, so all of them together post about one progress message per interval, not one each.
   */
  private static final long PROGRESS_INTERVAL = 100;
  private static DownloadManager instance;

  public String downloadDir;
  public String downloadPath;
  /**
   * The folder zip tasks are unpacked into.
   */
  public String zipFileName;
  public Handler downloadHandler;
  /**
   * Bytes counted as done before these tasks. Progress is (downloadedSize + the sum of every
   * task's done) / totalSize; with 40, 10 and 100 it is 0.5.
   */
  public long downloadedSize;
  public long totalSize;
  public boolean enableUnzip;
  /**
   * Deletes each zip once it is unpacked.
   */
  public boolean downloadWithUnzip;
  /**
   * Size of each download pass's thread pool; values below 1 are raised to 1.
   */
  public int maxThreadCount = 5;
  /**
   * Milliseconds to wait after each block read, when above 0.
   */
  public int sleepTime = -1;
  /**
   * Files done or already recorded, and zips unpacked or failed; a pass leaves them out, so a file
   * that failed all its tries is fetched again by the next pass.
   */
  public final Set<DownloadTask> handledTasks = Collections.synchronizedSet(new HashSet<DownloadTask>());

  /**
   * Both lists are guarded by this object's monitor, which the add methods, stop, pending and
   * postDownloadProgress all take.
   */
  private final List<DownloadTask> downloadTasks = new ArrayList<>();
  private final List<DownloadTask> zipTasks = new ArrayList<>();
  /**
   * pauseDownload and stop raise it; a pass runs while it keeps the value it started with.
   */
  private volatile int cancelCount;
  /**
   * The last pass started; the next pass joins it before running.
   */
  private Thread passThread;
  /**
   * Bytes written by the current pass, reset when a pass begins; speed() divides it by the time
   * since passStart.
   */
  private final AtomicLong passBytes = new AtomicLong();
  private long passStart;
  private volatile long lastProgress;

  /**
   * DownloadTask does not override equals or hashCode, so handledTasks matches tasks by identity:
   * two objects for the same file are two entries.
   */
  public static class DownloadTask {
    final String url;
    final String fileName;
    final long fileSize;
    final String dir;
    public int order;
    final int retryTimes;
    /**
     * Bytes of this file counted toward progress; written by the transferring thread and read by
     * every thread that posts progress.
     */
    volatile long done;

    public DownloadTask(String url, String fileName, long fileSize, String dir, int priority, int fileNum,
                        int retryTimes) {
      this.url = url;
      this.fileName = fileName;
      this.fileSize = fileSize;
      this.dir = dir;
      this.order = priority;
      this.retryTimes = retryTimes;
    }

    /**
     * A fileSize of 0 makes download always send a request, and a null dir puts the file under
     * downloadPath.
     */
    public DownloadTask(String url, String fileName, int priority, int retryTimes) {
      this(url, fileName, 0, null, priority, 0, retryTimes);
    }
  }

  /**
   * Created on first use; release clears it so the next call makes a fresh instance.
   */
  public static synchronized DownloadManager getInstance() {
    if (instance == null) {
      instance = new DownloadManager();
    }
    return instance;
  }

  /**
   * stop runs first so running passes end; the singleton is cleared only if it is still this
   * instance, so a newer one is not dropped.
   */
  public void release() {
    stop();
    synchronized (DownloadManager.class) {
      if (instance == this) {
        instance = null;
      }
    }
  }

  public synchronized void addDownloadTask(DownloadTask task) {
    downloadTasks.add(task);
  }

  public synchronized void addZipTask(DownloadTask task) {
    zipTasks.add(task);
  }

  public void startDownload() {
    startPass(false);
  }

  /**
   * The same as startDownload: recorded files are skipped and partial files are resumed with a
   * Range request, so a new pass carries on where a paused one stopped.
   */
  public void continueDownload() {
    startPass(false);
  }

  public void startUnzip() {
    startPass(true);
  }

  /**
   * Running transfers end after their current block; partial files stay for a later Range request.
   */
  public void pauseDownload() {
    // The task lists stay, so continueDownload can run them again; stop also clears them.
    cancelCount++;
  }

  /**
   * Cancels running passes and empties both lists, so a later pass finds nothing until tasks are
   * added again.
   */
  public synchronized void stop() {
    cancelCount++;
    downloadTasks.clear();
    zipTasks.clear();
  }

  /**
   * Each pass runs on a thread of its own, after the previous pass has ended.
   */
  private synchronized void startPass(final boolean unzip) {
    // The count is taken when the pass is requested, not when it starts running, so a pause while
    // this pass still waits for the previous one cancels it too.
    final int count = cancelCount;
    final Thread previous = passThread;
    passThread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          if (previous != null) {
            previous.join();
          }
        } catch (InterruptedException e) {
          // If interrupted while waiting, the pass is dropped without posting any message.
          return;
        }
        passBytes.set(0);
        passStart = System.currentTimeMillis();
        if (unzip) {
          unzipAll(count);
        } else {
          downloadAll(count);
        }
      }
    }, unzip ? "unzip" : "download");
    passThread.start();
  }

  /**
   * Takes a snapshot under the lock: tasks added after this point wait for the next pass, and
   * handled ones are left out.
   */
  private synchronized PriorityQueue<DownloadTask> pending(List<DownloadTask> tasks) {
    @SuppressWarnings("unchecked")
    PriorityQueue<DownloadTask> queue = new PriorityQueue<DownloadTask>(11, new DownloadInfoComparator());
    for (DownloadTask task : tasks) {
      if (!handledTasks.contains(task)) {
        queue.add(task);
      }
    }
    return queue;
  }

  private void downloadAll(final int count) {
    // The start message goes out before any task is queued, even when the queue turns out empty.
    post(16448, null, 0, null);
    PriorityQueue<DownloadTask> queue = pending(downloadTasks);
    ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, maxThreadCount));
    // A one-element array so the Runnables can write to it; it ends up holding the error of
    // whichever failing task wrote last.
    final String[] error = {null};
    while (!queue.isEmpty()) {
      final DownloadTask task = queue.poll();
      pool.execute(new Runnable() {
        @Override
        public void run() {
          String message = download(task, count);
          if (message != null) {
            error[0] = message;
          }
        }
      });
    }
    pool.shutdown();
    try {
      // Waits with no limit for every queued task; cancelled ones return after their current
      // block.
      pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      return;
    }
    // The end message is posted only if the pass was not cancelled; a null error means every file
    // was done or already recorded.
    if (cancelCount == count) {
      post(32896, error[0], 0, null);
    }
  }

  /**
   * @return the error after the last try, or null when the file is done or the pass is cancelled
   */
  private String download(DownloadTask task, int count) {
    // A file named in the records counts as done without looking at the file on disk.
    HashMap<String, String> records = DownloadRecords.Me().recordMap;
    if (records != null && records.containsKey(task.fileName)) {
      handledTasks.add(task);
      return null;
    }
    File file = new File(task.dir != null ? task.dir : downloadPath, task.fileName);
    String message = null;
    int response = 0;
    // retryTimes counts extra tries: with 2, there are up to 3 tries, one straight after another.
    for (int attempt = 0; attempt <= task.retryTimes; attempt++) {
      if (cancelCount != count) {
        return null;
      }
      response = 0;
      HttpURLConnection connection = null;
      try {
        file.getParentFile().mkdirs();
        // The length of any partial file, or 0 when there is none, is where the transfer resumes.
        long offset = file.length();
        // A known size that the file already reaches skips the request: fileSize 1000 with 1000
        // bytes on disk goes straight to the done steps.
        if (task.fileSize <= 0 || offset < task.fileSize) {
          connection = (HttpURLConnection) new URL(task.url).openConnection();
          connection.setConnectTimeout(TIMEOUT);
          connection.setReadTimeout(TIMEOUT);
          if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
          }
          response = connection.getResponseCode();
          // Any other status counts as a failed try; continue still runs the finally block, which
          // disconnects.
          if (response != HttpURLConnection.HTTP_OK && response != HttpURLConnection.HTTP_PARTIAL) {
            message = "HTTP " + response + " " + connection.getResponseMessage();
            continue;
          }
          // a server that ignores Range sends the whole file again
          boolean append = response == HttpURLConnection.HTTP_PARTIAL;
          // Reset to 0 for a full resend so progress does not count the old bytes twice.
          task.done = append ? offset : 0;
          InputStream in = connection.getInputStream();
          // append false truncates the file, which matches the server sending the whole body from
          // the start.
          OutputStream out = new FileOutputStream(file, append);
          try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
              // Cancellation is checked before each block is written; the partial file stays for a
              // later Range request.
              if (cancelCount != count) {
                return null;
              }
              out.write(buffer, 0, read);
              task.done += read;
              passBytes.addAndGet(read);
              if (System.currentTimeMillis() - lastProgress >= PROGRESS_INTERVAL) {
                postDownloadProgress(task);
              }
              if (sleepTime > 0) {
                Thread.sleep(sleepTime);
              }
            }
          } finally {
            out.close();
            in.close();
          }
        }
        // Taken from the file itself, which may differ from fileSize when the server sent a
        // different length.
        task.done = file.length();
        postDownloadProgress(task);
        // If writing the record throws, the catch treats it as a failed try, and the next try
        // checks the file again.
        record(task.fileName, String.valueOf(file.length()));
        handledTasks.add(task);
        Bundle data = new Bundle();
        data.putString("ZIPFILEPATH", file.getPath());
        data.putString("DOWNLOADURL", task.url);
        post(1028, null, 0, data);
        return null;
      } catch (IOException e) {
        // The exception text is kept as the message, and the loop goes on to the next try.
        message = e.toString();
      } catch (InterruptedException e) {
        // Thrown only by the sleep between blocks; the task ends with no failure message.
        return null;
      } finally {
        if (connection != null) {
          connection.disconnect();
        }
      }
    }
    Bundle data = new Bundle();
    data.putString("DOWNLOADURL", task.url);
    // After the last try the failure carries DEFAULT_ERROR as arg1 and the last HTTP status as
    // arg2, which is 0 when the try failed before a response. The task is not marked handled, so
    // the next pass fetches it again.
    Message msg = Message.obtain(null, 4112, DownloadService.DEFAULT_ERROR, response, message);
    msg.setData(data);
    send(msg);
    return message;
  }

  private void postDownloadProgress(DownloadTask task) {
    lastProgress = System.currentTimeMillis();
    // Sums done over every download task, finished or not, on top of downloadedSize.
    long done = downloadedSize;
    synchronized (this) {
      for (DownloadTask each : downloadTasks) {
        done += each.done;
      }
    }
    Bundle data = new Bundle();
    // The key includes a trailing space, so any reader must use exactly the same string.
    data.putFloat("PROGRESS ", totalSize > 0 ? (float) done / totalSize : 0);
    data.putLong("DOWNLOADSPEED", speed());
    data.putString("DOWNLOADURL", task.url);
    post(514, null, 0, data);
  }

  private long speed() {
    // Bytes per second over the pass: 500000 bytes after 2000 ms gives 250000. Math.max keeps the
    // divisor at least 1 in the pass's first millisecond.
    return passBytes.get() * 1000 / Math.max(1, System.currentTimeMillis() - passStart);
  }

  private void record(String key, String value) throws IOException {
    DownloadRecords records = DownloadRecords.Me();
    // Locking the shared records object keeps each appended line whole when several threads finish
    // at once.
    synchronized (records) {
      // Nothing is written when there is no record file; a key that recordKeys already holds is
      // not written a second time.
      if (records.recordFilePath == null || !records.recordKeys.add(key)) {
        return;
      }
      records.recordMap.put(key, value);
      Writer writer = new FileWriter(records.recordFilePath, true);
      try {
        writer.write(key + ";" + value + "\n");
      } finally {
        writer.close();
      }
    }
  }

  private void unzipAll(int count) {
    // Starts as an empty string, so the end message always carries a string: empty when every zip
    // was unpacked, else the last failure.
    String error = "";
    // Zips are unpacked one after another on the pass thread, not on a pool.
    for (DownloadTask task : pending(zipTasks)) {
      String message = unzip(task, count);
      // A cancelled pass returns without posting the end message.
      if (cancelCount != count) {
        return;
      }
      if (message != null) {
        error = message;
      }
    }
    Bundle data = new Bundle();
    data.putString("UNZIPERROR", error);
    post(1052672, null, 0, data);
  }

  /**
   * @return the error after the last try, or null
   */
  private String unzip(DownloadTask task, int count) {
    File zip = new File(task.dir != null ? task.dir : downloadPath, task.fileName);
    File root = new File(zipFileName);
    String message = null;
    for (int attempt = 0; attempt <= task.retryTimes; attempt++) {
      try {
        ZipFile zipFile = new ZipFile(zip);
        try {
          long total = 0;
          long done = 0;
          for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
            // Sums the uncompressed sizes for progress; entries whose size is unknown (-1) add 0.
            total += Math.max(0, e.nextElement().getSize());
          }
          for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
            // Checked per entry, not per block, so an entry being written is finished before a
            // cancel takes effect.
            if (cancelCount != count) {
              return null;
            }
            ZipEntry entry = e.nextElement();
            // Each entry is written under the unzip folder by its name within the zip.
            File out = new File(root, entry.getName());
            if (entry.isDirectory()) {
              out.mkdirs();
              continue;
            }
            // Parent folders are made because an entry may come without an entry for its
            // directory.
            out.getParentFile().mkdirs();
            InputStream in = zipFile.getInputStream(entry);
            OutputStream os = new FileOutputStream(out);
            try {
              byte[] buffer = new byte[8192];
              int read;
              while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
                done += read;
                passBytes.addAndGet(read);
                if (System.currentTimeMillis() - lastProgress >= PROGRESS_INTERVAL) {
                  postUnzipProgress(zip, total > 0 ? (float) done / total : 0);
                }
              }
            } finally {
              os.close();
              in.close();
            }
          }
        } finally {
          zipFile.close();
        }
        // Progress is posted as 1 so the last report for each zip is complete, whatever the
        // interval allowed.
        postUnzipProgress(zip, 1);
        if (downloadWithUnzip) {
          zip.delete();
        }
        handledTasks.add(task);
        Bundle data = new Bundle();
        data.putString("ZIPFILEPATH", zip.getPath());
        post(131584, null, 0, data);
        return null;
      } catch (IOException e) {
        // The next try opens the zip again and rewrites each entry from the first one.
        message = e.toString();
      }
    }
    // A failed zip is also marked handled, unlike a failed download, so later passes skip it until
    // handledTasks is cleared, as ServiceConnectedTask does before it starts a pass.
    handledTasks.add(task);
    Bundle data = new Bundle();
    data.putString("ZIPFILEPATH", zip.getPath());
    data.putString("UNZIPERROR", message);
    post(263168, null, UNZIP_ERROR, data);
    return message;
  }

  private void postUnzipProgress(File zip, float progress) {
    lastProgress = System.currentTimeMillis();
    Bundle data = new Bundle();
    data.putFloat("PROGRESS ", progress);
    data.putLong("DOWNLOADSPEED", speed());
    data.putString("ZIPFILEPATH", zip.getPath());
    post(65792, null, 0, data);
  }

  private void post(int what, Object obj, int arg1, Bundle data) {
    // The message is obtained with no target and arg2 set to 0; send delivers it through
    // downloadHandler.
    Message msg = Message.obtain(null, what, arg1, 0, obj);
    if (data != null) {
      msg.setData(data);
    }
    send(msg);
  }

  private void send(Message msg) {
    // The handler is read once so a concurrent change cannot clear it between the check and the
    // send; with no handler the message is dropped.
    Handler handler = downloadHandler;
    if (handler != null) {
      handler.sendMessage(msg);
    }
  }
}
