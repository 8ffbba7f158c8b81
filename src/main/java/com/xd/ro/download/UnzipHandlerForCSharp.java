/*
 * Implemented by the game: receives the unzip events that DownloadService's tasks hand on, on
 * DownloadManager.EXECUTOR, and XDDownload.unziptStart's call on the caller's thread.
 */
package com.xd.ro.download;

public interface UnzipHandlerForCSharp {
  void unzipStart(String path);

  void onProgress(String zipPath, float progress);

  void onComplete(String zipPath);

  void onFailure(String zipPath, String message, int code);

  void onAllDone();
}
