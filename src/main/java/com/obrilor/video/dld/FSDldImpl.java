/*
 * Implements the FSDld download facade over a database-backed DownloadProvider. New downloads are
 * wrapped in an entity and sent as an intent to DownloadService, which does the queueing. Queries,
 * counts, pause-all and deletion walk the provider's media folders and their episode jobs
 * directly. Playback goes through convertToPlayDownloadData, which uses findPreJob and findNextJob
 * to decide whether a finished neighbouring episode exists. init must run first, since the
 * context, observer list and provider are created only there; start and stop are passed straight
 * to Transfer.
 */
package com.obrilor.video.dld;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obrilor.video.activity.LocalPlayActivity;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferConstants.TaskState;
import com.obrilor.video.play.PlayDownloadData;

import java.util.ArrayList;
import java.util.Collections;

public class FSDldImpl extends FSDld {

    /**
     * Context from init, used to start DownloadService and LocalPlayActivity.
     */
    private Context mContext;
    private DownloadProvider mProvider;
    /**
     * Listeners are called in registration order by notifyObservers; duplicates are kept, so an
     * observer registered twice is called twice, and deregistering removes only one copy.
     */
    private ArrayList<DownloadObserver> mObservers;

    @Override
    public void init(Context context) {
        mContext = context;
        mObservers = new ArrayList<DownloadObserver>();
        mProvider = new DownloadProviderDbImpl();
    }

    @Override
    public void destroy() {

    }

    /**
     * Builds a new entity from the given ids and names and hands it to download; channel and
     * infohash are not set here.
     */
    @Override
    public void add(String mediaID, String mediaName, String episodeID,String definition,
            String episodeNum, String episodeName, String definitionCode) {
        FSDbDownloadEntity entity = new FSDbDownloadEntity();
        entity.setMediaID(mediaID);
        entity.setMediaName(mediaName);
        entity.setEpisodeID(episodeID);
        entity.setEpisodeNum(episodeNum);
        entity.setEpisodeName(episodeName);
        entity.setDefinitionCode(definitionCode);
        entity.setDefinitionName(definition);
        download(entity);
    }

    @Override
    public DownloadProvider getProvider() {
        return mProvider;
    }

    @Override
    public void registerDownloadObserver(DownloadObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void deregisterDownloadObserver(DownloadObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public void notifyObservers() {
        for (DownloadObserver observer : mObservers) {
            observer.onDownloadChanged();
        }
    }

    /**
     * Does not queue the job itself: the entity travels as a serializable extra to
     * DownloadService, whose onStartCommand creates and queues the job, and the service is started
     * if it is not running.
     */
    @Override
    public void download(FSDbDownloadEntity entity) {
        Intent mediaIntent = new Intent(mContext, DownloadService.class);
        mediaIntent.setAction(DownloadService.ACTION_ADD_TO_DOWNLOAD);
        mediaIntent.putExtra(DownloadService.EXTRA_MEDIAITEM_ENTRY, entity);
        mContext.startService(mediaIntent);
    }

    @Override
    public void stopService() {
        final Intent downloadIntent = new Intent(mContext, DownloadService.class);
        mContext.stopService(downloadIntent);
    }

    @Override
    public ArrayList<DownloadFolderJob> getAllDownloads() {
        return mProvider.getAllDownloadJobs();
    }

    @Override
    public void deleteDownload(DownloadJob job) {
        // A null job is ignored. A running job is stopped first, then its pause notification fires
        // and it is removed from the provider.
        if (job == null)
            return;
        if (job.getStatus() == TaskState.DOWNLOADING) {
            job.stop();
        }
        job.notifyDownloadOnPause();
        mProvider.removeDownload(job);
    }

    @Override
    public int getUnCompletedCount() {
        int count = 0;
        ArrayList<DownloadFolderJob> jobs = mProvider.getAllDownloadJobs();
        for (DownloadFolderJob job : jobs) {
            ArrayList<DownloadJob> downjob = job.getDownloadJobs();
            for (DownloadJob downloadJob : downjob) {
                if (downloadJob.getStatus() != TaskState.COMPLETE) {
                    ++count;
                }
            }
        }
        return count;
    }

    @Override
    public void playVideo(DownloadJob data) {
        PlayDownloadData playData = convertToPlayDownloadData(data);
        Intent intent = new Intent(mContext, LocalPlayActivity.class);
        intent.putExtra("rwa_data", playData);
        intent.putExtra("from_type", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        data.handleWhenPlay();
    }

    @Override
    public int getMaxDownloadNum() {
        String countString = FSPreference.getInstance().getString(
                FSPreference.PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE);
        return Integer.parseInt(countString);
    }

    @Override
    public PlayDownloadData getPreData(String mediaID, String episodeNum) {
        DownloadJob job = findPreJob(mediaID, episodeNum);
        if (null != job) {
            return convertToPlayDownloadData(job);
        }
        return null;
    }

    @Override
    public PlayDownloadData getNextData(String mediaID, String episodeNum) {
        DownloadJob job = findNextJob(mediaID, episodeNum);
        if (null != job) {
            return convertToPlayDownloadData(job);
        }
        return null;
    }

    @Override
    public PlayDownloadData convertToPlayDownloadData(DownloadJob data) {
        PlayDownloadData playData = new PlayDownloadData();
        playData.channelCode = data.getEntity().getChannel();
        playData.definitionCode = data.getEntity().getDefinitionCode();
        playData.definitionName = data.getEntity().getDefinitionName();
        playData.downloadProgress = data.getProgress();
        playData.episodeId = data.getEntity().getEpisodeID();
        playData.episodeName = data.getEntity().getEpisodeName();
        playData.episodeNumber = data.getEntity().getEpisodeNum();
        playData.mediaId = data.getEntity().getMediaID();
        playData.mediaName = data.getEntity().getMediaName();
        playData.infoHash = data.getEntity().getInfohash();
        playData.existPre = null == findPreJob(playData.mediaId, playData.episodeNumber) ? false
                : true;
        playData.existNext = null == findNextJob(playData.mediaId, playData.episodeNumber) ? false
                : true;
        // Marks the source as a local file rather than a stream.
        playData.isOnline = false;
        playData.localPath = data.getPath();
        playData.fileSize = data.getTotalSize();
        return playData;
    }

    @Override
    public int getDownloadingCount() {
        int count = 0;
        ArrayList<DownloadFolderJob> jobs = mProvider.getAllDownloadJobs();
        for (DownloadFolderJob job : jobs) {
            ArrayList<DownloadJob> downjob = job.getDownloadJobs();
            for (DownloadJob downloadJob : downjob) {
                if (downloadJob.getStatus() == TaskState.DOWNLOADING) {
                    ++count;
                }
            }
        }
        return count;
    }

    @Override
    public void stopAll() {
        ArrayList<DownloadFolderJob> jobs = mProvider.getAllDownloadJobs();
        for (DownloadFolderJob job : jobs) {
            ArrayList<DownloadJob> downjob = job.getDownloadJobs();
            for (DownloadJob downloadJob : downjob) {
                if (downloadJob.getStatus() == TaskState.DOWNLOADING) {
                    downloadJob.pauseByUser();
                }
            }
        }
    }

    @Override
    public FSDbDownloadEntity queryDownloadJob(String mediaId, String episodeNumber) {
        FSDbDownloadEntity result = null;
        if (!TextUtils.isEmpty(mediaId) && !TextUtils.isEmpty(episodeNumber)) {
            ArrayList<DownloadFolderJob> jobs = mProvider.getAllDownloadJobs();
            for (DownloadFolderJob job : jobs) {
                ArrayList<DownloadJob> downjob = job.getDownloadJobs();
                for (DownloadJob downloadJob : downjob) {
                    if (mediaId.equals(downloadJob.getEntity().getMediaID())
                            && episodeNumber.equals(downloadJob.getEntity().getEpisodeNum())) {
                        return downloadJob.getEntity();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Finds the finished episode just before episodeNum in the same media folder. The folder's
     * jobs are sorted in place in DownloadJob's natural order, then the current index i is found,
     * and i of 0 gives null. The job at i - 1 is returned only when curJob.compareTo gives exactly
     * 1 and that job is COMPLETE. Example: with episodes 1, 2 and 3 and episodeNum 3, i is 2, and
     * episode 2 is returned if it is complete and compareTo yields 1.
     */
    private DownloadJob findPreJob(String mediaID, String episodeNum) {
        DownloadJob preJob = null;
        ArrayList<DownloadFolderJob> jobs = getAllDownloads();
        // An unknown media id gives a negative index and null; indexOfMid throws if mediaID is
        // null.
        int index = SparseArrayUtils.indexOfMid(mediaID, jobs);
        if (index < 0) {
            return null;
        }
        DownloadFolderJob downJob = jobs.get(index);
        DownloadJob curJob = null;
        if (null != downJob) {
            ArrayList<DownloadJob> episode = downJob.getDownloadJobs();
            if (null != episode) {
                Collections.sort(episode);
                int i = 0;
                for (; i < episode.size(); i++) {
                    curJob = episode.get(i);
                    if (episodeNum.equals(curJob.getEntity().getEpisodeNum())) {
                        break;
                    }
                }
                if (null == curJob) {
                    return null;
                }
                if (i < 1) {
                    return null;
                } else {
                    preJob = episode.get(i - 1);
                }
                if (null == preJob) {
                    return null;
                }
                int res = curJob.compareTo(preJob);
                if (res == 1 && preJob.getStatus() == TaskState.COMPLETE) {
                    return preJob;
                }
            }
        }
        return null;
    }

    /**
     * Mirror of findPreJob for the following episode: the job at i + 1 is returned only when
     * compareTo gives exactly -1 and that job is COMPLETE. When episodeNum is not found, the loop
     * ends with i equal to the list size, so the bound check returns null.
     */
    private DownloadJob findNextJob(String mediaID, String episodeNum) {
        DownloadJob nextJob = null;
        ArrayList<DownloadFolderJob> jobs = getAllDownloads();
        int index = SparseArrayUtils.indexOfMid(mediaID, jobs);
        if (index < 0) {
            return null;
        }
        if (null == jobs || jobs.size() == 0) {
            return null;
        }
        DownloadFolderJob downJob = jobs.get(index);
        DownloadJob curJob = null;
        if (null != downJob) {
            ArrayList<DownloadJob> episode = downJob.getDownloadJobs();
            if (null != episode) {
                Collections.sort(episode);
                int i = 0;
                for (; i < episode.size(); i++) {
                    curJob = episode.get(i);
                    if (episodeNum.equals(curJob.getEntity().getEpisodeNum())) {
                        break;
                    }
                }
                if (null == curJob) {
                    return null;
                }
                if (i + 1 >= episode.size()) {
                    return null;
                } else {
                    nextJob = episode.get(i + 1);
                }
                if (null == nextJob) {
                    return null;
                }
                int res = curJob.compareTo(nextJob);
                if (res == -1 && nextJob.getStatus() == TaskState.COMPLETE) {
                    return nextJob;
                }
            }
        }
        return null;
    }

    @Override
    public void firstAddCompleted() {
        mProvider.firstAddCompleted();
    }

    @Override
    public void reSetAllJobsException() {
        ArrayList<DownloadFolderJob> folderJobs = mProvider.getAllDownloadJobs();
        for (DownloadFolderJob downFolderJob : folderJobs) {
            ArrayList<DownloadJob> download = downFolderJob.getDownloadJobs();
            for (DownloadJob downloadJob : download) {
                if (downloadJob.getExceptionType() == 3) {
                    downloadJob.setExceptionType(0);
                }
            }
        }

    }

    @Override
    public void start(boolean isUserStart) {
        Transfer.getInstance().start(isUserStart);

    }

    @Override
    public void stop(TaskState state) {
        Transfer.getInstance().stop(state);
    }
}
