/*
 * Abstract entry point to the updater, with one shared FSUpdaterImpl created when the class loads.
 * init hands over the save directory and the two callbacks that check and download report through,
 * and install starts installing a downloaded package.
 */
package com.obrilor.updater;

import android.content.Context;

import com.obrilor.video.entity.FSUpdateObrilorAppEntity;

/**
 * 升级模块：检查新版本、下载安装包、安装
 */
public abstract class FSUpdater {

    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static FSUpdater mInstance = new FSUpdaterImpl();

    public static FSUpdater getInstance() {
        return mInstance;
    }

    /**
     * @param savePath 安装包的保存目录
     */
    public abstract void init(Context context, String savePath, FSUpdaterCallback.CheckUpdateCallback checkUpdateCallback,
                              FSUpdaterCallback.DownloadCallback downloadCallback);

    public abstract void destroy();

    /**
     * 检查新版本，结果通过CheckUpdateCallback回调
     */
    public abstract void check(String currVersion, String appType, String appKey, String osVersion);

    /**
     * 下载安装包，下载完成通过DownloadCallback回调
     */
    public abstract void download(FSUpdateObrilorAppEntity entitiy, boolean allow3G);

    /**
     * 校验并安装安装包，成功开始安装时返回true
     */
    public abstract boolean install(String version, String apkPath);
}
