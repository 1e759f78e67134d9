package com.obrilor.video.dld;

import java.util.ArrayList;

/**
 * Holds the download jobs, grouped by media, and stores them.
 */
public interface DownloadProvider {

    /**
     * The provider's own list: changes made to it are seen by every caller.
     */
    ArrayList<DownloadFolderJob> getAllDownloadJobs();

    /**
     * Stores and adds the job; false if the same episode is already queued.
     */
    boolean queueDownload(DownloadJob job);

    /**
     * Deletes the job's task, file and stored row. The caller takes it out of the lists.
     */
    void removeDownload(DownloadJob job);

    void downloadCompleted(DownloadJob job);

    void firstAddCompleted();
}
