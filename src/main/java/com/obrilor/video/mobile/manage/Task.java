/*
 * Holds one p2p task's identity, its play and download flags and its latest progress figures, and
 * turns start, stop, delete, play-state and bitrate requests into ManageTaskCmd commands posted to
 * CmdService, so each returns before the engine acts. Play and download are bits of
 * mPlayDownloadState that can be set together, and isNone tells when neither is left. mStatus
 * drives canStart and canStop, but none of the command methods changes it, so callers set the
 * status themselves. Progress, rate, size and path are plain fields filled in through their
 * setters.
 */
package com.obrilor.video.mobile.manage;

/**
 * 一个p2p任务：播放(标志1)、下载(标志16)或两者同时。对引擎的操作通过CmdService执行
 */
public class Task {

    public enum TaskType {
        MEDIA_TASK, VIDEO_TASK, LIVE_TASK
    }

    /**
     * Bit flags: PLAY is bit 0 and DOWNLOAD is bit 4, so a task that both plays and downloads
     * holds 17.
     */
    private static final int PLAY = 1;
    private static final int DOWNLOAD = 16;

    private String mHashid;
    private String mMid;
    private String mMedianame;
    private long mFileSize;
    private String mClarityName;
    private String mTaskname;
    private TaskType mType = TaskType.MEDIA_TASK;
    /**
     * No flags at first: a new task is neither playing nor downloading, so isNone is true.
     */
    private int mPlayDownloadState = 0;
    /**
     * Whether play or download has actually begun is tracked apart from the flags; nothing here
     * keeps these booleans in step with mPlayDownloadState.
     */
    private boolean mPlayStart = false;
    private boolean mDownloadStart = false;
    /** 新任务为暂停状态，下载任务由start(hash, false, userop)标记开始并交给Schedule */
    private TransferConstants.TaskState mStatus = TransferConstants.TaskState.PAUSE;
    private int mProgress = 0;
    private int mRate = 0;
    private long mDownloadedSize = 0;
    private String mFilePath;
    private TransferCallBack.PlayCallback mPlayCallback;

    public String getHashid() {
        return mHashid;
    }

    public void setHashid(String hashid) {
        mHashid = hashid;
    }

    public String getMid() {
        return mMid;
    }

    public void setMid(String mid) {
        mMid = mid;
    }

    public String getMedianame() {
        return mMedianame;
    }

    public void setMedianame(String medianame) {
        mMedianame = medianame;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public String getClarityName() {
        return mClarityName;
    }

    public void setClarityName(String clarityName) {
        mClarityName = clarityName;
    }

    public String getTaskname() {
        return mTaskname;
    }

    public void setTaskname(String taskname) {
        mTaskname = taskname;
    }

    public TaskType getType() {
        return mType;
    }

    public void setType(TaskType type) {
        mType = type;
    }

    /** 加上播放(1)或下载(16)标志 */
    public void setPlayDownloadState(int state) {
        // OR keeps any bit already set: with 1 set, setPlayDownloadState(16) gives 17.
        mPlayDownloadState |= state;
    }

    /** 去掉播放(1)或下载(16)标志 */
    public void unsetPlayDownloadState(int state) {
        // Clears only the given bits: from 17, unsetPlayDownloadState(1) leaves 16, so isDownload
        // stays true and isNone false.
        mPlayDownloadState &= ~state;
    }

    public int getPlayDownloadState() {
        return mPlayDownloadState;
    }

    public boolean isDownload() {
        return (mPlayDownloadState & DOWNLOAD) != 0;
    }

    /** 既不播放也不下载 */
    public boolean isNone() {
        // Only bits 1 and 16 are tested; any other bit set through setPlayDownloadState does not
        // count here.
        return (mPlayDownloadState & (PLAY | DOWNLOAD)) == 0;
    }

    public boolean isPlayStart() {
        return mPlayStart;
    }

    public void setPlayStart(boolean playStart) {
        mPlayStart = playStart;
    }

    public boolean isDownloadStart() {
        return mDownloadStart;
    }

    public void setDownloadStart(boolean downloadStart) {
        mDownloadStart = downloadStart;
    }

    public TransferConstants.TaskState getStatus() {
        return mStatus;
    }

    public void setStatus(TransferConstants.TaskState status) {
        mStatus = status;
    }

    /**
     * 暂停的下载可以开始：用户操作时任何暂停都可以，自动开始时只有非用户暂停的才可以
     */
    public boolean canStart(boolean userop) {
        // NO_USER_PAUSE can start with or without a user action; PAUSE needs userop; WAITING,
        // DOWNLOADING and COMPLETE never can.
        if (mStatus == TransferConstants.TaskState.NO_USER_PAUSE) {
            return true;
        }
        return userop && mStatus == TransferConstants.TaskState.PAUSE;
    }

    /** 等待或下载中的任务可以停止 */
    public boolean canStop() {
        return mStatus == TransferConstants.TaskState.WAITING || mStatus == TransferConstants.TaskState.DOWNLOADING;
    }

    public void start() {
        // Only queues the command; mStatus stays as it is until a caller sets it.
        manage(TransferConstants.ManageTaskCmdType.START, 0);
    }

    public void stop() {
        manage(TransferConstants.ManageTaskCmdType.STOP, 0);
    }

    /**
     * 从引擎中删除任务，delfile为true时同时删除文件。只用到hash
     */
    public void delete(boolean delfile) {
        // delfile is sent to the engine as the value 1 or 0.
        manage(TransferConstants.ManageTaskCmdType.DELETE, delfile ? 1 : 0);
    }

    /** 1为播放，0为不播放 */
    public void changePlayState(int state) {
        manage(TransferConstants.ManageTaskCmdType.PLAY_STATE, state);
    }

    public void setTaskBitrate(int bitrate) {
        manage(TransferConstants.ManageTaskCmdType.BITRATE, bitrate);
    }

    /** 进度(0-100) */
    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    /** 速度(字节/秒) */
    public int getRate() {
        return mRate;
    }

    public void setRate(int rate) {
        mRate = rate;
    }

    public long getDownloadedSize() {
        return mDownloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        mDownloadedSize = downloadedSize;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public TransferCallBack.PlayCallback getPlayCallback() {
        return mPlayCallback;
    }

    public void setPlayCallback(TransferCallBack.PlayCallback callback) {
        mPlayCallback = callback;
    }

    private void manage(TransferConstants.ManageTaskCmdType cmd, int value) {
        // Each call queues a new command and returns at once; the engine sees it only after every
        // command posted before it.
        CmdService.getInstance().postCmd(new CmdImpl.ManageTaskCmd(this, cmd, value));
    }
}
