/*
 * Abstract front of the p2p task manager, with one process-wide TransferImpl created at class
 * load. Callers init it with a root and media path, a download limit, a context and engine params,
 * create tasks keyed by hash id through playMedia, playVideo, playLive or download, and drive them
 * with start, stop, remove and delete. updateInfo is where engine reports arrive; CmdService calls
 * it from its worker thread, only with a non-empty list and at most about every 200 ms.
 */
package com.obrilor.video.mobile.manage;

import android.content.Context;

import com.obrilor.video.mobile.p2p.P2PTaskSimpleInfo;

import java.util.ArrayList;

/**
 * p2p任务管理模块的接口：在线播放任务、直播任务和离线下载任务
 */
public abstract class Transfer {

    /**
     * Fixed at class load, so getInstance always returns this same object.
     */
    private static Transfer mInstance = new TransferImpl();

    public static Transfer getInstance() {
        return mInstance;
    }

    /**
     * p2p引擎的初始化参数
     */
    public static class TransferInitParam {
        /**
         * Plain public fields with no defaults: the strings start null and appType 0 unless set.
         */
        public String ip;
        public String mac;
        public String version;
        public int appType;
    }

    public abstract void init(String rootDirectory, String mediaPath, int maxDownloadCount, Context ctx,
            TransferInitParam param);

    public abstract void destroy();

    /** 下载任务第一次全部加入之后调用 */
    public abstract void notifyAddComplete();

    public abstract void setMaxDownloadCount(int max);

    public abstract void playMedia(String hashid, String mid, String medianame, long filesize, String clarity,
            TransferCallBack.PlayCallback callback);

    public abstract void playVideo(String hashid, String mid, String medianame, long filesize, String clarity,
            String taskname, TransferCallBack.PlayCallback callback);

    public abstract void playLive(String hashid, String taskname, String clarity, TransferCallBack.PlayCallback callback);

    public abstract void download(String hashid, String mid, String medianame, long filesize, String clarity,
            String taskname);

    /** 移除任务，保留文件 */
    public abstract void remove(String hashid, boolean isplay);

    /** 移除任务并删除文件 */
    public abstract void delete(String hashid, boolean isplay);

    public abstract Task get(String hashid);

    public abstract ArrayList<Task> get(ArrayList<String> hashids);

    public abstract ArrayList<Task> get();

    public abstract String getPlayInfoHash();

    public abstract void start(String hashid, boolean isplay, boolean userop);

    public abstract void start(boolean userop);

    /**
     * stopflag is a TaskState; by Task.canStart, a task left in NO_USER_PAUSE can later start
     * without a user action, while one left in PAUSE needs one.
     */
    public abstract void stop(String hashid, boolean isplay, TransferConstants.TaskState stopflag);

    public abstract void stop(TransferConstants.TaskState stopflag);

    public abstract void setBitrate(String hashid, int bitrate);

    public abstract void setPlayPosition(String hashid, int position);

    /** p2p引擎的任务报告 */
    public abstract void updateInfo(ArrayList<P2PTaskSimpleInfo> p2ptaskinfo);

    public abstract void setNetInfo(String ip, TransferConstants.NetType type);

    /** 最大下载速度(KB/s)，0为不限 */
    public abstract void setDownloadSpeed(int speed);

    /** 最大上传速度(KB/s)，0为不限 */
    public abstract void setUploadSpeed(int speed);

    public abstract Context getContext();

    public abstract String getMediaPath();

    public abstract void changeMediaPath(String path);

    public abstract void p2pReport(String filename);
}
