package com.obrilor.video.dld;

/**
 * Told when a download job starts, ends (complete) or pauses.
 */
public interface DownloadJobListener {
    void downloadStarted(DownloadJob job);

    void downloadEnded(DownloadJob job);

    void downloadPaused(DownloadJob job);
}
