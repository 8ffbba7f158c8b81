/*
 * Tells the game's unzip handler that the unzip pass has ended.
 */
package tasks;

import com.xd.ro.download.DownloadService;

public class AllDoneTask implements Runnable {
  private final DownloadService service;

  public AllDoneTask(DownloadService service) {
    this.service = service;
  }

  @Override
  public void run() {
    if (service.unzipHandler != null) {
      service.unzipHandler.onAllDone();
    }
  }
}
