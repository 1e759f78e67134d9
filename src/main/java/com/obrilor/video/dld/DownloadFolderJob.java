/*
 * Groups one media's download jobs under its name and id and sums their sizes for display. The job
 * list is returned and replaced as is, so its holders share one list.
 */
package com.obrilor.video.dld;

import java.util.ArrayList;

/**
 * The download jobs of one media.
 */
public class DownloadFolderJob {

    private final String mMediaName;
    private final String mMediaId;
    private ArrayList<DownloadJob> mDownloadJobs = new ArrayList<DownloadJob>();

    public DownloadFolderJob(String mediaName, String mediaId) {
        mMediaName = mediaName;
        mMediaId = mediaId;
    }

    public String getMediaName() {
        return mMediaName;
    }

    public String getMediaId() {
        return mMediaId;
    }

    public ArrayList<DownloadJob> getDownloadJobs() {
        return mDownloadJobs;
    }

    public void setDownloadJobs(ArrayList<DownloadJob> downloadJobs) {
        mDownloadJobs = downloadJobs;
    }

    /**
     * The total size of the folder's jobs in MB, as "12.5MB".
     */
    public String getTotal() {
        long total = 0;
        for (DownloadJob job : mDownloadJobs) {
            total += job.getTotalSize();
        }
        // Adds each job's total size in bytes, lets DownloadUtils format the sum and appends "MB";
        // an empty folder sums to 0.
        return DownloadUtils.getTotalSize(total) + "MB";
    }
}
