/*
 * Checks a remote service for a newer app build, downloads the APK through the system
 * DownloadManager and launches its installer, with all steps sharing one FSUpdaterContext. init
 * must run first: it fills that context, registers a receiver for download-complete broadcasts and
 * restores the last download record. check sends the request, and UpdateDasHandler passes the
 * answer to the check callback. download enqueues the file and saves its id, version, path and
 * MD5. The receiver and install compare the file's MD5 with that saved value before reporting
 * completion or launching the installer.
 */
package com.obrilor.updater;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSUpdateObrilorAppEntity;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSDigest;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

public class FSUpdaterImpl extends FSUpdater {
    /**
     * Ids sent to the server as object_id; check picks one based on the app type name.
     */
    public static final int APAD_ID = 5;
    public static final int APHONE_ID = 7;

    /**
     * Shared with the handler and receiver created in init, so all three read and update the same
     * download record and checking flag.
     */
    private FSUpdaterContext mModuleContext = new FSUpdaterContext();

    private UpdateDasHandler mDasHandler;
    private BroadcastReceiver mReceiver;

    @Override
    public void init(Context context, String savePath, FSUpdaterCallback.CheckUpdateCallback checkUpdateCallback,
                     FSUpdaterCallback.DownloadCallback downloadCallback) {

        mModuleContext.setSavePath(savePath);
        mModuleContext.setContext(context);
        mModuleContext.setCheckCallback(checkUpdateCallback);
        mModuleContext.setDownloadCallback(downloadCallback);
        mModuleContext.setDownloadManager((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));

        mReceiver = new UpdateBroadcastReceiver(mModuleContext);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Every DownloadManager completion broadcast reaches this receiver; onReceive filters them
        // by the saved download id.
        context.registerReceiver(mReceiver, intentFilter);

        mDasHandler = new UpdateDasHandler(mModuleContext);

        //load download info
        mModuleContext.loadLastDownloadInfo();
    }

    @Override
    public void destroy() {
        // Unregistration errors, such as a receiver that is no longer registered, are swallowed;
        // clearing the field turns a second destroy into a no-op.
        if (mReceiver != null) {
            try {
                mModuleContext.getContext().unregisterReceiver(mReceiver);
            } catch (Exception e) {

            }
            mReceiver = null;
        }
    }

    @Override
    public void check(String currVersion, String appType, String appKey, String osVersion) {

        // The checking flag blocks overlapping checks; the handler clears it when the answer
        // arrives, or the catch below clears it if sending fails.
        if (mModuleContext.isChecking()) {
            return;
        }

        int objectId;
        if (appType.equalsIgnoreCase(FSAppType.APHONE.getName())) {
            objectId = APHONE_ID;
        } else if (appType.equalsIgnoreCase(FSAppType.APAD.getName())) {
            objectId = APAD_ID;
        } else {
            // An unknown app type returns without setting the flag or calling any callback.
            return;
        }

        mModuleContext.setChecking(true);
        
        try {
            
            FSHttpParams params = new FSHttpParams();
            // The device's Wi-Fi MAC address is sent as uid, along with the version, app key and
            // OS version.
            params.put("object_id", String.valueOf(objectId))
                  .put("v", currVersion)
                  .put("id", appKey)
                  .put("uid",  FSDevice.Wifi.getMacAddress(mModuleContext.getContext()))
                  .put("os_ver", osVersion);
            FSDas.getInstance().get(FSDasReq.UD_UPDATE1, params, mDasHandler);
        } catch (Exception e) {
            // If the request cannot be issued, the flag is reset so later checks can run, and the
            // error callback is called; exceptions thrown by the callback are ignored.
            mModuleContext.setChecking(false);
            try {
                mModuleContext.getCheckCallback().onError();
            } catch (Exception e2) {

            }
            
        }
    }

    @Override
    public void download(FSUpdateObrilorAppEntity entitiy, boolean allow3G) {

        try {
            // A repeat request for the last version is short-circuited: a completed download is
            // reported at once and a running one is left alone; any other status falls through to
            // a fresh download.
            if(entitiy.getVersion().equals(mModuleContext.getLastVersion())) {
                FSUpdaterContext.DownloadStatus status = mModuleContext.getLastDownloadStatus();
                if(status == FSUpdaterContext.DownloadStatus.DOWNLOAD_COMPLETE) {
                    mModuleContext.getDownloadCallback().onComplete(mModuleContext.getLastVersion(), mModuleContext.getLastApkPath());
                    return;
                } else if (status == FSUpdaterContext.DownloadStatus.DOWNLOADING)  {
                    return;
                }
            }
            
            File saveDir = new File(mModuleContext.getSavePath() + "/");
            File saveFile = new File(mModuleContext.getSavePath() + "/" + entitiy.getName());
            // The entity name becomes a file name, so the resolved target must stay inside the
            // save directory; a name like ../x.apk resolves outside it, and the download is
            // dropped without any callback.
            if (!isInsideDir(saveDir, saveFile)) {
                return;
            }

            // The previous download is removed only after the new path is accepted, just before
            // the new request is enqueued.
            mModuleContext.deleteLastDownload();

            Uri uri = Uri.parse(URLDecoder.decode(entitiy.getUrl()));
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDestinationUri(Uri.fromFile(saveFile));
            request.setTitle(entitiy.getName());
            request.setMimeType("application/vnd.android.package-archive");
            request.setShowRunningNotification(true);
            request.setVisibleInDownloadsUi(true);

            // Without allow3G the download is limited to Wi-Fi; otherwise the system's default
            // network types apply.
            if (!allow3G) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            }

            long downloadId = mModuleContext.getDownloadManager().enqueue(request);

            // The receiver and install later check against these four values, so they are saved
            // together right after enqueueing; any exception in this method is swallowed and no
            // callback runs.
            mModuleContext.setLastDownloadID(downloadId);
            mModuleContext.setLastVersion(entitiy.getVersion());
            mModuleContext.setLastApkPath(saveFile.getAbsolutePath());
            mModuleContext.setLastApkMD5(entitiy.getMd5());

            //保存下载信息
            mModuleContext.saveLastDownloadInfo();
        } catch (Exception e) {

        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Canonical paths resolve .. and links; the trailing separator keeps a sibling such as
        // /data/app2 from passing as inside /data/app.
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    @Override
    public boolean install(String version, String apkPath) {
        boolean ret = false;

        try {
            // Installation goes ahead only for the file this updater last downloaded, and only if
            // its MD5 matches the saved one, ignoring case.
            if (TextUtils.equals(apkPath, mModuleContext.getLastApkPath())
                ) {
                File file = new File(apkPath);
                String newMd5 = FSDigest.md5(file);
                if (newMd5.equalsIgnoreCase(mModuleContext.getLastApkMD5())) {
                    // The file is set to mode 755 so the package installer can read it; the
                    // started process is not waited for.
                    String command = "chmod 755 " + apkPath;
                    Runtime.getRuntime().exec(command);
                    Uri uri = Uri.fromFile(new File(apkPath));
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    mModuleContext.getContext().startActivity(installIntent);
                    // True means only that the installer activity was started; any mismatch or
                    // exception returns false.
                    ret = true;
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }

    static class UpdateDasHandler extends FSHandler {

        FSUpdaterContext mUpdaterContext;

        public UpdateDasHandler(FSUpdaterContext updateContext) {
            mUpdaterContext = updateContext;
        }

        @Override
        public void onSuccess(SResp resp) {
            FSUpdateObrilorAppEntity entity = null;
            try {
                entity = (FSUpdateObrilorAppEntity) resp.getEntity();
                // If the reported version matches a completed last download, the saved APK path is
                // passed so the caller can install without downloading again; otherwise the path
                // is empty.
                if (!TextUtils.isEmpty(entity.getVersion()) &&
                        entity.getVersion().equals(mUpdaterContext.getLastVersion()) &&
                        mUpdaterContext.getLastDownloadStatus() == FSUpdaterContext.DownloadStatus.DOWNLOAD_COMPLETE)
                {
                    mUpdaterContext.getCheckCallback().onSuccess(entity, mUpdaterContext.getLastApkPath());
                } else {
                    mUpdaterContext.getCheckCallback().onSuccess(entity, "");
                }
            } catch (Exception e) {
                // A missing or mistyped answer reports an error; one thrown after onSuccess is not.
                if (entity == null) {
                    try {
                        mUpdaterContext.getCheckCallback().onError();
                    } catch (Exception e2) {

                    }
                }
            } finally {
                // The checking flag is cleared on every outcome, so check can run again.
                mUpdaterContext.setChecking(false);
            }
        }

        @Override
        public void onFailed(EResp resp) {
            try {
                mUpdaterContext.getCheckCallback().onError();
            } catch (Exception e) {

            } finally {
                mUpdaterContext.setChecking(false);
            }
        }
    }

    static class UpdateBroadcastReceiver extends BroadcastReceiver {

        FSUpdaterContext mContext;

        UpdateBroadcastReceiver(FSUpdaterContext context) {
            mContext = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                FSLogcat.i("recieve download complete broadcase");

                Bundle extras = intent.getExtras();
                // Broadcasts for other downloads carry different ids and are ignored.
                long downId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                if (downId == mContext.getLastDownloadID()) {
                    File file = new File(mContext.getLastApkPath());
                    String newMd5 = FSDigest.md5(file);

                    // A file whose MD5 differs from the saved value gets no callback at all.
                    if (newMd5.equalsIgnoreCase(mContext.getLastApkMD5())) {
                        mContext.getDownloadCallback().onComplete(mContext.getLastVersion(), mContext.getLastApkPath());
                    }
                }
            } catch (Exception e) {

            }
        }

    }
}
