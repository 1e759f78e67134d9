/*
 * Implements DownloadProvider over FSLocal. The constructor turns every stored download row into a
 * DownloadJob and groups it by media through SparseArrayUtils. Later queue, remove and complete
 * calls keep that grouped list and FSLocal's rows in step. Callers receive this same list, so
 * their changes are seen here.
 */
package com.obrilor.video.dld;

import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.local.FSLocalCallback;
import com.obrilor.video.local.FSLocalType;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferConstants.TaskState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The download jobs over FSLocal's download rows, loaded once when it is built.
 */
public class DownloadProviderDbImpl implements DownloadProvider {

    /**
     * One folder per media; this is the list getAllDownloadJobs hands out.
     */
    private final ArrayList<DownloadFolderJob> mFolderJobs = new ArrayList<DownloadFolderJob>();

    public DownloadProviderDbImpl() {
        List<FSDbDownloadEntity> entities = FSLocal.getInstance().getMediaDownloads();
        for (FSDbDownloadEntity entity : entities) {
            // Each job's constructor sets its state from the row: a complete row becomes COMPLETE,
            // and any other row with a record id becomes PAUSE.
            SparseArrayUtils.put(new DownloadJob(entity), mFolderJobs);
        }
    }

    @Override
    public ArrayList<DownloadFolderJob> getAllDownloadJobs() {
        return mFolderJobs;
    }

    /**
     * The same episode at any definition is queued once.
     */
    @Override
    public boolean queueDownload(final DownloadJob job) {
        final FSDbDownloadEntity entity = job.getEntity();
        // A negative index means no folder for this media yet, so there is nothing to check for
        // duplicates.
        int index = SparseArrayUtils.indexOfMid(entity.getMediaID(), mFolderJobs);
        if (index >= 0) {
            for (DownloadJob queued : mFolderJobs.get(index).getDownloadJobs()) {
                // Matching on episode id alone, so the same episode at another definition is still
                // refused.
                if (queued.getEntity().getEpisodeID().equals(entity.getEpisodeID())) {
                    return false;
                }
            }
        }
        FSLocalType.DTask task = new FSLocalType.DTask();
        task.setMediaID(entity.getMediaID());
        task.setMediaName(entity.getMediaName());
        task.setEpisodeID(entity.getEpisodeID());
        task.setEpisodeNum(entity.getEpisodeNum());
        task.setEpisodeName(entity.getEpisodeName());
        task.setChannel(entity.getChannel());
        task.setDefinitionCode(entity.getDefinitionCode());
        task.setDefinitionName(entity.getDefinitionName());
        // A one-element array lets the anonymous callback set the flag; true comes back only if
        // onSuccess ran before addMediaDownload returned.
        final boolean[] added = new boolean[1];
        FSLocal.getInstance().addMediaDownload(task, new FSLocalCallback.AddDTaskCallBack() {
            @Override
            public void onSuccess(FSDbDownloadEntity stored) {
                // The stored record id is copied to the entity so that removeDownload and
                // downloadCompleted can find the row later.
                entity.setRecordID(stored.getRecordID());
                SparseArrayUtils.put(job, mFolderJobs);
                added[0] = true;
            }

            @Override
            public void onFailed(String error) {
            }
        });
        return added[0];
    }

    @Override
    public void removeDownload(DownloadJob job) {
        String hash = job.getEntity().getInfohash();
        // A job whose task is known to Transfer is deleted through Transfer; otherwise only the
        // file at the job's path is deleted.
        if (hash != null && hash.length() > 0 && Transfer.getInstance().get(hash) != null) {
            Transfer.getInstance().delete(hash, false);
        } else if (job.getPath() != null) {
            new File(job.getPath()).delete();
        }
        // The row is deleted in both cases; taking the job out of the lists is left to the caller.
        FSLocal.getInstance().delMediaDownloads(job.getEntity().getRecordID());
    }

    @Override
    public void downloadCompleted(DownloadJob job) {
        int id = job.getEntity().getRecordID();
        // State and path are stored as two updates under the same record id.
        FSLocal.getInstance().updateMediaDownload(id, TaskState.COMPLETE.ordinal());
        FSLocal.getInstance().updateMediaDownload(id, job.getPath());
        // The in-memory entity is made to match the stored row, so a job later built from it
        // starts as complete.
        job.getEntity().setDownloadState(TaskState.COMPLETE.ordinal());
        job.getEntity().setPath(job.getPath());
    }

    @Override
    public void firstAddCompleted() {
        // Passes the notice straight to Transfer.
        Transfer.getInstance().notifyAddComplete();
    }
}
