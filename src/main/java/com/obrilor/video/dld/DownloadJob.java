package com.obrilor.video.dld;

import android.os.Handler;
import android.os.Looper;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.entity.FSPlayEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.Task;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferConstants.TaskState;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * One episode download. It gets the episode's infohash and size through the play info request,
 * hands them to Transfer as a download task and follows that task's progress and state on the
 * main looper, telling FSDld's observers of each change.
 */
public class DownloadJob implements Comparable<DownloadJob> {

    private static final String TAG = "DownloadJob";
    /** how often a running task's progress is read, in ms */
    private static final long FOLLOW_INTERVAL = 1000;

    private final FSDbDownloadEntity mEntity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DownloadJobListener mListener;
    private TaskState mStatus = TaskState.WAITING;
    private int mProgress;
    private int mRate;
    private long mDownloadedSize;
    private long mTotalSize;
    private String mPath;
    /** 2 and 4: no sd card, 3: sd card full, 5: network, 6: the task could not be added */
    private int mExceptionType;
    private boolean mFollowing;

    public DownloadJob(FSDbDownloadEntity entity) {
        mEntity = entity;
        mPath = entity.getPath();
        // A stored job is either complete or waits for the user to start it again.
        if (entity.getDownloadState() == TaskState.COMPLETE.ordinal()) {
            mStatus = TaskState.COMPLETE;
            mProgress = 100;
            mTotalSize = DownloadHelper.getDownloadedFileSize(mPath);
            mDownloadedSize = mTotalSize;
        } else if (entity.getRecordID() > 0) {
            mStatus = TaskState.PAUSE;
        }
    }

    public FSDbDownloadEntity getEntity() {
        return mEntity;
    }

    public TaskState getStatus() {
        return mStatus;
    }

    /** 0 to 100 */
    public int getProgress() {
        return mProgress;
    }

    public String getRate() {
        return String.format(Locale.US, "%.1fKB/s", mRate / 1024f);
    }

    public long getDownloadedSize() {
        return mDownloadedSize;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public String getPath() {
        return mPath;
    }

    public String getDisPalyName() {
        String name = mEntity.getEpisodeName();
        return name == null || name.length() == 0 ? mEntity.getMediaName() + mEntity.getEpisodeNum() : name;
    }

    public int getExceptionType() {
        return mExceptionType;
    }

    public void setExceptionType(int exceptionType) {
        mExceptionType = exceptionType;
    }

    public void setListener(DownloadJobListener listener) {
        mListener = listener;
    }

    /**
     * Asks for the episode's play info; its answer adds and starts the download task.
     */
    public void startDownload() {
        mStatus = TaskState.WAITING;
        mExceptionType = 0;
        if (mListener != null) {
            mListener.downloadStarted(this);
        }
        FSHttpParams params = FSHttpParams.newParams().put("id", mEntity.getMediaID())
                .put("eid", mEntity.getEpisodeID());
        try {
            FSDas.getInstance().get(FSDasReq.PP_MEDIA_PLAY, params, mPlayInfoHandler);
        } catch (Exception e) {
            FSLogcat.e(TAG, "play info request failed", e);
            addFailed();
        }
        FSDld.getInstance().notifyObservers();
    }

    private final FSHandler mPlayInfoHandler = new FSHandler() {

        @Override
        public void onSuccess(SResp sresp) {
            FSPlayEntity.Stream stream = chooseStream((FSPlayEntity) sresp.getEntity());
            if (stream == null) {
                addFailed();
                return;
            }
            mEntity.setInfohash(stream.getInfohash());
            mTotalSize = stream.getSize();
            Transfer.getInstance().download(stream.getInfohash(), mEntity.getMediaID(),
                    mEntity.getMediaName(), stream.getSize(), mEntity.getDefinitionName(),
                    mEntity.getEpisodeName());
            // Paused while the request ran: the task is added but not started.
            if (mStatus == TaskState.WAITING) {
                resume();
            }
        }

        @Override
        public void onFailed(EResp eresp) {
            mExceptionType = 5;
            pauseByOther(TaskState.PAUSE);
        }
    };

    /**
     * The stream of the job's definition, else the selected one, else the first.
     */
    private FSPlayEntity.Stream chooseStream(FSPlayEntity entity) {
        List<FSPlayEntity.Stream> streams = entity == null ? null : entity.getStreams();
        if (streams == null || streams.isEmpty()) {
            return null;
        }
        for (String code : new String[] { mEntity.getDefinitionCode(), entity.getSelected() }) {
            for (FSPlayEntity.Stream stream : streams) {
                if (stream.getCode() != null && stream.getCode().equals(code)) {
                    return stream;
                }
            }
        }
        return streams.get(0);
    }

    private void addFailed() {
        mExceptionType = 6;
        pauseByOther(TaskState.PAUSE);
    }

    private Task getTask() {
        String hash = mEntity.getInfohash();
        return hash == null || hash.length() == 0 ? null : Transfer.getInstance().get(hash);
    }

    /**
     * Starts the job again; a job with no task in this run asks for its play info first.
     */
    public void start() {
        if (getTask() == null) {
            startDownload();
            return;
        }
        mStatus = TaskState.WAITING;
        mExceptionType = 0;
        resume();
        FSDld.getInstance().notifyObservers();
    }

    private void resume() {
        File dir = new File(Transfer.getInstance().getMediaPath());
        if (dir.exists() && dir.getUsableSpace() < mTotalSize - mDownloadedSize) {
            mExceptionType = 3;
            pauseByOther(TaskState.PAUSE);
            return;
        }
        Transfer.getInstance().start(mEntity.getInfohash(), false, true);
        follow();
    }

    /**
     * Stops the task without telling the listener.
     */
    public void stop() {
        if (getTask() != null) {
            Transfer.getInstance().stop(mEntity.getInfohash(), false, TaskState.PAUSE);
        }
        mStatus = TaskState.PAUSE;
        mRate = 0;
    }

    /** A waiting job is taken out of the queue. */
    public void cancel() {
        pauseByUser();
    }

    public void pauseByUser() {
        pauseByOther(TaskState.PAUSE);
    }

    /**
     * @param state PAUSE for the user, NO_USER_PAUSE when the network took it away
     */
    public void pauseByOther(TaskState state) {
        if (getTask() != null) {
            Transfer.getInstance().stop(mEntity.getInfohash(), false, state);
        }
        mStatus = state;
        mRate = 0;
        notifyDownloadOnPause();
        FSDld.getInstance().notifyObservers();
    }

    public void notifyDownloadOnPause() {
        if (mListener != null) {
            mListener.downloadPaused(this);
        }
    }

    /**
     * Called once the player has the job: an unfinished job is played through its task, and the
     * job follows what that play downloads.
     */
    public void handleWhenPlay() {
        if (mStatus != TaskState.COMPLETE) {
            follow();
        }
    }

    private void follow() {
        if (!mFollowing) {
            mFollowing = true;
            mHandler.post(mFollowTask);
        }
    }

    private final Runnable mFollowTask = new Runnable() {
        @Override
        public void run() {
            Task task = getTask();
            if (task == null || mStatus == TaskState.COMPLETE) {
                mFollowing = false;
                return;
            }
            mProgress = task.getProgress();
            mRate = task.getRate();
            mDownloadedSize = task.getDownloadedSize();
            if (task.getFilePath() != null) {
                mPath = task.getFilePath();
            }
            if (task.getStatus() == TaskState.COMPLETE) {
                mFollowing = false;
                complete();
                return;
            }
            if (mStatus == TaskState.WAITING || mStatus == TaskState.DOWNLOADING) {
                mStatus = task.getStatus();
            }
            FSDld.getInstance().notifyObservers();
            boolean playing = task.getHashid().equalsIgnoreCase(Transfer.getInstance().getPlayInfoHash());
            if (playing || mStatus == TaskState.WAITING || mStatus == TaskState.DOWNLOADING) {
                mHandler.postDelayed(this, FOLLOW_INTERVAL);
            } else {
                mFollowing = false;
            }
        }
    };

    private void complete() {
        mStatus = TaskState.COMPLETE;
        mProgress = 100;
        mRate = 0;
        mDownloadedSize = mTotalSize;
        if (mListener != null) {
            mListener.downloadEnded(this);
        } else {
            // No service is listening (a job started from the manager): it is stored here.
            FSDld.getInstance().getProvider().downloadCompleted(this);
            DownloadObservable.getInstance().notifyObservers();
        }
        FSDld.getInstance().notifyObservers();
    }

    /**
     * Orders by episode number, numerically where both are numbers: -1, 0 or 1.
     */
    @Override
    public int compareTo(DownloadJob another) {
        String num = mEntity.getEpisodeNum() == null ? "" : mEntity.getEpisodeNum();
        String other = another.getEntity().getEpisodeNum() == null ? "" : another.getEntity().getEpisodeNum();
        int res;
        try {
            res = Long.compare(Long.parseLong(num), Long.parseLong(other));
        } catch (NumberFormatException e) {
            res = num.compareTo(other);
        }
        return Integer.signum(res);
    }
}
