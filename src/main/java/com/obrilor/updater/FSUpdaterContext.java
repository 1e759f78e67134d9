/*
 * Shared state of the updater: the settings and callbacks it is given, a flag for a check in
 * progress, and the record of the last installer download. That record (DownloadManager id,
 * version, file path, MD5) is saved with saveLastDownloadInfo and read back with
 * loadLastDownloadInfo. getLastDownloadStatus turns it into a DownloadStatus by checking the file
 * on disk first and the DownloadManager entry second. deleteLastDownload cancels the download,
 * deletes the file, clears the record and saves the cleared state.
 */
package com.obrilor.updater;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.obrilor.video.util.FSDigest;

import java.io.File;

/**
 * 升级模块的状态：设置、回调和上一次下载的信息(保存在SharedPreferences中)
 */
public class FSUpdaterContext {

    private static final String PREF_NAME = "fs_updater";

    public enum DownloadStatus {
        NONE, DOWNLOADING, DOWNLOAD_COMPLETE, DOWNLOAD_FAILED
    }

    private String mSavePath;
    private Context mContext;
    private FSUpdaterCallback.CheckUpdateCallback mCheckCallback;
    private FSUpdaterCallback.DownloadCallback mDownloadCallback;
    private DownloadManager mDownloadManager;
    /**
     * volatile, so a check started on one thread is seen by other threads that read isChecking.
     */
    private volatile boolean mChecking = false;

    /**
     * A negative id means no download is recorded; the status and delete methods test for it.
     */
    private long mLastDownloadID = -1;
    private String mLastVersion = "";
    private String mLastApkPath = "";
    private String mLastApkMD5 = "";

    public String getSavePath() {
        return mSavePath;
    }

    public void setSavePath(String savePath) {
        mSavePath = savePath;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public FSUpdaterCallback.CheckUpdateCallback getCheckCallback() {
        return mCheckCallback;
    }

    public void setCheckCallback(FSUpdaterCallback.CheckUpdateCallback checkCallback) {
        mCheckCallback = checkCallback;
    }

    public FSUpdaterCallback.DownloadCallback getDownloadCallback() {
        return mDownloadCallback;
    }

    public void setDownloadCallback(FSUpdaterCallback.DownloadCallback downloadCallback) {
        mDownloadCallback = downloadCallback;
    }

    public DownloadManager getDownloadManager() {
        return mDownloadManager;
    }

    public void setDownloadManager(DownloadManager downloadManager) {
        mDownloadManager = downloadManager;
    }

    public boolean isChecking() {
        return mChecking;
    }

    public void setChecking(boolean checking) {
        mChecking = checking;
    }

    public long getLastDownloadID() {
        return mLastDownloadID;
    }

    public void setLastDownloadID(long lastDownloadID) {
        mLastDownloadID = lastDownloadID;
    }

    public String getLastVersion() {
        return mLastVersion;
    }

    public void setLastVersion(String lastVersion) {
        mLastVersion = lastVersion;
    }

    public String getLastApkPath() {
        return mLastApkPath;
    }

    public void setLastApkPath(String lastApkPath) {
        mLastApkPath = lastApkPath;
    }

    public String getLastApkMD5() {
        return mLastApkMD5;
    }

    public void setLastApkMD5(String lastApkMD5) {
        mLastApkMD5 = lastApkMD5;
    }

    /**
     * 上一次下载的状态：安装包已在且MD5相符为DOWNLOAD_COMPLETE，否则看DownloadManager中的状态
     */
    public DownloadStatus getLastDownloadStatus() {
        // No download was ever recorded.
        if (mLastDownloadID < 0) {
            return DownloadStatus.NONE;
        }
        try {
            File apk = new File(mLastApkPath);
            // A file that is present and whose MD5 matches counts as complete even if
            // DownloadManager no longer knows the id; case is ignored in the comparison.
            if (apk.isFile() && FSDigest.md5(apk).equalsIgnoreCase(mLastApkMD5)) {
                return DownloadStatus.DOWNLOAD_COMPLETE;
            }
            // The file is missing or does not match, so DownloadManager is asked about the
            // recorded id.
            Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(mLastDownloadID));
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Pending, running and paused count as still downloading; a successful entry
                    // whose file failed the check above, a failed entry, or an unknown id all fall
                    // through to DOWNLOAD_FAILED.
                    if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                            || status == DownloadManager.STATUS_PAUSED) {
                        return DownloadStatus.DOWNLOADING;
                    }
                }
            } finally {
                // The cursor is closed on every path, including the early DOWNLOADING return.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Any error while reading the file or querying, such as a DownloadManager that was
            // never set, reports NONE rather than FAILED.
            return DownloadStatus.NONE;
        }
        return DownloadStatus.DOWNLOAD_FAILED;
    }

    public void loadLastDownloadInfo() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // These defaults match the fields' initial values, so with no saved record the state reads
        // as no download.
        mLastDownloadID = prefs.getLong("id", -1);
        mLastVersion = prefs.getString("version", "");
        mLastApkPath = prefs.getString("path", "");
        mLastApkMD5 = prefs.getString("md5", "");
    }

    public void saveLastDownloadInfo() {
        // commit writes synchronously, so the record is stored by the time the call returns.
        mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putLong("id", mLastDownloadID)
                .putString("version", mLastVersion)
                .putString("path", mLastApkPath)
                .putString("md5", mLastApkMD5)
                .commit();
    }

    /**
     * 取消并删除上一次的下载
     */
    public void deleteLastDownload() {
        if (mLastDownloadID >= 0) {
            try {
                // remove cancels a running download and deletes its file; errors are ignored so
                // that the local record is still cleared.
                mDownloadManager.remove(mLastDownloadID);
            } catch (Exception e) {
            }
            // The recorded path is deleted too, covering a file that DownloadManager no longer
            // tracks.
            new File(mLastApkPath).delete();
        }
        // The record is cleared and saved even when no id was recorded, so the stored values are
        // reset after every call.
        mLastDownloadID = -1;
        mLastVersion = "";
        mLastApkPath = "";
        mLastApkMD5 = "";
        saveLastDownloadInfo();
    }
}
