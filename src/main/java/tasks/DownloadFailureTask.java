/*
 * Hands a failed download to the game's download handler.
 */
package tasks;

import com.xd.ro.download.DownloadService;

/**
 * The failure's details are captured when the task is made. service.downloadHandler is looked up
 * only in run, so the handler present at run time receives them.
 */
public class DownloadFailureTask implements Runnable {
  private final DownloadService service;
  private final String url;
  private final int errorScope;
  private final String message;
  private final int response;

  public DownloadFailureTask(DownloadService service, String url, int errorScope, String message, int response) {
    this.service = service;
    this.url = url;
    this.errorScope = errorScope;
    this.message = message;
    this.response = response;
  }

  @Override
  public void run() {
    // With no handler the failure is dropped, and unlike DownloadDoneTask nothing moves the
    // service on to unzip or all done.
    if (service.downloadHandler != null) {
      service.downloadHandler.onFailure(url, errorScope, message, response);
    }
  }
}
