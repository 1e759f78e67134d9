package com.obrilor.video.appdld;

import android.content.Context;

import java.util.ArrayList;

/**
 * 应用下载管理。
 * 任务状态：1 等待，2 下载中，3 暂停，4 网络失败，5 下载完成，6 安装包错误，9 已安装。
 */
public abstract class AppDld {

    private static AppDld mInstance = new AppDldImpl();

    public static AppDld getInstance() {
        return mInstance;
    }

    /**
     * 载入保存的任务
     * @param apkDir 安装包的保存目录
     */
    public abstract void init(Context context, String apkDir);

    public abstract void destroy();

    /**
     * 开始下载url的应用；已有该任务时继续暂停或失败的下载
     * @param from 下载的来源，用于上报
     */
    public abstract void addTask(String from, String url, String name, String icon);

    /** 删除任务及其安装包 */
    public abstract void deleteTask(String id, String version);

    /** 改变任务状态：1 开始或继续下载，3 暂停，其它只记录 */
    public abstract void setTaskState(String id, String version, int state);

    public abstract AppTaskEntity getTask(String id, String version);

    /**
     * @param type 1 已安装的任务，16 其它任务
     * @return 不为null
     */
    public abstract ArrayList<AppTaskEntity> GetTasksByType(int type);

    /** 暂停所有下载中的任务 */
    public abstract void stopAllTask();

    /** 通知掩码与type相交的观察者 */
    public abstract void notifyObserver(int type);

    public abstract void registerObserver(AppDownloadObserver observer, int mask);

    public abstract void deregisterObserver(AppDownloadObserver observer);
}
