/*
 * Runs on DownloadManager.EXECUTOR once DownloadService is bound: records the service in XDDownload
 * and hands it everything that waited in XDDownload's statics, then the start requests.
 */
package com.xd.ro.download;

import android.os.IBinder;

public class ServiceConnectedTask implements Runnable {
  private final IBinder binder;

  public ServiceConnectedTask(IBinder binder) {
    this.binder = binder;
  }

  @Override
  public void run() {
    DownloadService service = ((DownloadService.LocalBinder) binder).getService();
    XDDownload.mService = service;
    XDDownload.mBound = true;
    // setDownloadParams needs the download folder; without one initDownload hands it on later.
    if (XDDownload.downloadDirPath != null) {
      service.setDownloadParams(XDDownload.totalSize, XDDownload.downloadedSize, XDDownload.downloadDirPath,
          XDDownload.unzipDirPath);
    }
    service.downloadHandler = XDDownload.downloadHandler;
    service.unzipHandler = XDDownload.unzipHandler;
    DownloadManager manager = service.downloadManager;
    manager.maxThreadCount = XDDownload.maxCountDownloadTh;
    manager.sleepTime = XDDownload.DlSleepTime;
    manager.enableUnzip = XDDownload.enableUnzip;
    manager.downloadWithUnzip = XDDownload.downloadWithUnzip;
    for (DownloadManager.DownloadTask task : XDDownload.downloadInfos) {
      manager.addDownloadTask(task);
    }
    XDDownload.downloadInfos.clear();
    for (DownloadManager.DownloadTask task : XDDownload.unzipInfos) {
      manager.addZipTask(task);
    }
    XDDownload.unzipInfos.clear();
    if (XDDownload.START_DOWNLOAD) {
      XDDownload.START_DOWNLOAD = false;
      manager.handledTasks.clear();
      manager.startDownload();
    }
    if (XDDownload.START_UNZIP) {
      XDDownload.START_UNZIP = false;
      manager.handledTasks.clear();
      manager.startUnzip();
    }
  }
}
