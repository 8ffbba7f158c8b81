/*
 * Hands a download progress step to the game's download handler.
 */
package tasks;

import com.xd.ro.download.DownloadService;

/**
 * Carries one progress step, with speed already as text, and looks up the handler only when run.
 */
public class ProgressTextTask implements Runnable {
  private final DownloadService service;
  private final String url;
  private final float progress;
  private final String speed;

  public ProgressTextTask(DownloadService service, String url, float progress, String speed) {
    this.service = service;
    this.url = url;
    this.progress = progress;
    this.speed = speed;
  }

  @Override
  public void run() {
    // A missing handler drops this step silently, and the task keeps no other record of it.
    if (service.downloadHandler != null) {
      service.downloadHandler.onProgress(url, progress, speed);
    }
  }
}
