/*
 * Declares the episode download manager as a set of abstract operations and hands out one shared
 * implementation through a static accessor. Callers always reach it through getInstance, which
 * creates an FSDldImpl on its first call and returns that same object afterwards. Queuing,
 * queries, playback and start or stop behaviour all live in that implementation.
 */
package com.obrilor.video.dld;

import android.content.Context;

import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.mobile.manage.TransferConstants.TaskState;
import com.obrilor.video.play.PlayDownloadData;

import java.util.ArrayList;

/**
 * 剧集下载: queues episodes, answers queries over the downloads and plays them.
 * 可以通过 FSDld.getInstance() 获取一个实例, init must run first.
 */
public abstract class FSDld {

    /**
     * Stays null until the first getInstance call and is never reset to null in this class.
     */
    private static FSDld instance = null;

    public static FSDld getInstance() {
        // A new FSDldImpl is built only while no instance is stored, so calling destroy does not
        // by itself make the next call return a fresh object.
        if (instance == null) {
            instance = new FSDldImpl();
        }
        return instance;
    }

    public abstract void init(Context context);

    public abstract void destroy();

    public abstract void add(String mediaID, String mediaName, String episodeID, String definition,
            String episodeNum, String episodeName, String definitionCode);

    public abstract DownloadProvider getProvider();

    public abstract void registerDownloadObserver(DownloadObserver observer);

    public abstract void deregisterDownloadObserver(DownloadObserver observer);

    public abstract void notifyObservers();

    public abstract void download(FSDbDownloadEntity entity);

    public abstract void stopService();

    public abstract ArrayList<DownloadFolderJob> getAllDownloads();

    public abstract void deleteDownload(DownloadJob job);

    public abstract int getUnCompletedCount();

    public abstract void playVideo(DownloadJob data);

    public abstract int getMaxDownloadNum();

    public abstract PlayDownloadData getPreData(String mediaID, String episodeNum);

    public abstract PlayDownloadData getNextData(String mediaID, String episodeNum);

    public abstract PlayDownloadData convertToPlayDownloadData(DownloadJob data);

    public abstract int getDownloadingCount();

    public abstract void stopAll();

    public abstract FSDbDownloadEntity queryDownloadJob(String mediaId, String episodeNumber);

    public abstract void firstAddCompleted();

    public abstract void reSetAllJobsException();

    public abstract void start(boolean isUserStart);

    public abstract void stop(TaskState state);
}
