package com.obrilor.video.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;
import android.support.v4.app.Fragment;

import com.obrilor.stubserver.Catalog;
import com.obrilor.stubserver.ContentServer;
import com.google.gson.JsonObject;
import com.obrilor.video.Host;
import com.obrilor.video.appdld.AppDld;
import com.obrilor.video.appdld.AppTaskEntity;
import com.obrilor.video.appdld.AppWebJsHandler;
import com.obrilor.video.fragment.AppListFragment;
import com.obrilor.video.dld.DownloadFolderJob;
import com.obrilor.video.dld.DownloadJob;
import com.obrilor.video.dld.DownloadService;
import com.obrilor.video.dld.FSDld;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.mobile.manage.Task;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferConstants.TaskState;
import com.obrilor.video.play.PlayDownloadData;
import com.obrilor.video.util.FSDigest;
import com.zhadui.jl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J19 episode downloads, J20 the download manager, J21 local videos, J22 app downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private ServiceController<DownloadService> service;

    @Before
    public void setUp() {
        Host.standard();
    }

    /** the screen a starter is called from */
    private static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** a finger down and up on the view */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    /** the system's part: the services the app started are created and given their intents */
    private void runServices() {
        Intent intent;
        int id = 0;
        while ((intent = shadowOf(Host.app()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(DownloadService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++id);
        }
    }

    private static List<DownloadJob> jobs() {
        List<DownloadJob> jobs = new ArrayList<DownloadJob>();
        for (DownloadFolderJob folder : FSDld.getInstance().getAllDownloads()) {
            jobs.addAll(folder.getDownloadJobs());
        }
        return jobs;
    }

    private static byte[] served(String episodeId, String definition) throws Exception {
        String hash = FSDigest.sha1(episodeId + "-" + definition);
        int size = ContentServer.shared().getCatalog().find("files", "hash", hash).get("size").getAsInt();
        return Catalog.bytes(hash, size);
    }

    @Test
    public void chosenEpisodesAreDownloadedInTheChosenDefinitionWithADoneNotification() throws Exception {
        MediaInfoActivity.start(caller(), new FSEnterMediaEntity("115", null, null, 0, null, null, null));
        ActivityController<MediaInfoActivity> page = Robolectric.buildActivity(MediaInfoActivity.class,
                Host.nextStarted()).setup();
        MediaInfoActivity activity = page.get();
        final View download = activity.findViewById(R.id.btn_download);
        Host.until(() -> {
            tap(download);
            return shadowOf(Host.app()).getLatestPopupWindow() != null;
        });
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();

        // the episode playing is chosen already; the user adds episodes 2 and 4, in the second definition
        ListView episodes = (ListView) content.findViewById(R.id.download_listview);
        assertEquals(6, episodes.getAdapter().getCount());
        episodes.performItemClick(null, 1, 1);
        episodes.performItemClick(null, 3, 3);
        content.findViewById(R.id.mp_dl_clarity).performClick();
        ((ViewGroup) content.findViewById(R.id.definition_container)).getChildAt(1).performClick();
        Button commit = (Button) content.findViewById(R.id.btn_download_commit);
        assertEquals(activity.getString(R.string.download) + "(3)", commit.getText().toString());
        commit.performClick();
        assertTrue(!popup.isShowing());

        // downloads wait while an episode plays: the user leaves the media page
        page.pause().stop().destroy();

        runServices();
        Host.until(() -> jobs().size() == 3 && FSDld.getInstance().getUnCompletedCount() == 0);
        for (DownloadJob job : jobs()) {
            FSDbDownloadEntity entity = job.getEntity();
            assertEquals("sd", entity.getDefinitionCode());
            assertArrayEquals(served(entity.getEpisodeID(), "sd"), Files.readAllBytes(new File(job.getPath()).toPath()));
        }
        List<String> stored = new ArrayList<String>();
        for (FSDbDownloadEntity row : FSLocal.getInstance().getMediaDownloads()) {
            assertEquals(TaskState.COMPLETE.ordinal(), row.getDownloadState());
            stored.add(row.getEpisodeID());
        }
        Collections.sort(stored);
        assertEquals("[115001, 115002, 115004]", stored.toString());

        // the done notification plays the download
        DownloadJob last = jobs().get(1);
        Notification done = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification((int) last.getTotalSize());
        Intent play = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(LocalPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("from_type", 0));
    }

    /** episodes of media 115 queued as the download popup queues them, and downloaded */
    private void downloaded(String... episodes) {
        for (String num : episodes) {
            FSDld.getInstance().add("115", "媒体115", "11500" + num, "高清", num, "第" + num + "期", "hd");
        }
        runServices();
        Host.until(() -> jobs().size() == episodes.length && FSDld.getInstance().getUnCompletedCount() == 0);
    }

    @Test
    public void managerListsAFolderItsJobsAndPlaysOneWithItsNextAndPrevious() {
        downloaded("1", "2", "3");
        DownloadActivity.show(caller(), DownloadActivity.class);
        DownloadActivity manager = Host.open(Host.nextStarted());
        final ListView folders = (ListView) manager.findViewById(R.id.DownloadListView);
        Host.until(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        folders.performItemClick(null, 0, 0);
        Intent open = Host.nextStarted();
        assertEquals("115", open.getStringExtra("mediaId"));

        DownloadJobActivity folder = Host.open(open);
        ListView list = (ListView) folder.findViewById(R.id.DownloadListView);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        Intent play = Host.nextStarted();
        assertEquals(LocalPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("from_type", 0));
        PlayDownloadData data = (PlayDownloadData) play.getSerializableExtra("rwa_data");
        assertEquals("115002", data.episodeId);
        assertTrue(data.existPre && data.existNext);
        assertEquals("115003", FSDld.getInstance().getNextData("115", data.episodeNumber).episodeId);
        assertEquals("115001", FSDld.getInstance().getPreData("115", data.episodeNumber).episodeId);
    }

    @Test
    public void localTabScansTheVideosOnTheDeviceAndPlaysOne() throws Exception {
        // the host: its shared storage is mounted and holds a video
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File video = new File(Host.app().getExternalFilesDirs(null)[0], "movies/clip.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[16]);
        DownloadActivity.show(caller(), DownloadActivity.class);
        DownloadActivity manager = Host.open(Host.nextStarted());
        manager.findViewById(R.id.localvideo_tv).performClick();
        final ListView list = (ListView) manager.findViewById(R.id.localvideo_listview);
        Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent play = Host.nextStarted();
        assertEquals(LocalPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(2, play.getIntExtra("from_type", 0));
        assertEquals(video.getPath(), play.getStringExtra("rwa_data"));
    }

    @Test
    public void lostNetworkPausesARunningDownloadAndWifiResumesItToTheEnd() throws Exception {
        // a slow line, so the network goes while the file is on its way
        Transfer.getInstance().setDownloadSpeed(16);
        try {
            FSDld.getInstance().add("115", "媒体115", "115005", "高清", "5", "第5期", "hd");
            runServices();
            final DownloadJob job = jobs().get(0);
            Host.until(() -> job.getProgress() > 0 && job.getStatus() == TaskState.DOWNLOADING);

            Host.network(null);
            Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Host.until(() -> job.getStatus() == TaskState.NO_USER_PAUSE);
            final Task task = Transfer.getInstance().get(job.getEntity().getInfohash());
            assertEquals(TaskState.NO_USER_PAUSE, task.getStatus());
            Host.until(() -> task.getRate() == 0);
            byte[] served = served("115005", "hd");
            long kept = new File(job.getPath()).length();
            assertTrue(kept > 0 && kept < served.length);
            assertEquals(1, FSDld.getInstance().getUnCompletedCount());

            Transfer.getInstance().setDownloadSpeed(0);
            Host.network(ConnectivityManager.TYPE_WIFI);
            Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Host.until(() -> job.getStatus() == TaskState.COMPLETE);
            assertArrayEquals(served, Files.readAllBytes(new File(job.getPath()).toPath()));
            assertEquals(TaskState.COMPLETE.ordinal(), FSLocal.getInstance().getMediaDownloads().get(0).getDownloadState());
        } finally {
            Transfer.getInstance().setDownloadSpeed(0);
        }
    }

    @Test
    public void onMobileDataADownloadWaitsUntilTheUserAllowsMoreThanWifi() throws Exception {
        Transfer.getInstance().setDownloadSpeed(16);
        try {
            FSDld.getInstance().add("115", "媒体115", "115004", "高清", "4", "第4期", "hd");
            runServices();
            final DownloadJob job = jobs().get(0);
            Host.until(() -> job.getProgress() > 0 && job.getStatus() == TaskState.DOWNLOADING);
            Host.network(ConnectivityManager.TYPE_MOBILE);
            Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Host.until(() -> job.getStatus() == TaskState.NO_USER_PAUSE);

            // settings: the Wi-Fi-only switch turned off on mobile data, and the user goes on
            Transfer.getInstance().setDownloadSpeed(0);
            Activity settings = Host.open(new Intent(caller(), SettingActivity.class));
            settings.findViewById(R.id.setting_download_only_wifi).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.until(() -> job.getStatus() == TaskState.COMPLETE);
            assertArrayEquals(served("115004", "hd"), Files.readAllBytes(new File(job.getPath()).toPath()));
        } finally {
            Transfer.getInstance().setDownloadSpeed(0);
        }
    }

    // J4 with a download running on mobile data: exiting asks first, and "close" stops it
    @Test
    public void exitOnMobileDataAsksAndCloseStopsTheRunningDownload() throws Exception {
        FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_DOWNLOAD_ONLY_UNDER_WIFI, false);
        Transfer.getInstance().setDownloadSpeed(16);
        try {
            FSDld.getInstance().add("115", "媒体115", "115003", "高清", "3", "第3期", "hd");
            runServices();
            final DownloadJob job = jobs().get(0);
            Host.until(() -> job.getStatus() == TaskState.DOWNLOADING);
            Host.network(ConnectivityManager.TYPE_MOBILE);
            Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Host.run(Duration.ofMillis(200));
            assertEquals(TaskState.DOWNLOADING, job.getStatus());

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int i = 0; i < 2; i++) {
                main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.msg_close_download_3gexit), shadowOf(ask).getMessage().toString());
            assertFalse(main.isFinishing());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.until(main::isFinishing);
            Host.until(() -> job.getStatus() == TaskState.PAUSE);
        } finally {
            Transfer.getInstance().setDownloadSpeed(0);
        }
    }

    @Test
    public void appStoreDownloadShowsInTheManagerAndIsOfferedForInstall() throws Exception {
        JsonObject app = ContentServer.shared().getCatalog().list("apps").get(0);
        String link = app.get("link").getAsString();
        AppWebviewActivity.start(caller(), ContentServer.shared().getCatalog().object("hotapp").get("url").getAsString());
        AppWebviewActivity store = Host.open(Host.nextStarted());
        // the page's download button calls its bridge (the host's WebView runs no script)
        WebView page = (WebView) store.findViewById(R.id.webview);
        ((AppWebJsHandler) shadowOf(page).getJavascriptInterface("Android"))
                .download(link, app.get("name").getAsString(), app.get("icon").getAsString());
        final AppTaskEntity task = AppDld.getInstance().GetTasksByType(16).get(0);
        shadowOf(Host.app().getPackageManager()).setPackageArchiveInfo(task.getAppInfo().getPath(), packageInfo("com.example.weather"));

        store.findViewById(R.id.app_manager_layout).performClick();
        AppManagerActivity manager = Host.open(Host.nextStarted());
        manager.findViewById(R.id.uninstalled_item).performClick();
        AppListFragment downloading = null;
        for (Fragment f : manager.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("fragment_type") == 16) {
                downloading = (AppListFragment) f;
            }
        }
        final ListView list = (ListView) downloading.getView().findViewById(R.id.DownloadListView);
        Host.until(() -> task.getAppInfo().getState() == 5);
        Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(app.get("name").getAsString(), ((TextView) row.findViewById(R.id.downloadName)).getText().toString());
        assertEquals(manager.getString(R.string.app_download_install),
                ((TextView) row.findViewById(R.id.text_control)).getText().toString());
        assertEquals(4096, new File(task.getAppInfo().getPath()).length());
        Intent install = Host.nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    private static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }
}
