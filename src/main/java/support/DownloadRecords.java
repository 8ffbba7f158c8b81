/*
 * The downloader's record file: initDownload loads its "key;value" lines into recordMap, and
 * DownloadManager appends a line for each file it finishes, noting the key in recordKeys.
 */
package support;

import java.util.HashMap;
import java.util.HashSet;

public class DownloadRecords {
  private static final DownloadRecords ME = new DownloadRecords();

  public String recordFilePath;
  public HashMap<String, String> recordMap;
  public HashSet<String> recordKeys;

  public static DownloadRecords Me() {
    return ME;
  }
}
