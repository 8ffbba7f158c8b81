/*
 * Hands one finished download to the game's download handler.
 */
package tasks;

import com.xd.ro.download.DownloadService;

/**
 * The url and path are captured when the task is made. service.downloadHandler is read only in
 * run, so the handler present at that moment gets them.
 */
public class DownloadCompleteTask implements Runnable {
  private final DownloadService service;
  private final String url;
  private final String filePath;

  public DownloadCompleteTask(DownloadService service, String url, String filePath) {
    this.service = service;
    this.url = url;
    this.filePath = filePath;
  }

  @Override
  public void run() {
    // With no handler set, the completion is dropped and nothing else happens.
    if (service.downloadHandler != null) {
      service.downloadHandler.onComplete(url, filePath);
    }
  }
}
