/*
 * Sorts DownloadManager.DownloadTask objects by ascending order field; arguments of any other type
 * throw ClassCastException on the cast.
 */
package com.xd.ro.download;

import java.util.Comparator;

public final class DownloadInfoComparator implements Comparator {
  public DownloadInfoComparator() {
  }

  @Override
  public int compare(Object first, Object second) {
    DownloadManager.DownloadTask firstTask = (DownloadManager.DownloadTask) first;
    DownloadManager.DownloadTask secondTask = (DownloadManager.DownloadTask) second;
    return Integer.compare(firstTask.order, secondTask.order);
  }
}
