/*
 * Keeps download jobs grouped by media id in a plain list of DownloadFolderJob, using a linear
 * search in place of a keyed lookup.
 */
package com.obrilor.video.dld;

import java.util.ArrayList;

public class SparseArrayUtils {

    /**
     * Appends the job to the folder with its media id. If no such folder exists, it creates one
     * named after the media, holding a new list with just this job. A null job or null list does
     * nothing.
     */
    public static void put(DownloadJob job, ArrayList<DownloadFolderJob> folderJobs) {
        if (job != null && folderJobs != null) {
            int indexOf = indexOfMid(job.getEntity().getMediaID(), folderJobs);
            if (indexOf == -1) {
                DownloadFolderJob dFJ = new DownloadFolderJob(job.getEntity().getMediaName(),
                        job.getEntity().getMediaID());
                folderJobs.add(dFJ);
                ArrayList<DownloadJob> downloadJobs = new ArrayList<DownloadJob>();
                downloadJobs.add(job);
                dFJ.setDownloadJobs(downloadJobs);
            } else {
                DownloadFolderJob jobFolder = folderJobs.get(indexOf);
                ArrayList<DownloadJob> downloadJobs = jobFolder.getDownloadJobs();
                downloadJobs.add(job);
            }
        }
    }

    /**
     * Linear scan that returns the index of the first folder whose media id equals mediaId, or -1;
     * null folders are skipped, and null arguments throw IllegalArgumentException.
     */
    public static int indexOfMid(String mediaId, ArrayList<DownloadFolderJob> folderJobs) {
        if (mediaId == null || folderJobs == null) {
            throw new IllegalArgumentException("Argument can't be null");
        }
        final int count = folderJobs.size();
        for (int i = 0; i < count; i++) {
            DownloadFolderJob folderJob = folderJobs.get(i);
            if (folderJob != null && mediaId.equals(folderJob.getMediaId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the whole folder, with all its episode jobs, for the media id; an unknown id changes
     * nothing.
     */
    public static void remove(String mediaID, ArrayList<DownloadFolderJob> jobs) {
        int index = indexOfMid(mediaID, jobs);
        if (index >= 0) {
            jobs.remove(index);
        }
    }
}
