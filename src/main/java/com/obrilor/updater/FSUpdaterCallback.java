/*
 * Holds the two listener interfaces the updater reports through: one for the result of a version
 * check, one for a finished download with its version and file path.
 */
package com.obrilor.updater;

import com.obrilor.video.entity.FSUpdateObrilorAppEntity;

/**
 * 升级模块的回调
 */
public class FSUpdaterCallback {

    public interface CheckUpdateCallback {
        /**
         * @param apkPath 该版本已下载好的安装包路径，没有时为""
         */
        void onSuccess(FSUpdateObrilorAppEntity entity, String apkPath);

        void onError();
    }

    public interface DownloadCallback {
        void onComplete(String version, String path);
    }
}
