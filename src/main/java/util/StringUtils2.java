/*
 * String checks used by DownloadService.
 */
package util;

public class StringUtils2 {
  public static boolean isEmpty(String text) {
    return text == null || text.length() == 0;
  }
}
