/*
 * Implemented by the game: receives the download events that DownloadService's tasks hand on,
 * on DownloadManager.EXECUTOR.
 */
package com.xd.ro.download;

public interface DownloadHandlerForCSharp {
  void onProgress(String url, float progress, String speed);

  void onComplete(String url, String filePath);

  void onFailure(String url, int errorScope, String message, int response);

  /**
   * message is empty when every file was downloaded, else the last error.
   */
  void onDone(String message);
}
