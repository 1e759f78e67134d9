/*
 * Drives one app package download: it holds the task's database record, resumes the fetch into the
 * record's local file, tracks bytes and speed in public counters for readers of progress, and
 * moves the task through numeric states via AppDld. init seeds the counters from the bytes already
 * on disk, and startDowanload sends a GET with range headers. The inner handler's callbacks then
 * persist the reported size, report outcomes and start installation once a readable package
 * arrives. stopDownload cancels through the kept handle, and check moves a finished task on once
 * its package version is installed.
 */
package com.obrilor.video.appdld;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.obrilor.video.db.FSDbAppDownloadEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.FSAphoneApp;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;

/**
 * 应用下载Entry.
 */
public class AppTaskEntity {
    private static final String TAG = "AppTaskEntity";

    private Context mContext;

    /**
     * Handler callbacks read this field on each call, so a record swapped in by
     * setFSDbAppDownloadEntity is the one they update.
     */
    private FSDbAppDownloadEntity mAppInfo = null;

    //for client.
    public int mAppDownloadSize = 0;
    /**
     * Approximate bytes per second: the bytes gained since the last refresh divided by 2.
     */
    public int mAppDownloadFlux = 0;
    public long mLastTime = 0;
    public int mLastPosion = 0;

    /**
     * Null until startDowanload; kept only so stopDownload can cancel the request.
     */
    private RequestHandle mHandler;

    /**
     * constructor.
     * @param context Context
     * @param app FSDbAppDownloadEntity
     */
    public AppTaskEntity(Context context, FSDbAppDownloadEntity app) {
        mContext = context;
        mAppInfo = app;
    }

    public FSDbAppDownloadEntity getAppInfo() {
        return mAppInfo;
    }

    public void setFSDbAppDownloadEntity(FSDbAppDownloadEntity app) {
        mAppInfo = app;
    }

    /**
     * Init
     */
    public void init() {
        // A missing file has length 0, so a fresh task starts at 0; intValue keeps only the low 32
        // bits, so a file over 2^31-1 bytes gives a wrapped count. A null path throws, and the
        // swallowed exception leaves both counters unchanged.
        try {
            File file = new File(mAppInfo.getPath());
            mAppDownloadSize = Long.valueOf(file.length()).intValue();
            mLastPosion = mAppDownloadSize;
        } catch (Exception e) {
        }
    }

    /**
     * check application task. when the downloaded app is already installed, update db state.
     */
    public void check() {
        try {
            // Only state 5, which onSuccess sets for a readable package, is checked; exceptions
            // such as a null package name are swallowed and the state stays 5.
            if (mAppInfo.getState() == 5) {
                if (AppDownloadUtil.isAppInstalled(mContext,
                        mAppInfo.getPackageName(), mAppInfo.getVersion())) {
                    AppDld.getInstance().setTaskState(mAppInfo.getId(),
                            mAppInfo.getVersion(), 9);
                }
            }
        } catch (Exception e) {
        }
    }

    void startDowanload(AsyncHttpClient client) {
        FSLogcat.i("appdownload==", "start app dowanload task!"
                + mAppInfo.getId() + "_" + mAppInfo.getVersion());
        File file = new File(mAppInfo.getPath());
        AppDownloadRangeFileAsyncHttpResponseHandler handler =
                new AppDownloadRangeFileAsyncHttpResponseHandler(file, this);
        // the client adds the range of the kept bytes only after handing the request to its
        // threads, so a resumed fetch could start over: the range goes with the request here
        HttpGet range = new HttpGet(mAppInfo.getDownloadURL());
        handler.updateRequestHeaders(range);
        mHandler = client.get(mContext, mAppInfo.getDownloadURL(), range.getAllHeaders(), null, handler);
    }

    public void stopDownload() {
        // A null handle makes this a no-op; the partial file is left on disk.
        if (mHandler != null) {
            mHandler.cancel(true);
        }
    }

    /***
     * delete the apk file on local
     */
    public void deleteLocalFile() {
        // Counters and task state are not reset, and the result of delete is ignored.
        File file = new File(mAppInfo.getPath());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * mEntry is the enclosing instance passed by startDowanload, so mEntry.mAppInfo and mAppInfo
     * are the same field.
     */
    private class AppDownloadRangeFileAsyncHttpResponseHandler
    	extends RangeFileAsyncHttpResponseHandler {

        private AppTaskEntity mEntry;

        public AppDownloadRangeFileAsyncHttpResponseHandler(File file, AppTaskEntity entry) {
            super(file);
            mEntry = entry;
        }

        @Override
        public void onStart() {
            // Starting the clock here makes the first progress refresh wait more than 2 seconds
            // after the request begins.
            mEntry.mLastTime = System.currentTimeMillis();
            // the waiting task is now downloading, unless paused meanwhile
            if (mAppInfo.getState() == 1) {
                AppDld.getInstance().setTaskState(mAppInfo.getId(), mAppInfo.getVersion(), 2);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
            // A null name means the saved file does not parse as a package, so the file is deleted
            // and the task failed instead of installed.
            String packageName = AppDownloadUtil.getPackageName(
                    mContext, file.getAbsolutePath());
            if (packageName != null) {
                mEntry.mAppInfo.setPackageName(packageName);
                //set downlaod task state, download finish
                AppDld.getInstance().setTaskState(mAppInfo.getId(), mAppInfo.getVersion(), 5);
                AppDownloadReport.getInstance().doAppOperationReport(mEntry.getAppInfo().getId(),
                        mEntry.getAppInfo().getVersion(), mEntry.getAppInfo().getName(),
                        "download_state", 5, "download_complete",
                        mEntry.getAppInfo().getDownloadURL());
                // apk finish download, start install
                AppDownloadUtil.installApp(FSAphoneApp.mFSAphoneApp,
                        mAppInfo.getId(), mAppInfo.getVersion());
            } else {
                // delete apk file,set download state is falied.
                file.delete();
                // Zeroed counters match the deleted file, so a retry starts from the first byte.
                mEntry.mAppDownloadFlux = 0;
                mEntry.mAppDownloadSize = 0;
                mEntry.mLastPosion = 0;
                AppDld.getInstance().setTaskState(
                        mAppInfo.getId(), mAppInfo.getVersion(), 6);
                AppDownloadReport.getInstance().doAppOperationReport(mEntry.getAppInfo().getId(),
                        mEntry.getAppInfo().getVersion(), mEntry.getAppInfo().getName(),
                        "download_state", 6, "package_error",
                        mEntry.getAppInfo().getDownloadURL());
            }
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            // Recorded and persisted only when the total changes, which avoids a database write on
            // every callback.
            if (mEntry.getAppInfo().getSize() != totalSize) {
                mEntry.getAppInfo().setSize(totalSize);
                FSLocal.getInstance().updateAppSize(mEntry.getAppInfo().getId(),
                mEntry.getAppInfo().getVersion(), totalSize);
            }
            //for debug.
            if (bytesWritten < mEntry.mAppDownloadSize
            || bytesWritten < mEntry.mLastPosion) {
                // A count below the previous one is only logged; the values below are still
                // overwritten.
                FSLogcat.e(TAG, "error ! ");
            }
            //Step 1.0 update download size.
            mEntry.mAppDownloadSize = bytesWritten;
            //Step2.0 refresh at most every 2 seconds.
            long currtime = System.currentTimeMillis();
            // The first test skips a clock that moved backwards; the second keeps observer updates
            // to at most one per 2 seconds.
            if (currtime > mEntry.mLastTime
            && (currtime - mEntry.mLastTime) > 2000) {
                FSLogcat.i("appdownload==onProgress "
                        + mEntry.getAppInfo().getName() + "/"
                        + mEntry.mAppDownloadSize + "/" + totalSize
                        + "|" + mEntry.mAppDownloadFlux);
                //Step3.0 calc time & flux.
                mEntry.mAppDownloadFlux = (bytesWritten - mEntry.mLastPosion) / 2;
                // Going from 1,000,000 to 1,500,000 bytes written gives a speed of 500,000 / 2 =
                // 250,000 even if 2,100 ms passed; advancing position and time makes the next
                // figure cover only the next interval.
                mEntry.mLastPosion = bytesWritten;
                mEntry.mLastTime = currtime;
                // notify observers of the progress update
                AppDld.getInstance().notifyObserver(16);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                Throwable throwable, File file) {
            // The report carries 6 with "net_error" while the stored state becomes 4, keeping a
            // network failure apart from the 6 set for an unreadable package; the partial file is
            // kept.
            AppDownloadReport.getInstance().doAppOperationReport(mEntry.getAppInfo().getId(),
                    mEntry.getAppInfo().getVersion(),
                    mEntry.getAppInfo().getName(), "download_state", 6,
                    "net_error", mEntry.getAppInfo().getDownloadURL());
            // set appdownlaod task state falied
            AppDld.getInstance().setTaskState(mEntry.getAppInfo().getId(),
                    mEntry.getAppInfo().getVersion(), 4);

        }
    }
}
