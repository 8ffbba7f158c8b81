/*
 * Provides a static control layer over a bound DownloadService: callers queue download and unzip
 * tasks, set limits and handlers, and start, pause or stop the work. Every entry point except
 * LogEnable, onDestroy, goToNtfSettingView, isNtfEnable and unziptStart submits its work to
 * DownloadManager.EXECUTOR, so the static fields are changed by tasks on that executor, not on the
 * caller's thread. While no service is bound, settings and tasks wait in the static fields and
 * lists, and START_DOWNLOAD/START_UNZIP record start requests; once mService is set, calls go
 * straight to its DownloadManager. onCreate supplies mContext, which binding needs; initDownload
 * or setHandler then triggers the bind, and stopDownloadService tears everything down.
 */
package com.xd.ro.download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import support.ConnectionStateMonitor;
import support.DownloadRecords;
import helper.AppHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class XDDownload {

  public static String TAG = "XDDownload";
  /**
   * Activity passed to onCreate; used to bind and unbind the service and handed to AppHelper.
   */
  public static Context mContext;
  static long totalSize;
  static long downloadedSize;
  static String downloadDirPath;
  static String unzipDirPath;
  /**
   * Latest values from isEnableUnzip, kept here while no service is bound.
   */
  static boolean enableUnzip = true;
  static boolean downloadWithUnzip;
  static DownloadHandlerForCSharp downloadHandler;
  static UnzipHandlerForCSharp unzipHandler;

  /**
   * Tasks added while mService is null; stopDownloadService clears both lists.
   */
  static List<DownloadManager.DownloadTask> unzipInfos = new ArrayList<>();
  static List<DownloadManager.DownloadTask> downloadInfos = new ArrayList<>();

  /**
   * Record startUnzip/startDownload calls made while mService was null; stopDownloadService sets
   * both back to false.
   */
  static boolean START_UNZIP = false;
  static boolean START_DOWNLOAD = false;

  static DownloadService mService;
  /**
   * Unbinding happens only while this is true; disconnect and stop both set it to false.
   */
  static boolean mBound;

  /**
   * Built lazily by initService and set to null on stop, so every new start creates a fresh
   * connection.
   */
  private static ServiceConnection sc;
  private static ConnectionStateMonitor netMonitor;
  static int maxCountDownloadTh = 5;
  /**
   * Starts at -1 and stopDownloadService restores -1, while maxCountDownloadTh keeps its last
   * value.
   */
  static int DlSleepTime = -1;

  /**
   * Runs on the caller's thread, unlike most entry points.
   */
  public static void LogEnable(boolean enable) {
    AppHelper.logEnabled = enable;
  }

  public static void addDownloadInfo(final String url, final String fileName,
                                     final long fileSize, final int priority, final int fileNum, final int retryTimes) {
    DownloadManager.EXECUTOR.submit(new Runnable() {
      @Override
      public void run() {
        // adding a download means the user accepts the current network type
        AppHelper.d("ConnectionStateMonitor", "setNetTypeUserConfirm:" + ConnectionStateMonitor.netType);
        ConnectionStateMonitor.confirmedNetType = ConnectionStateMonitor.netType;
        if (mService != null) {
          DownloadService service = mService;
          DownloadManager manager = service.downloadManager;
          manager.addDownloadTask(new DownloadManager.DownloadTask(url, fileName, fileSize, manager.downloadDir,
              priority, fileNum, retryTimes));
          // Clearing both flags keeps the service from counting as done; with allDone still true,
          // onResume would stop it.
          service.allDone = false;
          service.downloadSucceeded = false;
        } else {
          // Uses the directory from the last initDownload, which is null if initDownload has not
          // run yet.
          downloadInfos.add(new DownloadManager.DownloadTask(url, fileName, fileSize,
              downloadDirPath, priority, fileNum, retryTimes));
        }
      }
    });
  }

  /**
   * Zip tasks carry no size or directory, only url, name, priority and retryTimes.
   */
  public static void addZipInfo(final String url, final String fileName,
                                final int priority, final int retryTimes) {
    DownloadManager.EXECUTOR.submit(new Runnable() {
      @Override
      public void run() {
        if (mService != null) {
          mService.downloadManager.addZipTask(new DownloadManager.DownloadTask(url, fileName, priority, retryTimes));
        } else {
          unzipInfos.add(new DownloadManager.DownloadTask(url, fileName, priority, retryTimes));
        }
      }
    });
  }

  public static void continueDownload() {
    DownloadManager.EXECUTOR.submit(new Runnable() {
      @Override
      public void run() {
        AppHelper.d(TAG, "continueDownload");
        if (mService != null) {
          mService.downloadManager.continueDownload();
        }
      }
    });
  }

  public static void goToNtfSettingView() {
    AppHelper.goToNtfSettingView(mContext);
  }

  public static void initDownload(final long downloadSize,
      final long dlSize,
      final String downloadPath,
      final String unzipPath,
      final String recordFilePath) {
    DownloadManager.EXECUTOR.submit(new Runnable() {
      @Override
      public void run() {
        DownloadRecords downloadRecords = DownloadRecords.Me();
        downloadRecords.recordFilePath = recordFilePath;
        HashMap<String, String> recordMap = downloadRecords.recordMap;
        if (recordMap != null) {
          // An existing map and key set are emptied in place; otherwise new ones are created.
          recordMap.clear();
          downloadRecords.recordKeys.clear();
        } else {
          downloadRecords.recordMap = new HashMap<>();
          downloadRecords.recordKeys = new HashSet<>();
        }
        // each record line is "key;value"
        if (new File(downloadRecords.recordFilePath).exists()) {
          try {
            downloadRecords.recordFilePath = recordFilePath;
            Reader reader = new FileReader(recordFilePath);
            BufferedReader bufferedReader = new BufferedReader(reader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
              String[] parts = line.split(";");
              // Lines with fewer than two parts are skipped, extra parts are ignored, and the
              // first line for a key wins: "a;1" followed by "a;2;x" leaves a mapped to 1.
              // recordKeys is not filled here.
              if (parts.length >= 2 && !downloadRecords.recordMap.containsKey(parts[0])) {
                downloadRecords.recordMap.put(parts[0], parts[1]);
              }
            }
            bufferedReader.close();
            reader.close();
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        // Sizes and paths are stored even if reading the record file failed.
        totalSize = downloadSize;
        downloadedSize = dlSize;
        downloadDirPath = downloadPath;
        unzipDirPath = unzipPath;
        if (mService == null) {
          startService();
        } else if (mService != null) {
          mService.setDownloadParams(totalSize, downloadedSize, downloadDirPath, unzipDirPath);
        }
      }
    });
  }

  private static void initDownloadEnv() {
    DownloadManager.EXECUTOR.submit(new Runnable() {
      @Override
      public void run() {
        initNetEnv();
        AppHelper.initEnv(mContext);
      }
    });
  }

  private static void initNetEnv() {
    netMonitor = new ConnectionStateMonitor(mContext);
    netMonitor.init();
  }

  /**
   * Only one connection object exists at a time; the binder is handed to ServiceConnectedTask on
   * the executor, and a disconnect clears mService, so later calls queue again.
   */
  private static void initService() {
    if (sc == null) {
      sc = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
          AppHelper.d(TAG, "onServiceConnected");
          DownloadManager.EXECUTOR.submit(new ServiceConnectedTask(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
          AppHelper.d(TAG, "onServiceDisconnected");
          mBound = false;
          mService = null;
        }
      };
    }
  }

  /**
   * needDeleteZip is stored as downloadWithUnzip, and both values are copied into the live manager
   * when bound.
   */
  public static void isEnableUnzip(final boolean enable, final boolean needDeleteZip) {
    DownloadManager.EXECUTOR.submit(new Runnable() {
      @Override
      public void run() {
        enableUnzip = enable;
        downloadWithUnzip = needDeleteZip;
        if (mService != null) {
          DownloadManager manager = mService.downloadManager;
          manager.enableUnzip = enable;
          manager.downloadWithUnzip = downloadWithUnzip;
        }
      }
    });
  }

  public static boolean isNtfEnable() {
    return AppHelper.isNtfEnable(mContext);
  }

  /**
   * Should run before initDownload or setHandler, because binding and the network monitor both use
   * mContext.
   */
  public static void onCreate(final Activity activity) {
    DownloadManager.EXECUTOR.submit(new Runnable() {
      @Override
      public void run() {
        AppHelper.d(TAG, "onCreate");
        mContext = activity;
        initDownloadEnv();
      }
    });
  }

  /**
   * Teardown itself runs later on the executor, after this method returns.
   */
  public static void onDestroy() {
    AppHelper.d(TAG, "onDestroy");
    stopDownloadService();
  }

  /**
   * Stops and unbinds only when a bound service reports allDone; otherwise it does nothing.
   */
  public static void onResume() {
    DownloadManager.EXECUTOR.submit(new Runnable() {
      @Override
      public void run() {
        if (mService != null) {
          if (mService.allDone) {
            stopDownloadService();
          }
        }
      }
    });
  }

  public static void pauseDownload() {
    DownloadManager.EXECUTOR.submit(new Runnable() {
      @Override
      public void run() {
        AppHelper.d(TAG, "pauseDownload");
        if (mService != null) {
          mService.downloadManager.pauseDownload();
        }
      }
    });
  }

  /**
   * Has the same effect as continueDownload, without the log line.
   */
  public static void reDownload() {
    DownloadManager.EXECUTOR.submit(new Runnable() {
      @Override
      public void run() {
        if (mService != null) {
          mService.downloadManager.continueDownload();
        }
      }
    });
  }

  /**
   * Stored handlers survive until stop; a bound service gets them directly, otherwise a bind is
   * started.
   */
  public static void setHandler(
      final DownloadHandlerForCSharp dHandle,
      final UnzipHandlerForCSharp uHandle) {
    DownloadManager.EXECUTOR.submit(new Runnable() {
      @Override
      public void run() {
        downloadHandler = dHandle;
        unzipHandler = uHandle;
        if (mService == null) {
          startService();
        } else if (mService != null) {
          mService.downloadHandler = downloadHandler;
          mService.unzipHandler = unzipHandler;
        }
      }
    });
  }

  public static void setMaxThreadCountForDl(final int maxCount, final int DLSleep) {
    DownloadManager.EXECUTOR.submit(new Runnable() {
      @Override
      public void run() {
        maxCountDownloadTh = maxCount;
        DlSleepTime = DLSleep;
        if (mService != null) {
          DownloadManager manager = mService.downloadManager;
          manager.maxThreadCount = maxCountDownloadTh;
          manager.sleepTime = DlSleepTime;
        }
      }
    });
  }

  /**
   * handledTasks is cleared before every start; when unbound, only START_DOWNLOAD is set.
   */
  public static void startDownload() {
    DownloadManager.EXECUTOR.submit(new Runnable() {
      @Override
      public void run() {
        if (mService != null) {
          DownloadManager manager = mService.downloadManager;
          manager.handledTasks.clear();
          manager.startDownload();
        } else {
          START_DOWNLOAD = true;
        }
      }
    });
  }

  /**
   * Submits a second executor task, so the bind happens after the calling task finishes;
   * BIND_AUTO_CREATE creates the service if it is not running.
   */
  private static void startService() {
    DownloadManager.EXECUTOR.submit(new Runnable() {
      @Override
      public void run() {
        initService();
        mContext.bindService(new Intent(mContext, DownloadService.class), sc, Context.BIND_AUTO_CREATE);
      }
    });
  }

  public static void startUnzip() {
    DownloadManager.EXECUTOR.submit(new Runnable() {
      @Override
      public void run() {
        if (mService != null) {
          DownloadManager manager = mService.downloadManager;
          manager.handledTasks.clear();
          manager.startUnzip();
        } else {
          START_UNZIP = true;
        }
      }
    });
  }

  /**
   * Safe to call when nothing is bound; each step checks its own state before acting.
   */
  public static void stopDownloadService() {
    DownloadManager.EXECUTOR.submit(new Runnable() {
      @Override
      public void run() {
        AppHelper.d(TAG, "stopDownloadService");
        if (mService != null) {
          DownloadService service = mService;
          AppHelper.d(service.logTag, "setStopService");
          service.downloadManager.stop();
        }

        if (mBound) {
          mContext.unbindService(sc);
          mBound = false;
        }

        if (netMonitor != null) {
          netMonitor.close();
        }

        // Resets the session state, so a later initDownload or setHandler binds from scratch with
        // new paths and handlers.
        mService = null;
        netMonitor = null;
        sc = null;
        downloadDirPath = null;
        unzipDirPath = null;
        downloadHandler = null;
        unzipHandler = null;

        if (downloadInfos != null) {
          downloadInfos.clear();
        }
        if (unzipInfos != null) {
          unzipInfos.clear();
        }
        START_UNZIP = false;
        START_DOWNLOAD = false;
        DlSleepTime = -1;
      }
    });
  }

  /**
   * Runs on the caller's thread and does nothing when no unzip handler is set.
   */
  public static void unziptStart(String unzipPath) {
    if (unzipHandler != null)
      unzipHandler.unzipStart(unzipPath);
  }

}
