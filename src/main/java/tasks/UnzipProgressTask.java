/*
 * Hands an unzip progress step to the game's unzip handler.
 */
package tasks;

import com.xd.ro.download.DownloadService;

/**
 * Takes the zip path and progress value when made, and reads service.unzipHandler only when run.
 */
public class UnzipProgressTask implements Runnable {
  private final DownloadService service;
  private final String zipPath;
  private final float progress;

  public UnzipProgressTask(DownloadService service, String zipPath, float progress) {
    this.service = service;
    this.zipPath = zipPath;
    this.progress = progress;
  }

  @Override
  public void run() {
    // With no handler set, this step is dropped.
    if (service.unzipHandler != null) {
      service.unzipHandler.onProgress(zipPath, progress);
    }
  }
}
