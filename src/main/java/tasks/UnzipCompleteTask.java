/*
 * Hands one unzipped file to the game's unzip handler.
 */
package tasks;

import com.xd.ro.download.DownloadService;

/**
 * Takes the zip path when made and reads service.unzipHandler only in run, so the handler set at
 * that time is the one told.
 */
public class UnzipCompleteTask implements Runnable {
  private final DownloadService service;
  private final String zipPath;

  public UnzipCompleteTask(DownloadService service, String zipPath) {
    this.service = service;
    this.zipPath = zipPath;
  }

  @Override
  public void run() {
    // With no handler set, the completion is dropped.
    if (service.unzipHandler != null) {
      service.unzipHandler.onComplete(zipPath);
    }
  }
}
