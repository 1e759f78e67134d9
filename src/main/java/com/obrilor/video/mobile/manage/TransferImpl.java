/*
 * Keeps one in-memory list of P2P transfer tasks, keyed by lowercase hash, in which a single entry
 * can carry both an online-play flag (1) and an offline-download flag (16). The play, download,
 * remove, start and stop calls change that list and the task flags, and they send native work as
 * commands through CmdService. Schedule starts waiting downloads in list order, up to
 * mMaxDownloadCount, and it does nothing while mPlayInfoHash is set. updateInfo takes P2P status
 * reports and writes them into the tasks as progress, rate, size, file path and completion. init
 * must run before any other call, because it starts NativeCallback, FSP2P and CmdService, in that
 * order.
 */
package com.obrilor.video.mobile.manage;

import android.annotation.SuppressLint;
import android.content.Context;

import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.P2PTaskSimpleInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * p2p任务管理模块：同时支持在线播放任务、离线下载任务，并提供stopAll，start等操作
 */
@SuppressLint("DefaultLocale") public class TransferImpl extends Transfer {
    private static final String TAG = "TransferImpl";
    /** 所有任务列表 */
    private ArrayList<Task> mTasks = new ArrayList<Task>();
    /**
     * Android context passed to init and returned by getContext; it is also handed to FSP2P and
     * CmdService at startup.
     */
    private Context mContext;

    /**
     * Number of download tasks that Schedule has moved to DOWNLOADING and that no stop, removal or
     * completion has yet released; Schedule compares it with mMaxDownloadCount.
     */
    private int mCurrentRunningTaskCount = 0;
    /**
     * Cap on downloads running at once; a new value only takes effect the next time Schedule runs.
     */
    private int mMaxDownloadCount;
    /**
     * Directory that add creates on demand before it registers a task; changeMediaPath replaces it
     * without touching tasks that already exist.
     */
    private String mMediaPath;
    /** 当前播放任务的hash */
    private String mPlayInfoHash;
    /** 第一次addtask接口执行结束 */
    boolean firstAddComplete = false;

    /**
     * Order matters: the native callback bridge is set up first, then the P2P engine is started
     * with the address, version and app fields from param, and only then the command service that
     * later posts every task command.
     */
    @Override public void init(String rootDirectory, String mediaPath, int maxDownloadCount, Context ctx,
            TransferInitParam param) {
        mContext = ctx;
        mMaxDownloadCount = maxDownloadCount;
        mMediaPath = mediaPath;
        NativeCallback.getIntance().init();
        FSP2P.getInstance().init(param.ip, param.mac, param.version, param.appType, rootDirectory, ctx);
        CmdService.getInstance().init(ctx);
        TransferConstants.debug_log(TAG, "start transfer******************************************");
        TransferConstants.debug_log(TAG, "root path:" + mMediaPath);
    }

    /**
     * Shuts down the command service before the P2P engine, so that no queued command runs against
     * an engine that has already exited.
     */
    @Override public void destroy() {
        CmdService.getInstance().destroy();
        FSP2P.getInstance().exitP2P();
    }

    /**
     * Sets the flag that lets updateInfo delete engine tasks whose hash is not in mTasks; before
     * this call such reports are ignored, so tasks whose add has not run yet are not removed.
     */
    @Override public void notifyAddComplete() {
        firstAddComplete = true;
        TransferConstants.debug_log(TAG, "add complete");
    }

    @Override public void setMaxDownloadCount(int max) {
        mMaxDownloadCount = max;
    }

    /**
     * Builds a media play task with the play flag 1 and records its hash as the current play hash
     * before calling add, so the Schedule call inside add returns without starting queued
     * downloads.
     */
    @Override public void playMedia(String hashid, String mid, String medianame, long filesize, String clarity,
            TransferCallBack.PlayCallback callback) {
        Task task = new Task();
        task.setHashid(hashid.toLowerCase());
        task.setMid(mid);
        task.setMedianame(medianame);
        task.setFileSize(filesize);
        task.setClarityName(clarity);
        task.setType(Task.TaskType.MEDIA_TASK);
        task.setPlayDownloadState(1);
        task.setPlayStart(true);
        mPlayInfoHash = task.getHashid();
        //设置回调函数
        add(task, callback);
    }

    /**
     * Same as playMedia but creates a VIDEO_TASK, which add starts right away through an HTTP-task
     * command.
     */
    @Override public void playVideo(String hashid, String mid, String medianame, long filesize, String clarity,
            String taskname, TransferCallBack.PlayCallback callback) {
        Task task = new Task();
        task.setHashid(hashid.toLowerCase());
        task.setMid(mid);
        task.setMedianame(medianame);
        task.setFileSize(filesize);
        task.setClarityName(clarity);
        task.setTaskname(taskname);
        task.setType(Task.TaskType.VIDEO_TASK);
        task.setPlayDownloadState(1);
        task.setPlayStart(true);
        mPlayInfoHash = task.getHashid();
        add(task, callback);
    }

    /**
     * Live tasks carry no mid or file size; the task name is stored as the media name, and add
     * starts the task right away through a live-task command.
     */
    @Override public void playLive(String hashid, String taskname, String clarity, TransferCallBack.PlayCallback callback) {
        Task task = new Task();
        task.setHashid(hashid.toLowerCase());
        task.setMedianame(taskname);
        task.setClarityName(clarity);
        task.setType(Task.TaskType.LIVE_TASK);
        task.setPlayDownloadState(1);
        task.setPlayStart(true);
        mPlayInfoHash = task.getHashid();
        add(task, callback);
    }

    /**
     * Queues an offline download: the flag 16 and no callback. If a download with the same hash
     * already exists, add returns without changing anything.
     */
    @Override public void download(String hashid, String mid, String medianame, long filesize, String clarity,
            String taskname) {
        Task task = new Task();
        task.setHashid(hashid.toLowerCase());
        task.setMid(mid);
        task.setMedianame(medianame);
        task.setFileSize(filesize);
        task.setClarityName(clarity);
        task.setTaskname(taskname);
        task.setType(Task.TaskType.MEDIA_TASK);
        task.setPlayDownloadState(16);
        add(task, null);
    }

    /**
     * Drops the play or download role of the task and keeps the local file; delete does the same
     * but also removes the file.
     */
    @Override public void remove(String hashid, boolean isplay) {
        removeTask(hashid.toLowerCase(), isplay, false);
    }

    @Override public void delete(String hashid, boolean isplay) {
        removeTask(hashid.toLowerCase(), isplay, true);
    }

    @Override public synchronized Task get(String hashid) {
        return getNoLock(hashid.toLowerCase());
    }

    /**
     * Only tasks that are found and pass isDownload are returned, and the result is null rather
     * than an empty list when nothing matches. Lookup ignores case through getNoLock.
     */
    @Override public synchronized ArrayList<Task> get(ArrayList<String> hashids) {
        ArrayList<Task> rsttasks = null;
        for (int i = 0; i < hashids.size(); ++i) {
            Task task = getNoLock(hashids.get(i));
            if (task != null && task.isDownload()) {
                if (rsttasks == null) {
                    rsttasks = new ArrayList<Task>();
                }
                rsttasks.add(task);
            }
        }
        return rsttasks;
    }

    @Override public synchronized ArrayList<Task> get() {
        // A shallow copy: callers may change the returned list without affecting mTasks, but the
        // Task objects are the live shared ones.
        ArrayList<Task> rsttasks = (ArrayList<Task>) mTasks.clone();
        return rsttasks;
    }

    @Override public String getPlayInfoHash() {
        return mPlayInfoHash;
    }

    /**
     * The play branch starts the task at once and makes it the current play hash, which pauses
     * further scheduling. The download branch only marks the task WAITING when canStart allows it,
     * and leaves the real start to Schedule and its concurrency cap.
     */
    @Override public synchronized void start(String hashid, boolean isplay, boolean userop) {
        Task task = getNoLock(hashid);
        if (task != null) {
            TransferConstants.debug_log(TAG, "start task." + task.getMedianame() + task.getTaskname() + " isplay:" + isplay + " status:" + task.getStatus()
                    + " type:" + task.getPlayDownloadState());
            if (isplay)// 开始播放任务
            {
                task.setPlayStart(true);
                mPlayInfoHash = hashid.toLowerCase();
                task.start();
                task.changePlayState(1);
                TransferConstants.debug_log(TAG, "start task." + task.getMedianame() + task.getTaskname() + " start play task");
            } else {
                if (task.canStart(userop))//判断任务是否可以开始下载
                {
                    task.setDownloadStart(true);
                    // 将该下载任务设置为等待下载状态
                    task.setStatus(TransferConstants.TaskState.WAITING);
                    TransferConstants.debug_log(TAG, "start task." + task.getMedianame() + task.getTaskname() + " start download task");
                    Schedule();
                } else {
                    TransferConstants.debug_log(TAG, "start task." + task.getMedianame() + task.getTaskname() + " can not start download task");
                }
            }
        }
    }

    /**
     * Marks every task that canStart allows as WAITING first and runs Schedule once at the end, so
     * that tasks start in list order up to the cap and not in the order they were marked.
     */
    @Override public synchronized void start(boolean userop) {
        TransferConstants.debug_log(TAG, "start all task");

        for (int i = 0; i < mTasks.size(); ++i) {
            Task job = mTasks.get(i);
            if (job.canStart(userop)) {
                job.setDownloadStart(true);
                job.setStatus(TransferConstants.TaskState.WAITING);
            }
        }

        Schedule();
    }

    @Override public synchronized void stop(String hashid, boolean isplay, TransferConstants.TaskState stopflag) {
        stopNoLock(hashid, isplay, stopflag);
    }

    /**
     * Only download tasks that canStop allows get stopflag. A task that is also playing keeps its
     * engine transfer running. The counter is set to zero and not decremented, so tasks skipped by
     * canStop are no longer counted.
     */
    @Override public synchronized void stop(TransferConstants.TaskState stopflag) {
        TransferConstants.debug_log(TAG, "stop all task");
        //从任务列表内逐个暂停下载
        for (int i = 0; i < mTasks.size(); ++i) {
            Task job = mTasks.get(i);
            if (job.isDownload() && job.canStop()) {
                job.setStatus(stopflag);
                if (!job.isPlayStart()) {
                    job.stop();
                }
            }
        }
        mCurrentRunningTaskCount = 0;
        TransferConstants.debug_log(TAG, "count = 0.");
    }

    @Override public synchronized void setBitrate(String hashid, int bitrate) {
        Task task = getNoLock(hashid);
        if (task != null) {
            task.setTaskBitrate(bitrate);
        }
    }

    @Override public synchronized void setPlayPosition(String hashid, int position) {
        Task task = getNoLock(hashid);
        // Seek positions are only sent for MEDIA_TASK entries; the command is queued in CmdService
        // and not applied at once.
        if (task != null && task.getType() == Task.TaskType.MEDIA_TASK) {
            CmdImpl.SetTaskDownloadPositionCmd downloadPositionCmd = new CmdImpl.SetTaskDownloadPositionCmd(task, position);
            CmdService.getInstance().postCmd(downloadPositionCmd);
        }
    }

    /**
     * Each report is applied under the lock through the private per-item overload.
     */
    @Override public synchronized void updateInfo(ArrayList<P2PTaskSimpleInfo> p2ptaskinfo) {
        Iterator<P2PTaskSimpleInfo> iter = p2ptaskinfo.iterator();
        while (iter.hasNext()) {
            P2PTaskSimpleInfo item = iter.next();
            updateInfo(item);
        }
    }

    @Override public void setNetInfo(String ip, TransferConstants.NetType type) {
        // Sends the network type first, then the local address as one int packed from the dotted
        // string.
        CmdImpl.SetNetTypeCmd netCmd = new CmdImpl.SetNetTypeCmd(type.getValue());
        CmdService.getInstance().postCmd(netCmd);

        // Octets a.b.c.d are packed with a in bits 0–7, b in bits 8–15, c in bits 16–23 and d in
        // bits 24–31. Each mask after a shift removes the sign extension from the byte cast, so an
        // octet above 127 does not set higher bits.
        byte x[] = new byte[4];
        String s1[] = ip.split("\\.");
        x[3] = (byte) (Integer.parseInt(s1[0]) & 0xFF);
        x[2] = (byte) (Integer.parseInt(s1[1]) & 0xFF);
        x[1] = (byte) (Integer.parseInt(s1[2]) & 0xFF);
        x[0] = (byte) (Integer.parseInt(s1[3]) & 0xFF);
        int i = 0;
        i |= x[3] & 0x000000FF;
        i |= x[2] << 8 & 0x0000FF00;
        i |= x[1] << 16 & 0x00FF0000;
        i |= x[0] << 24 & 0xFF000000;

        CmdImpl.SetGlobalParamCmd ipCmd = new CmdImpl.SetGlobalParamCmd(TransferConstants.SetGlobalParamType.LOCAL_IP, i);
        CmdService.getInstance().postCmd(ipCmd);
    }

    @Override public void setDownloadSpeed(int speed) {
        CmdImpl.SetGlobalParamCmd downloadCmd = new CmdImpl.SetGlobalParamCmd(TransferConstants.SetGlobalParamType.MAX_DOWNLOAD_RATE, speed);
        CmdService.getInstance().postCmd(downloadCmd);
    }

    @Override public void setUploadSpeed(int speed) {
        CmdImpl.SetGlobalParamCmd uploadCmd = new CmdImpl.SetGlobalParamCmd(TransferConstants.SetGlobalParamType.MAX_UPLOAD_RATE, speed);
        CmdService.getInstance().postCmd(uploadCmd);
    }

    @Override public Context getContext() {
        return mContext;
    }

    @Override public String getMediaPath() {
        return mMediaPath;
    }

    @Override public void changeMediaPath(String path) {
        mMediaPath = path;
    }

    @Override public void p2pReport(String filename) {
        // Reports are dropped without notice when the P2P service is not ready.
        if (FSP2P.getInstance().isServiceOk()) {
            FSP2P.getInstance().p2pReport(filename);
        }
    }

    // //////////////////////////////////////////////////////////////////
    private synchronized void add(Task task, TransferCallBack.PlayCallback callback) {
        // A null task is ignored. A failure to create the media directory is swallowed, and the
        // task is still registered.
        if (task != null) {
            try {
                File filepath = new File(mMediaPath);
                if (!filepath.exists()) {
                    filepath.mkdirs();
                }
            } catch (Exception e) {
            }

            Task olddoj = getNoLock(task.getHashid());
            Task thisdoj = task;
            // A new hash is appended, and the caller's object becomes the stored task. For an
            // existing hash, the stored task stays the one in the list and only selected fields
            // are merged into it.
            if (olddoj == null) {
                thisdoj = task;
                mTasks.add(thisdoj);
                TransferConstants.debug_log(TAG, "add task(not exist)." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:"
                        + task.getPlayDownloadState());
            } else {
                thisdoj = olddoj;
                // Adding a download to a task that so far exists only for playback takes over its
                // name (only when one is given), its status and its download-start flag.
                if (task.isDownload()) {
                    // 下载任务如已经存在了就不再加入
                    if (olddoj.isDownload()) {
                        TransferConstants.debug_log(TAG, "add task faild because same task exist." + olddoj.getMedianame() + olddoj.getTaskname() + " status:"
                                + olddoj.getStatus() + " type:" + olddoj.getPlayDownloadState());
                        return;
                    }

                    if (task.getTaskname() != null) {
                        olddoj.setTaskname(task.getTaskname());
                    }
                    olddoj.setStatus(task.getStatus());
                    olddoj.setDownloadStart(task.isDownloadStart());
                } else {
                    olddoj.setPlayStart(task.isPlayStart());
                }
                // The incoming play or download flag is passed on to the stored task; removeTask
                // later clears each flag one at a time.
                olddoj.setPlayDownloadState(task.getPlayDownloadState());
                TransferConstants.debug_log(TAG, "add task(exist)." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:"
                        + task.getPlayDownloadState());
            }
            //设置回调函数
            if (callback != null) {
                thisdoj.setPlayCallback(callback);
            }
            // The type is read from the stored task, so an existing entry keeps its original type
            // even if the new request came through a different method.
            switch (thisdoj.getType()) {
            case MEDIA_TASK: {
                // 如果是下载任务，且该任务已经在播放，则下面的不用再执行。(播转下)
                if (task.isDownload() && thisdoj.isPlayStart()) {
                    return;
                }
                // 先建立个虚拟任务
                CmdImpl.AddVirtualTaskCmd cmd = new CmdImpl.AddVirtualTaskCmd(thisdoj);
                CmdService.getInstance().postCmd(cmd);
            }
            break;
            case VIDEO_TASK: {
                // 先建立个http任务
                CmdImpl.AddHttpTaskCmd cmd = new CmdImpl.AddHttpTaskCmd(thisdoj);
                CmdService.getInstance().postCmd(cmd);
                // Video and live tasks start at once and do not wait in the download queue.
                thisdoj.start();
            }
            break;
            case LIVE_TASK: {
                // 先建立个live任务
                CmdImpl.AddLiveTaskCmd cmd = new CmdImpl.AddLiveTaskCmd(thisdoj);
                CmdService.getInstance().postCmd(cmd);
                thisdoj.start();
            }
            break;
            default:
                break;
            }
            Schedule();
        }
    }

    //移除任务
    private synchronized void removeTask(String hashid, boolean isplay, boolean delfile) {
        if (hashid == null) {
            return;
        }
        Task task = getNoLock(hashid);
        if (task == null) {
            return;
        }

        try {
            stopNoLock(hashid, isplay, TransferConstants.TaskState.PAUSE);

            TransferConstants.debug_log(TAG, "removeTask." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:"
                    + task.getPlayDownloadState());

            // stopNoLock has already decremented the counter if it moved the task out of
            // DOWNLOADING. This second check only fires when the status is still DOWNLOADING, for
            // example when canStop refused the stop.
            if (!isplay) {
                if (task.getStatus() == TransferConstants.TaskState.DOWNLOADING) {
                    -- mCurrentRunningTaskCount;
                    TransferConstants.debug_log(TAG, "--count." + mCurrentRunningTaskCount);
                }
            } else {
                if (mPlayInfoHash != null && task.getHashid().equals(mPlayInfoHash)) {
                    mPlayInfoHash = null;
                }
            }
            if (isplay) {
                task.unsetPlayDownloadState(1);
            } else {
                task.unsetPlayDownloadState(16);
            }

        } catch (Exception e) {
        }
        if (task.isNone() || !isplay)//任务已无播放和下载标志，或者移除的是下载任务，则删除该任务
        {
            TransferConstants.debug_log(TAG, "removeTask(kernel)." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:"
                    + task.getPlayDownloadState());
            task.delete(delfile);
            mTasks.remove(task);
        }
        // Frees a slot or the play block, so the next waiting download may start.
        Schedule();
    }

    //暂停/停止任务
    public void stopNoLock(String hashid, boolean isplay, TransferConstants.TaskState stopflag)//isplay标志是否指在线播放
    {
        if (hashid == null) {
            TransferConstants.debug_log(TAG, "stop task failed because hashid is null.");
        } else {
            Task task = getNoLock(hashid);
            if (task == null) {
                TransferConstants.debug_log(TAG, "stop task failed because task is null." + hashid);
            } else {
                TransferConstants.debug_log(TAG, "stop task." + task.getMedianame() + task.getTaskname() + " isPlay:" + isplay + " status:" + task.getStatus()
                        + " type:" + task.getPlayDownloadState() + " stopState:" + stopflag);

                //停止播放
                if (isplay) {
                    // Stopping playback only stops the engine transfer when no download is using
                    // it; when the task was started for download but is not DOWNLOADING, it is
                    // stopped as well.
                    task.setPlayStart(false);
                    //该任务没有在下载
                    if (!task.isDownloadStart()) {
                        TransferConstants.debug_log(TAG, "stop play task(no download)." + task.getMedianame() + task.getTaskname() + " status:"
                                + task.getStatus() + " type:" + task.getPlayDownloadState() + " stopState:" + stopflag);
                        task.stop();//停止该播放任务的p2p下载
                    } else {
                        //下载未进行时停止该任务
                        if (task.getStatus() != TransferConstants.TaskState.DOWNLOADING) {
                            TransferConstants.debug_log(TAG, "stop play task(download is stop)." + task.getMedianame() + task.getTaskname() + " status:"
                                    + task.getStatus() + " type:" + task.getPlayDownloadState() + " stopState:" + stopflag);
                            task.stop();
                        }
                        task.changePlayState(0);
                    }
                    // Clearing the play hash lifts the block on Schedule, so the Schedule call at
                    // the end can start waiting downloads.
                    if (mPlayInfoHash != null && mPlayInfoHash.equalsIgnoreCase(hashid)) {
                        mPlayInfoHash = null;
                    }
                } else//停止下载
                {
                    // The counter is decremented only when the task was DOWNLOADING, which keeps
                    // it matched to Schedule's increment; the engine transfer keeps running if the
                    // task is still playing.
                    if (task.canStop()) {
                        if (task.getStatus() == TransferConstants.TaskState.DOWNLOADING) {
                            -- mCurrentRunningTaskCount;
                            TransferConstants.debug_log(TAG, "--count." + mCurrentRunningTaskCount);
                        }
                        task.setDownloadStart(false);
                        task.setStatus(stopflag);
                        //任务没有在播放则停止
                        if (!task.isPlayStart()) {
                            TransferConstants.debug_log(TAG, "stop download task(no play)." + task.getMedianame() + task.getTaskname() + " status:"
                                    + task.getStatus() + " type:" + task.getPlayDownloadState() + " stopState:" + stopflag);
                            task.stop();
                        } else {
                            TransferConstants.debug_log(TAG, "stop download task(have play)." + task.getMedianame() + task.getTaskname() + " status:"
                                    + task.getStatus() + " type:" + task.getPlayDownloadState() + " stopState:" + stopflag);
                        }
                    }
                }
                Schedule();
            }
        }
    }

    /**
     * 根据p2p接口得到的信息更新任务状态
     */
    private void updateInfo(P2PTaskSimpleInfo taskinfo) {
        Task task = getNoLock(taskinfo.getmHashId());
        if (task != null) {
            int downloadprogress = taskinfo.getmDownloadProgress() / 10;
            if (downloadprogress == 100 && !taskinfo.getmIsFspOk()) {
                downloadprogress = 99;
            }
            if (downloadprogress >= 0) {
                task.setProgress(downloadprogress);
            } else {
                TransferConstants.debug_log(TAG, "set progress failed");
            }

            int rate = taskinfo.getmDownloadSpeed();
            task.setRate(rate);

            // The downloaded size uses the raw per-mille value: 537 with a file size of 2000 gives
            // 537 * 2000 * 0.001 = 1074.
            long downloadeSize = (long) (taskinfo.getmDownloadProgress() * task.getFileSize() * 0.001f);
            if (downloadeSize >= 0) {
                task.setDownloadedSize(downloadeSize);
            } else {
                TransferConstants.debug_log(TAG, "set downloadeSize failed");
            }

            String filepath = taskinfo.getmFilePath();
            String filename = taskinfo.getmFileNames();
            // A file path is stored only when both path and name are non-empty and the name ends
            // in .mp4 or .MP4. Double slashes are collapsed to one, and a slash is added between
            // path and name only when the path does not already end with one.
            boolean bok = true;
            if (filepath == null || filepath.length() == 0) {
                bok = false;
            }
            if (filename == null || filename.length() == 0) {
                bok = false;
            }
            if (filename != null && !filename.endsWith(".mp4") && !filename.endsWith(".MP4")) {
                bok = false;
            }
            if (bok) {
                filepath = filepath.replace("//", "/");
                if (filepath.endsWith("/")) {
                    task.setFilePath(filepath + filename);
                } else {
                    task.setFilePath(filepath + "/" + filename);
                }
            }

            // Completion is handled once per download task: a task that was DOWNLOADING frees its
            // slot, and Schedule runs before the status becomes COMPLETE, so this task is no
            // longer WAITING and cannot be picked again.
            if (downloadprogress == 100 && task.isDownload() && task.getStatus() != TransferConstants.TaskState.COMPLETE) {
                TransferConstants.debug_log(TAG, "task complete." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:"
                        + task.getPlayDownloadState());

                if (task.getStatus() == TransferConstants.TaskState.DOWNLOADING) {
                    -- mCurrentRunningTaskCount;
                    TransferConstants.debug_log(TAG, "--count." + mCurrentRunningTaskCount);
                    //自动下载发生这种情况时需要自动下载下一个
                    Schedule();
                }
                task.setStatus(TransferConstants.TaskState.COMPLETE);
            }
        } else {
            // A report whose hash is not in mTasks is deleted from the engine, file included,
            // through a temporary Task that holds only the hash.
            if (firstAddComplete) {
                TransferConstants.debug_log(TAG, "delete garbage task!" + taskinfo.getmHashId() + " : " + taskinfo.getmFileNames() + " : "
                        + taskinfo.getmDownloadProgress() / 10 + " : " + taskinfo.getmDownloadSpeed() + " : " + taskinfo.getmStatus());
                Task tsk = new Task();
                tsk.setHashid(taskinfo.getmHashId());
                tsk.delete(true);
            }
        }
    }

    /**
     * 通过infoHash从mTasks中得到任务，找不到时返回null
     */
    private Task getNoLock(String infoHash) {
        for (int i = 0; i < mTasks.size(); i++) {
            Task task = mTasks.get(i);
            if (task.getHashid().equalsIgnoreCase(infoHash)) {
                return task;
            }
        }
        return null;
    }

    /**
     * 将等待中的下载任务按照队列下载(同一时间最多mMaxDownloadCount个任务在下载，有播放任务时不调度)
     */
    private void Schedule() {
        TransferConstants.debug_log(TAG, "Schedule start --------------------------------------");
        if (mPlayInfoHash != null) {
            {
                TransferConstants.debug_log(TAG, "Schedule. have play");
                return;
            }
        }
        // A count at or above the cap, which includes a cap of zero or lower, starts nothing.
        if (mCurrentRunningTaskCount >= mMaxDownloadCount) {
            TransferConstants.debug_log(TAG, "Schedule. beyond max count");
            return;
        }

        for (int i = 0; i < mTasks.size(); ++i) {
            Task job = mTasks.get(i);
            if (job.isDownload() && job.getStatus() == TransferConstants.TaskState.WAITING) {
                job.setStatus(TransferConstants.TaskState.DOWNLOADING);
                job.start();
                ++mCurrentRunningTaskCount;
                TransferConstants.debug_log(TAG, "++count." + mCurrentRunningTaskCount);
                TransferConstants.debug_log(TAG, "Schedule begin task. " + job.getMedianame() + job.getTaskname() + " status:" + job.getStatus() + " type:"
                        + job.getPlayDownloadState());
                if (mCurrentRunningTaskCount >= mMaxDownloadCount) {
                    TransferConstants.debug_log(TAG, "Schedule. beyond max count");
                    return;
                }
            } else {
                TransferConstants.debug_log(TAG, "Schedule. should not start" + job.getMedianame() + job.getTaskname() + " status:" + job.getStatus() + " type:"
                        + job.getPlayDownloadState());
            }
        }
    }
}
