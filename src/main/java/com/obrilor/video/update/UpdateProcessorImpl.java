/*
 * Drives the app self-update flow: it starts a version check, reacts to the result by prompting,
 * downloading or installing, and publishes each step through the shared UpdateState singleton.
 * init must run first, because it stores the Context and registers the two callbacks with
 * FSUpdater; after that, checkUpdate starts a check and FSUpdater answers through mCheckCallback
 * and mDownloadCallback. A launch-time check stays silent and is skipped for three days after the
 * user cancels a prompt, while other checks show toasts on failure.
 */
package com.obrilor.video.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.obrilor.updater.FSUpdater;
import com.obrilor.updater.FSUpdaterCallback;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSUpdateObrilorAppEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;
import com.zhadui.jl.R;

public class UpdateProcessorImpl extends UpdateProcessor {

    private CheckTiming mCheckTiming;
    private Context mContext;

    /**
     * Compared against a difference in whole days since the last cancel, so a cancel on day N
     * suppresses launch checks on days N, N+1 and N+2.
     */
    private final int THRESHOLD = 3;// 提示升级的阈值(天)

    /**
     * Passed to showDialog to select the dialog's texts and what the OK button does.
     */
    private final int DIALOG_3G_HINT = 0;// 3G下的下载提示
    private final int DIALOG_INSTALL = 1;// 安装提示

    private FSUpdaterCallback.CheckUpdateCallback mCheckCallback = new FSUpdaterCallback.CheckUpdateCallback() {// 检测完毕回调函数

            @Override
            public void onSuccess(FSUpdateObrilorAppEntity entry, String apkPath) {

                // A null entry leaves the state at CHECKING, because no branch runs.
                if (entry != null) {
                    if (entry.getFlag().equals("none")) {
                        UpdateState.getInstance().setCurStateAndNotify(
                                UpdateState.UpdateStateType.NOUPDATE);
                    } else {
                        UpdateState.getInstance().setCurStateAndNotify(
                                UpdateState.UpdateStateType.CHECKED);
                        // Persisted so other code can know an update exists even after this
                        // callback returns.
                        FSPreference.getInstance().putBoolean(
                                FSPreference.PrefID.PREF_UPDATE_IS_HAVE, true);
                        handleUpdateByStrategy(entry, apkPath);
                    }

                }

            }

            @Override
            public void onError() {
                // Resetting to PRECHECK lets a later checkUpdate start over.
                UpdateState.getInstance().setCurStateAndNotify(
                        UpdateState.UpdateStateType.PRECHECK);

                // mCheckTiming was set by the last checkUpdate call, so only user-started checks
                // get a toast, which says either that there is no network or that the check
                // failed.
                if (mCheckTiming != CheckTiming.onLaunch) {
                    if (!FSDevice.Network.isAvailable(mContext)) {
                        Toast.makeText(mContext, R.string.update_net_down,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, R.string.update_check_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

    };

    private FSUpdaterCallback.DownloadCallback mDownloadCallback = new FSUpdaterCallback.DownloadCallback() {

            @Override
            public void onComplete(String version, String path) {
                UpdateState.getInstance().setCurStateAndNotify(
                        UpdateState.UpdateStateType.DOWNLOADED);

                // Installation starts as soon as the download finishes, with no further prompt.
                installAPP(version, path);

            }

    };

    @Override
    public void init(Context context) {
        // Kept for toasts, network queries and dialogs, so every other method depends on init
        // having run.
        mContext = context;
        FSUpdater.getInstance().init(
                context,
                FSDirMgmt.getInstance().getPath(
                        FSDirMgmt.WorkDir.UPDATE),
                mCheckCallback,
                mDownloadCallback);
        UpdateState.getInstance().setCurStateAndNotify(
                UpdateState.UpdateStateType.PRECHECK);
    }

    @Override
    public void checkUpdate(CheckTiming ct) {

        // Stored before branching because onError reads it later to decide whether to show a
        // toast.
        mCheckTiming = ct;
        if (mCheckTiming == CheckTiming.onLaunch) {
            checkUpdateOnLaunching();

        } else {
            checkUpdateAndNotify();
        }

    }

    private void checkUpdateOnLaunching() {
        // For example, a cancel stored on day 19000 and a launch on day 19002 give a difference of
        // 2, below THRESHOLD, so no check runs; on day 19003 the difference is 3 and the check
        // proceeds.
        long timeDiff = getTimeDiffFromLastCancelUpdate();
        if (FSDevice.Network.isAvailable(mContext)
                && timeDiff >= THRESHOLD) {
            checkUpdateAndNotify();
        }
    }

    private void checkUpdateAndNotify() {

        UpdateState.getInstance().setCurStateAndNotify(
                UpdateState.UpdateStateType.CHECKING);

        FSUpdater.getInstance().check(FSApp.getInstance().getVersion(),
                FSApp.getInstance().getType(), "", FSDevice.OS.getVersion());

    }

    private void handleUpdateByStrategy(FSUpdateObrilorAppEntity entry,
            String apkPath) {
        // A non-empty apkPath means the package is already on disk, so the flow jumps straight to
        // DOWNLOADED.
        if (!TextUtils.isEmpty(apkPath)) {
            // 已有安装包，显示安装提示窗口
            // 如果是强制更新，去掉dismiss按钮
            UpdateState.getInstance().setCurStateAndNotify(
                    UpdateState.UpdateStateType.DOWNLOADED);
            showDialog(entry, apkPath, DIALOG_INSTALL);
        } else {
            // On any network type other than MOBILE or WIFI nothing happens, and the state stays
            // at CHECKED.
            if (FSDevice.Network.getType(mContext) == FSDevice.Network.Type.MOBILE) {
                // 3G网络提示下载
                showDialog(entry, apkPath, DIALOG_3G_HINT);
            } else if (FSDevice.Network.getType(mContext) == FSDevice.Network.Type.WIFI) {
                // wifi网络静默下载
                FSUpdater.getInstance().download(
                        entry,
                        false);
                UpdateState.getInstance().setCurStateAndNotify(
                        UpdateState.UpdateStateType.DOWNLOADING);
            }
        }

    }

    private long getTimeDiffFromLastCancelUpdate() {// 拿上次取消升级的时间与现在对比
        // Integer division of milliseconds by 86,400,000 gives whole days since the epoch,
        // matching the unit that setCancelUpdateTime stores.
        Long curTime = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
        long diffTime = curTime
                - FSPreference.getInstance().getLong(
                        FSPreference.PrefID.PREF_UPDATE_CANCEL_LAST_TIME);
        return diffTime;
    }

    private void setCancelUpdateTime() {
        FSPreference.getInstance().putLong(
                FSPreference.PrefID.PREF_UPDATE_CANCEL_LAST_TIME,
                System.currentTimeMillis() / (1000 * 60 * 60 * 24));

    }

    private void installAPP(String version, String path) {

        boolean isInstallSuccess = FSUpdater.getInstance().install(version,
                path);
        // A successful install leaves the state at DOWNLOADED; only a failure changes it.
        if (!isInstallSuccess) {
            UpdateState.getInstance().setCurStateAndNotify(
                    UpdateState.UpdateStateType.INSTALLFAILLED);
        }
    }

    private void showDialog(final FSUpdateObrilorAppEntity entry,
            final String path, final int type) {

        try {
            // These stay 0 if type is neither known constant.
            int titleID = 0;
            int messageID = 0;

            if (type == DIALOG_3G_HINT) {
                titleID = R.string.update_download_latest_version;
                messageID = R.string.update_3G_is_download;
            } else if (type == DIALOG_INSTALL) {
                titleID = R.string.update_install_latest_version;
                messageID = R.string.update_is_install;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setTitle(titleID)
                    .setMessage(messageID)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (type == DIALOG_3G_HINT) {

                                    FSUpdater.getInstance().download(entry,
                                            true);
                                    // 改变状态为下载
                                    UpdateState
                                            .getInstance()
                                            .setCurStateAndNotify(
                                            UpdateState.UpdateStateType.DOWNLOADING);
                                } else if (type == DIALOG_INSTALL) {
                                    installAPP(entry.getVersion(), path);
                                }
                                dialog.dismiss();
                            }
                    })
                    ;

            // Only a "prompt" update gets a Cancel button, so only it can record a cancel time and
            // start the three-day quiet period.
            if (entry.getFlag().equals("prompt")) {
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                              @Override
                                              public void onClick(
                                              DialogInterface dialog,
                                              int which) {

                                                  setCancelUpdateTime();
                                                  dialog.dismiss();

                                              }
                                          });
            }

            Dialog dialog = builder.create();

            // A forced install dialog cannot be dismissed at all; other dialogs ignore outside
            // touches but still close on Back without recording a cancel time.
            if ((type == DIALOG_INSTALL) && (entry.getFlag().equals("force"))) {
                dialog.setCancelable(false);
            } else {
                dialog.setCanceledOnTouchOutside(false);
            }

            // The system alert window type lets the dialog show from a Context that is not an
            // Activity, which on Android needs the system alert window permission.
            dialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is only logged, so no dialog
            // appears and the state stays as it was set before.
            FSLogcat.e("in UpdateManage showDialog exception is:"
                    + e.toString());
        }

    }
}
