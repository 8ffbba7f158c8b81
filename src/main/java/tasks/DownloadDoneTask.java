/*
 * Hands the end of a download pass to the game's download handler; after a pass without
 * errors it starts the unzip when unzip is enabled, else marks the service all done.
 */
package tasks;

import com.xd.ro.download.DownloadService;

import util.StringUtils2;

public class DownloadDoneTask implements Runnable {
  private final DownloadService service;
  private final String message;

  public DownloadDoneTask(DownloadService service, String message) {
    this.service = service;
    this.message = message;
  }

  @Override
  public void run() {
    if (service.downloadHandler != null) {
      service.downloadHandler.onDone(message);
    }
    if (StringUtils2.isEmpty(message)) {
      if (service.downloadManager.enableUnzip) {
        service.downloadManager.startUnzip();
      } else {
        service.allDone = true;
      }
    }
  }
}
