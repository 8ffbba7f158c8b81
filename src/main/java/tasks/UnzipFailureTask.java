/*
 * Hands a failed unzip to the game's unzip handler.
 */
package tasks;

import com.xd.ro.download.DownloadService;

/**
 * Captures the zip path, message and code when made, and reads service.unzipHandler only when run.
 */
public class UnzipFailureTask implements Runnable {
  private final DownloadService service;
  private final String zipPath;
  private final String message;
  private final int code;

  public UnzipFailureTask(DownloadService service, String zipPath, String message, int code) {
    this.service = service;
    this.zipPath = zipPath;
    this.message = message;
    this.code = code;
  }

  @Override
  public void run() {
    // With no handler set, the failure is dropped and nothing else is done.
    if (service.unzipHandler != null) {
      service.unzipHandler.onFailure(zipPath, message, code);
    }
  }
}
