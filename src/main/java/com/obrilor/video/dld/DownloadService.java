/*
 * Runs the download queue as a started service. Callers send an intent carrying a download entity,
 * onStartCommand wraps it in a DownloadJob, and the shared provider decides whether to queue it.
 * An accepted job starts with this service's listener attached. The listener turns job events into
 * toasts, completion notifications that open the local player, and observer updates, and it calls
 * stopSelf once no unfinished job remains. Network changes from FSNetMonitor and the settings
 * screen's Wi-Fi-only broadcast both go through applyNetwork, which resumes or pauses jobs across
 * the provider. Both listeners are registered in onCreate and removed in onDestroy.
 */
package com.obrilor.video.dld;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obrilor.video.activity.DownloadActivity;
import com.obrilor.video.activity.LocalPlayActivity;
import com.obrilor.video.activity.SettingActivity;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferConstants.NetType;
import com.obrilor.video.mobile.manage.TransferConstants.TaskState;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.net.FSNetObserver.NetAction;
import com.obrilor.video.play.PlayDownloadData;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSDevice.Network;
import com.obrilor.video.util.FSDevice.Network.Type;
import com.zhadui.jl.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DownloadService extends Service {

    /**
     * Intent action that onStartCommand reacts to; FSDldImpl.download sends it with the entity
     * stored under EXTRA_MEDIAITEM_ENTRY.
     */
    public static final String ACTION_ADD_TO_DOWNLOAD = "add_to_download";
    public static final String EXTRA_MEDIAITEM_ENTRY = "download_entity";
    private NotificationManager mNotificationManager = null;
    /**
     * Shared provider from FSDld, set in onCreate; every scan in this class walks its media
     * folders and then each folder's jobs.
     */
    private DownloadProvider mDownloadProvider;
    /**
     * One listener instance is shared by every job this service starts or restores, so each
     * callback works only from the job argument it receives.
     */
    private DownloadJobListener mDownloadJobListener = new DownloadJobListener() {

        @Override
        public void downloadStarted(DownloadJob job) {
        }

        @Override
        public void downloadEnded(DownloadJob job) {
            // Provider bookkeeping comes first, then the toast and notification, then the check
            // whether the service can stop.
            mDownloadProvider.downloadCompleted(job);
            String displayName = job.getDisPalyName();
            Toast.makeText(DownloadService.this,
                    displayName + getString(R.string.downloaded_completed), Toast.LENGTH_SHORT)
                    .show();
            displayNotifcation(job);
            // The download screen's static size manager is set only while that screen has created
            // it; when present it refreshes the storage figures after the finished download.
            if (DownloadActivity.mSizeManager != null) {
                DownloadActivity.mSizeManager.ansynHandlerSdcardSize();
            }
            // Counts every job whose status is not COMPLETE across all folders; with 0 left the
            // service stops itself, and a later download intent starts it again.
            int unCompletedCount = FSDld.getInstance().getUnCompletedCount();
            DownloadObservable.getInstance().notifyObservers();
            if (unCompletedCount == 0) {
                stopSelf();
            }
        }

        @Override
        public void downloadPaused(DownloadJob job) {
            try {
                // Cancels this job's completion notification, which displayNotifcation posts under
                // the same id, the total size cast to int; any exception from the manager is
                // printed and dropped.
                if (job != null && mNotificationManager != null) {
                    mNotificationManager.cancel((int) job.getTotalSize());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Last notification built by displayNotifcation; playFromNotify writes its content intent into
     * this field, so the two must run in that order.
     */
    private Notification notification;

    @Override
    public void onCreate() {
        super.onCreate();
        mDownloadProvider = FSDld.getInstance()
                .getProvider();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Registration here pairs with delObserver and unregisterReceiver in onDestroy; the
        // observer and receiver fields are built when the object is constructed, so they already
        // exist here.
        FSNetMonitor.getInstance().addObserver(mFSNetObserver);
        registerReceiver(mOnlyWifiReceiver, new IntentFilter(SettingActivity.ONLY_DOWNLOAD_ON_WIFI_ACTION));
        // Jobs restored from the database are told to this service too.
        for (DownloadFolderJob folderJob : mDownloadProvider.getAllDownloadJobs()) {
            for (DownloadJob job : folderJob.getDownloadJobs()) {
                job.setListener(mDownloadJobListener);
            }
        }
    }

    @Override
    public void onDestroy() {
        FSNetMonitor.getInstance().delObserver(mFSNetObserver);
        unregisterReceiver(mOnlyWifiReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system can deliver when it restarts a sticky service, another
        // action or a missing entity is ignored, and the service keeps running.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_ADD_TO_DOWNLOAD)) {
                FSDbDownloadEntity entity = (FSDbDownloadEntity) intent
                        .getSerializableExtra(EXTRA_MEDIAITEM_ENTRY);
                if (entity != null) {
                    addToDownloadQueue(entity, startId);
                }
            }
        }
        // Uses the base class's default return value, which controls whether the system restarts
        // the service after killing it.
        return super.onStartCommand(intent, flags, startId);
    }

    private void addToDownloadQueue(FSDbDownloadEntity entity, int startId) {
        DownloadJob downloadJob = new DownloadJob(entity);
        // The listener is attached, the job started and the badge told only if the provider
        // accepted it. A rejected job is dropped.
        boolean queueDownload = mDownloadProvider.queueDownload(downloadJob);
        if (queueDownload) {
            downloadJob.setListener(mDownloadJobListener);
            downloadJob.startDownload();
            DownloadObservable.getInstance().notifyObservers();
        }
    }

    @SuppressLint("SimpleDateFormat")
    protected void displayNotifcation(DownloadJob downloadJob) {
        int icon = R.drawable.app;
        notification = new Notification(icon, downloadJob.getDisPalyName(),
                System.currentTimeMillis());
        notification.tickerText = downloadJob.getDisPalyName() + getString(R.string.download_complete);
        notification.contentView = new RemoteViews(getPackageName(),
                R.layout.item_download_notify);
        notification.contentView.setImageViewResource(R.id.iv_notify_start,
                R.drawable.dld_notify_complete);
        notification.contentView.setViewVisibility(R.id.tv_already_download,
                View.GONE);
        notification.contentView.setViewVisibility(R.id.tv_complete_download,
                View.VISIBLE);
        notification.contentView.setViewVisibility(R.id.linearLayProcess,
                View.GONE);
        notification.contentView.setViewVisibility(R.id.tv_download_speed,
                View.GONE);
        notification.contentView.setViewVisibility(R.id.tv_total_download,
                View.GONE);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String dateString = formatter.format(Calendar.getInstance().getTime());
        notification.contentView.setTextViewText(R.id.tv_downCount, dateString);
        notification.contentView.setTextViewText(R.id.lblVideoName,
                downloadJob.getDisPalyName());
        // Auto-cancel removes the notification when the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The total size cast to int serves as both the notification id and the PendingIntent
        // request code, so finished files of different sizes get separate entries and
        // downloadPaused can cancel this one.
        int notifyId = (int) downloadJob.getTotalSize();
        // Must run before notify so that the posted notification already carries its content
        // intent.
        playFromNotify(DownloadService.this, downloadJob, notifyId);
        mNotificationManager.notify(notifyId, notification);
    }

    /**
     * Builds the tap action: the job is converted to play data and passed to LocalPlayActivity
     * with from_type 1, the same extras that FSDldImpl.playVideo uses.
     */
    private void playFromNotify(DownloadService downloadService, DownloadJob downloadJob,
            int notifyId) {
        PlayDownloadData playDownloadData = FSDld.getInstance()
                .convertToPlayDownloadData(downloadJob);
        final Intent mediaIntent = new Intent(DownloadService.this,
                LocalPlayActivity.class);
        mediaIntent.putExtra("rwa_data", playDownloadData);
        mediaIntent.putExtra("from_type", 1);
        // With FLAG_UPDATE_CURRENT and notifyId as the request code, a later notification with the
        // same id replaces the older extras instead of reusing them.
        PendingIntent contentIntent = PendingIntent.getActivity(
                DownloadService.this, notifyId, mediaIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
    }

    /**
     * Resumes only jobs in NO_USER_PAUSE, the state pauseDownlaod assigns, so jobs the user paused
     * stay paused; jobs with exception type 4 or 2 are also skipped.
     */
    private void reStartDownload() {
        ArrayList<DownloadFolderJob> downloadFolderJobs = mDownloadProvider.getAllDownloadJobs();
        for (DownloadFolderJob downloadFolderJob : downloadFolderJobs) {
            ArrayList<DownloadJob> downloadJobs = downloadFolderJob.getDownloadJobs();
            for (DownloadJob downloadJob : downloadJobs) {
                if (downloadJob != null
                        && downloadJob.getStatus() == TaskState.NO_USER_PAUSE
                        && downloadJob.getExceptionType() != 4
                        && downloadJob.getExceptionType() != 2) {
                    downloadJob.start();
                }
            }
        }
    }

    /**
     * Reacts to each network change reported by FSNetMonitor: it first gives Transfer the current
     * IP address and network kind, then resumes or pauses downloads.
     */
    private FSNetObserver mFSNetObserver = new FSNetObserver() {

        @Override
        public void notify(NetAction state) {
            Type networkType = Network.getType(DownloadService.this);
            // Any network type other than Wi-Fi or mobile, including none, is reported to Transfer
            // as ERROR.
            NetType type = NetType.ERROR;
            if (networkType == Type.WIFI) {
                type = NetType.WIFI;
            } else if (networkType == Type.MOBILE) {
                type = NetType.MOBILE;
            }
            Transfer.getInstance().setNetInfo(
                    FSDevice.Wifi.getIPAddress(DownloadService.this), type);
            // Leaving Wi-Fi pauses downloads while the user allows them only under Wi-Fi.
            applyNetwork(state.isWifi(), state.isAvailable(), FSPreference.getInstance().getBoolean(
                    FSPreference.PrefID.PREF_DOWNLOAD_ONLY_UNDER_WIFI));
        }
    };

    /** The settings screen's Wi-Fi-only switch, applied to the downloads at once. */
    private BroadcastReceiver mOnlyWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The new setting comes in the broadcast and defaults to true, meaning Wi-Fi only,
            // when the extra is missing; the network state is read fresh from the context.
            applyNetwork(Network.getType(context) == Type.WIFI, Network.isAvailable(context),
                    intent.getBooleanExtra(SettingActivity.IS_DOWNLOAD_ONLY_WIFI, true));
        }
    };

    /**
     * Resumes on Wi-Fi, or on any available network when Wi-Fi-only is off; otherwise pauses.
     * Example: on mobile data with Wi-Fi-only on, wifi is false, available is true and onlyWifi is
     * true, so downloads pause; turning the switch off makes the second condition true and they
     * resume.
     */
    private void applyNetwork(boolean wifi, boolean available, boolean onlyWifi) {
        if (wifi || (available && !onlyWifi)) {
            reStartDownload();
        } else {
            pauseDownlaod();
        }
    }

    /**
     * Pauses every job that is neither COMPLETE nor PAUSE and marks it NO_USER_PAUSE, so that
     * reStartDownload can resume it later.
     */
    protected void pauseDownlaod() {
        ArrayList<DownloadFolderJob> downloadFolderJobs = mDownloadProvider.getAllDownloadJobs();
        for (DownloadFolderJob downloadFolderJob : downloadFolderJobs) {
            ArrayList<DownloadJob> downloadJobs = downloadFolderJob.getDownloadJobs();
            for (DownloadJob downloadJob : downloadJobs) {
                if (downloadJob != null
                        && downloadJob.getStatus() != TaskState.COMPLETE
                        && downloadJob.getStatus() != TaskState.PAUSE) {
                    downloadJob.pauseByOther(TaskState.NO_USER_PAUSE);
                }
            }
        }
    }
}
