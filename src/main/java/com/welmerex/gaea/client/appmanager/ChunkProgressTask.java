/*
 * Applies one progress report to the matching TransferProgress in DownloadManager.downloadList.
 * The first report for an entry whose totalSize is still 0 only records the total and stops. Later
 * reports set downloadedSize, adding resumePosition when the entry is paused, and pass the entry
 * back through update.
 */
package com.welmerex.gaea.client.appmanager;

class ChunkProgressTask implements Runnable {
    final DownloadManager downloadManager;
    final int taskIndex;
    final int total;
    final int downloaded;

    ChunkProgressTask(DownloadManager downloadManager, int taskIndex, int total, int downloaded) {
        this.downloadManager = downloadManager;
        this.taskIndex = taskIndex;
        this.total = total;
        this.downloaded = downloaded;
    }

    @Override
    public void run() {
        // Scans from the last entry to the first. The loop does not stop after a match, so every
        // entry with this taskIndex is handled, unless the early return below fires.
        for (int i = DownloadManager.downloadList.getCount(0) - 1; i >= 0; i--) {
            TransferProgress progress = DownloadManager.downloadList.getItem(0, i);
            if (progress.index == this.taskIndex) {
                if (progress.totalSize != 0 || this.total <= 0) {
                    if (progress.downloadedSize < progress.totalSize) {
                        if (progress.paused) {
                            // A paused entry counts on from where it stopped: a resumePosition of
                            // 4000 plus 1000 newly downloaded bytes gives 5000.
                            progress.downloadedSize = progress.resumePosition + this.downloaded;
                        } else {
                            progress.downloadedSize = (long) this.downloaded;
                        }
                        DownloadManager.downloadList.update(progress);
                        if (progress.downloadedSize >= progress.totalSize) {
                        }
                    }
                } else {
                    progress.totalSize = (long) this.total;
                    return;
                }
            }
        }
    }
}
