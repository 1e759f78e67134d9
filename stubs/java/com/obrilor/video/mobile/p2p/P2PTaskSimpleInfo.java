/*
 * Stands in for the native p2p engine's task report (filled by JNI in the real engine): one
 * task's hash, progress in tenths of a percent, speed in bytes a second, file and state.
 */
package com.obrilor.video.mobile.p2p;

public class P2PTaskSimpleInfo {
    private final String mHashId;
    private final int mDownloadProgress;
    private final boolean mIsFspOk;
    private final int mDownloadSpeed;
    private final String mFilePath;
    private final String mFileNames;
    private final int mStatus;

    P2PTaskSimpleInfo(String hashId, int downloadProgress, boolean isFspOk, int downloadSpeed, String filePath,
            String fileNames, int status) {
        mHashId = hashId;
        mDownloadProgress = downloadProgress;
        mIsFspOk = isFspOk;
        mDownloadSpeed = downloadSpeed;
        mFilePath = filePath;
        mFileNames = fileNames;
        mStatus = status;
    }

    public String getmHashId() {
        return mHashId;
    }

    public int getmDownloadProgress() {
        return mDownloadProgress;
    }

    public boolean getmIsFspOk() {
        return mIsFspOk;
    }

    public int getmDownloadSpeed() {
        return mDownloadSpeed;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public String getmFileNames() {
        return mFileNames;
    }

    public int getmStatus() {
        return mStatus;
    }
}
