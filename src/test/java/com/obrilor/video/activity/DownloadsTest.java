/*
 * Robolectric tests that drive the app's download features end to end against the stub content
 * server: episode downloads queued from the media page, the download manager's folders and rows,
 * the local video tab, and app store downloads. Each test queues work through the app's own entry
 * points and hands the started service intents to one DownloadService through runServices. It then
 * polls with Host.until and checks the stored files byte for byte against what served or
 * Catalog.bytes rebuilds. The Transfer manager is a singleton that outlives each test, so setUp
 * closes any leftover play and several tests use media of their own. Tests that slow the line
 * always set it back to 0 in finally.
 */
package com.obrilor.video.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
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
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbLocalVideoEntity;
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
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J19 episode downloads, J20 the download manager, J21 local videos, J22 app downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * The one DownloadService controller. It is created from the first started intent, and every
     * later intent goes to it through startCommand, so the service keeps its state between
     * commands. JUnit builds a new test instance per test, so this is null at the start of each
     * test.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() {
        Host.standard();
        // a play that an earlier test left running (the transfer manager outlives the test) would
        // hold back every download: it is closed as its player would close it
        String play = Transfer.getInstance().getPlayInfoHash();
        // getPlayInfoHash gives null when no play is open, and then there is nothing to close.
        if (play != null) {
            Transfer.getInstance().remove(play, true);
        }
    }

    /** the screen a starter is called from */
    private static Activity caller() {
        // A bare Activity taken through create, start and resume, so starters get a live Context.
        // Each call builds a new one.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** a finger down and up on the view */
    private static void tap(View view) {
        // Both events share the same down time; the up comes 50 ms later at the same point (1,1)
        // near the view's top-left corner, so the view sees one press and release.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        // Down must be dispatched before up, or the view has no pressed state to turn into a
        // click.
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    /** the system's part: the services the app started are created and given their intents */
    private void runServices() {
        // Drains the shadow's queue of started services; getNextStartedService removes each intent
        // it returns and gives null once the queue is empty.
        Intent intent;
        int id = 0;
        while ((intent = shadowOf(Host.app()).getNextStartedService()) != null) {
            // Only the first intent creates the service; later intents, in this pass or a later
            // one, go to the same instance.
            if (service == null) {
                service = Robolectric.buildService(DownloadService.class, intent).create();
            }
            // Each intent gets the next start id, counting from 1 within this call.
            service.withIntent(intent).startCommand(0, ++id);
        }
    }

    private static List<DownloadJob> jobs() {
        // A new list on each call, so callers get a snapshot. Its order follows getAllDownloads
        // and then each folder's own job order, which later tests rely on when they index it.
        List<DownloadJob> jobs = new ArrayList<DownloadJob>();
        for (DownloadFolderJob folder : FSDld.getInstance().getAllDownloads()) {
            jobs.addAll(folder.getDownloadJobs());
        }
        return jobs;
    }

    private static byte[] served(String episodeId, String definition) throws Exception {
        // The stub server keys its files by the SHA-1 of "episodeId-definition". For example,
        // episode 115002 in "sd" is looked up under sha1("115002-sd").
        String hash = FSDigest.sha1(episodeId + "-" + definition);
        // The catalog's "files" entry with that hash gives the byte count the server sends.
        int size = ContentServer.shared().getCatalog().find("files", "hash", hash).get("size").getAsInt();
        // Rebuilds the served bytes from hash and size, so a test can compare a downloaded file
        // without fetching it again.
        return Catalog.bytes(hash, size);
    }

    /** the media page's download button, tapped until its episode popup shows */
    private static PopupWindow downloadPopup(MediaInfoActivity activity) {
        final View download = activity.findViewById(R.id.btn_download);
        // The tap is repeated on each poll, because a popup only counts once it holds the episode
        // list; a tap that opens nothing, or another popup, is simply retried.
        Host.until(() -> {
            tap(download);
            PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
            return popup != null && popup.getContentView().findViewById(R.id.download_listview) != null;
        });
        // Reads the latest popup again, which is the one the loop accepted.
        return shadowOf(Host.app()).getLatestPopupWindow();
    }

    @Test
    public void chosenEpisodesAreDownloadedInTheChosenDefinitionWithADoneNotification() throws Exception {
        // The starter only records its intent; Host.nextStarted hands that intent to a real
        // MediaInfoActivity built and set up on the next line.
        MediaInfoActivity.start(caller(), new FSEnterMediaEntity("115", null, null, 0, null, null, null));
        ActivityController<MediaInfoActivity> page = Robolectric.buildActivity(MediaInfoActivity.class,
                Host.nextStarted()).setup();
        MediaInfoActivity activity = page.get();
        PopupWindow popup = downloadPopup(activity);
        assertTrue(popup.isShowing());
        View content = popup.getContentView();

        // the episode playing is chosen already; the user adds episodes 2 and 4, in the second definition
        ListView episodes = (ListView) content.findViewById(R.id.download_listview);
        // Media 115 has six episodes in the popup list.
        assertEquals(6, episodes.getAdapter().getCount());
        // Positions 1 and 3 are episodes 2 and 4, which is why 115002 and 115004 are stored below.
        episodes.performItemClick(null, 1, 1);
        episodes.performItemClick(null, 3, 3);
        content.findViewById(R.id.mp_dl_clarity).performClick();
        ((ViewGroup) content.findViewById(R.id.definition_container)).getChildAt(1).performClick();
        Button commit = (Button) content.findViewById(R.id.btn_download_commit);
        // The count 3 is the playing episode plus the two added.
        assertEquals(activity.getString(R.string.download) + "(3)", commit.getText().toString());
        commit.performClick();
        // Committing closes the popup.
        assertTrue(!popup.isShowing());

        // downloads wait while an episode plays: the user leaves the media page
        page.pause().stop().destroy();

        // The service intents are handed over only after the page is gone, once nothing holds back
        // the queue.
        runServices();
        // Both checks are needed: the job count alone would pass before any file had finished.
        Host.until(() -> jobs().size() == 3 && FSDld.getInstance().getUnCompletedCount() == 0);
        for (DownloadJob job : jobs()) {
            FSDbDownloadEntity entity = job.getEntity();
            assertEquals("sd", entity.getDefinitionCode());
            // Every job must hold exactly the bytes served for its episode in "sd".
            assertArrayEquals(served(entity.getEpisodeID(), "sd"), Files.readAllBytes(new File(job.getPath()).toPath()));
        }
        List<String> stored = new ArrayList<String>();
        for (FSDbDownloadEntity row : FSLocal.getInstance().getMediaDownloads()) {
            // The database stores the state as the enum's ordinal.
            assertEquals(TaskState.COMPLETE.ordinal(), row.getDownloadState());
            stored.add(row.getEpisodeID());
        }
        // Sorted so the check does not rest on the order of the database rows; 115001 is the
        // episode that was playing.
        Collections.sort(stored);
        assertEquals("[115001, 115002, 115004]", stored.toString());

        // the done notification plays the download
        DownloadJob last = jobs().get(1);
        // The done notification is looked up with the job's total size, cast to int, as its id.
        Notification done = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification((int) last.getTotalSize());
        // The saved intent is what tapping the notification would start.
        Intent play = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(LocalPlayActivity.class.getName(), play.getComponent().getClassName());
        // from_type 1 marks a play of a download; the local tab uses 2.
        assertEquals(1, play.getIntExtra("from_type", 0));
    }

    /** the user leaves a media page: its window and the player's surface go */
    private static void leave(ActivityController<MediaInfoActivity> page) {
        // The activity is paused and stopped before its surface goes, in the order a real exit
        // takes.
        page.pause().stop();
        SurfaceView surface = (SurfaceView) page.get().findViewById(R.id.player_surface);
        // The fake surface holder never destroys its surface on its own, so each registered
        // callback is told by hand and the player can release it before destroy.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        page.destroy();
    }

    @Test
    public void theEpisodePlayingAndAnotherQueuedFromThePopupBothFinishOnceThePageCloses() throws Exception {
        // a slow line, so the page closes while the downloads are on their way
        Transfer.getInstance().setDownloadSpeed(16);
        try {
            // Opens the media page for 118 through MediaPlayTest, and the next line waits until it
            // plays.
            ActivityController<MediaInfoActivity> page = MediaPlayTest.enter(MediaInfoActivity.class, "118");
            MediaInfoActivity activity = page.get();
            Host.until(() -> MediaPlayTest.playing(activity));
            View content = downloadPopup(activity).getContentView();
            ((ListView) content.findViewById(R.id.download_listview)).performItemClick(null, 1, 1);
            Button commit = (Button) content.findViewById(R.id.btn_download_commit);
            assertEquals(activity.getString(R.string.download) + "(2)", commit.getText().toString());
            commit.performClick();
            runServices();
            // the user goes back once both are queued with their streams
            Host.until(() -> jobs().size() == 2 && jobs().stream().allMatch(job -> job.getEntity().getInfohash() != null));
            leave(page);

            // The limit is lifted only after leaving, so neither download can finish while the
            // page is open.
            Transfer.getInstance().setDownloadSpeed(0);
            Host.until(() -> jobs().stream().allMatch(job -> job.getStatus() == TaskState.COMPLETE));
            for (DownloadJob job : jobs()) {
                FSDbDownloadEntity entity = job.getEntity();
                // Each job is checked against its own stored definition, since this test never
                // picks one.
                assertArrayEquals(served(entity.getEpisodeID(), entity.getDefinitionCode()),
                        Files.readAllBytes(new File(job.getPath()).toPath()));
            }
        } finally {
            Transfer.getInstance().setDownloadSpeed(0);
        }
    }

    @Test
    public void aDownloadPlayedOnItsMediaPageGoesOnToTheEndOnceThePageCloses() throws Exception {
        Transfer.getInstance().setDownloadSpeed(16);
        try {
            // Queues episode 110001 of media 110 in "hd" directly, without the popup; the
            // arguments have the same shape as in downloaded.
            FSDld.getInstance().add("110", "少年派", "110001", "高清", "1", "少年派 第1集", "hd");
            runServices();
            final DownloadJob job = jobs().get(0);
            // A positive progress while DOWNLOADING shows the file is part way when the page
            // opens.
            Host.until(() -> job.getProgress() > 0 && job.getStatus() == TaskState.DOWNLOADING);

            ActivityController<MediaInfoActivity> page = MediaPlayTest.enter(MediaInfoActivity.class, "110");
            Host.until(() -> MediaPlayTest.playing(page.get()));
            // The download must still be unfinished while its media plays, or the test would prove
            // nothing.
            assertTrue(job.getProgress() < 100);
            leave(page);
            // Lifted after leave, so the rest of the file comes after the page has closed.
            Transfer.getInstance().setDownloadSpeed(0);
            Host.until(() -> job.getStatus() == TaskState.COMPLETE);
            assertArrayEquals(served("110001", "hd"), Files.readAllBytes(new File(job.getPath()).toPath()));
        } finally {
            Transfer.getInstance().setDownloadSpeed(0);
        }
    }

    /** episodes of media 115 queued as the download popup queues them, and downloaded */
    private void downloaded(String... episodes) {
        for (String num : episodes) {
            // Episode ids are "11500" plus the number, so "1" gives 115001; a two-digit number
            // would give a seven-digit id.
            FSDld.getInstance().add("115", "媒体115", "11500" + num, "高清", num, "第" + num + "期", "hd");
        }
        runServices();
        // Waits for as many jobs as were queued and none still open, so the caller sees every file
        // complete.
        Host.until(() -> jobs().size() == episodes.length && FSDld.getInstance().getUnCompletedCount() == 0);
    }

    @Test
    public void managerListsAFolderItsJobsAndPlaysOneWithItsNextAndPrevious() {
        downloaded("1", "2", "3");
        DownloadActivity.show(caller(), DownloadActivity.class);
        DownloadActivity manager = Host.open(Host.nextStarted());
        final ListView folders = (ListView) manager.findViewById(R.id.DownloadListView);
        // Three episodes of one media make a single folder.
        Host.until(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        folders.performItemClick(null, 0, 0);
        Intent open = Host.nextStarted();
        // Tapping the folder starts its job list with the media id as an extra.
        assertEquals("115", open.getStringExtra("mediaId"));

        DownloadJobActivity folder = Host.open(open);
        ListView list = (ListView) folder.findViewById(R.id.DownloadListView);
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is 115002, the middle job, so it has both a previous and a next episode.
        list.performItemClick(null, 1, 1);
        Intent play = Host.nextStarted();
        assertEquals(LocalPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("from_type", 0));
        PlayDownloadData data = (PlayDownloadData) play.getSerializableExtra("rwa_data");
        assertEquals("115002", data.episodeId);
        // Both flags hold only for a job with neighbours on each side.
        assertTrue(data.existPre && data.existNext);
        // Next and previous are found by episode number within media 115.
        assertEquals("115003", FSDld.getInstance().getNextData("115", data.episodeNumber).episodeId);
        assertEquals("115001", FSDld.getInstance().getPreData("115", data.episodeNumber).episodeId);
    }

    @Test
    public void longPressOnASingleJobFolderEntersDeleteModeWithoutPlayingIt() {
        // media 113, which the other tests leave alone
        FSDld.getInstance().add("113", "森林物语", "113001", "高清", "1", "森林物语 第1集", "hd");
        runServices();
        // Waits for the one job to finish, so the row shows a done job and not a running one.
        Host.until(() -> jobs().size() == 1 && FSDld.getInstance().getUnCompletedCount() == 0);
        DownloadActivity.show(caller(), DownloadActivity.class);
        DownloadActivity manager = Host.open(Host.nextStarted());
        final ListView folders = (ListView) manager.findViewById(R.id.DownloadListView);
        // the row laid out, with no list change pending
        Host.until(() -> folders.getChildCount() == 1 && !folders.isLayoutRequested());

        // a finger held on the row past the long-press time, then lifted
        View row = folders.getChildAt(0);
        // Aims at the row's vertical middle, 20 pixels in from the list's left edge.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down and up share the same down time, as one gesture.
        folders.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, y, 0));
        // the list's tap check comes first and only then schedules its long-press check
        Host.run(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
        // After the tap check has run, this wait lets the long-press check fire while the finger
        // is still down.
        Host.run(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        folders.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, y, 0));
        // Waits out the double-tap time after the lift, so any click the lift scheduled would
        // already have started something.
        Host.run(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));

        // The select view shows only in delete mode.
        assertEquals(View.VISIBLE, manager.findViewById(R.id.list_select_view).getVisibility());
        // Nothing was started, so the long press did not also play the job.
        assertNull(Host.nextStarted());
    }

    @Test
    public void localTabScansTheVideosOnTheDeviceAndPlaysOne() throws Exception {
        // the host: its shared storage is mounted and holds a video
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A 16-byte file under the first external files dir, in a movies folder created first.
        File video = new File(Host.app().getExternalFilesDirs(null)[0], "movies/clip.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[16]);
        DownloadActivity.show(caller(), DownloadActivity.class);
        DownloadActivity manager = Host.open(Host.nextStarted());
        // Switches the manager to its local video tab, which starts the scan.
        manager.findViewById(R.id.localvideo_tv).performClick();
        final ListView list = (ListView) manager.findViewById(R.id.localvideo_listview);
        // The scan finds the one video.
        Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent play = Host.nextStarted();
        assertEquals(LocalPlayActivity.class.getName(), play.getComponent().getClassName());
        // from_type 2 marks a local file, and rwa_data carries its path as a string rather than
        // the PlayDownloadData a download play carries.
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
            // A positive progress while DOWNLOADING means the file is part way when the network
            // drops.
            Host.until(() -> job.getProgress() > 0 && job.getStatus() == TaskState.DOWNLOADING);

            // Host.network(null) leaves no active network, and the broadcast is sent by hand so
            // the app's receivers react.
            Host.network(null);
            Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // NO_USER_PAUSE is the pause state the code sets here, apart from the PAUSE a user's
            // tap gives.
            Host.until(() -> job.getStatus() == TaskState.NO_USER_PAUSE);
            final Task task = Transfer.getInstance().get(job.getEntity().getInfohash());
            assertEquals(TaskState.NO_USER_PAUSE, task.getStatus());
            // The rate reaching 0 shows the task has really stopped, so the file size read next no
            // longer grows.
            Host.until(() -> task.getRate() == 0);
            byte[] served = served("115005", "hd");
            long kept = new File(job.getPath()).length();
            // The kept part must be non-empty and shorter than the full file, so the resume below
            // has something left to fetch.
            assertTrue(kept > 0 && kept < served.length);
            // A paused job still counts as uncompleted.
            assertEquals(1, FSDld.getInstance().getUnCompletedCount());

            // Full speed before Wi-Fi returns, so the resumed job runs to its end.
            Transfer.getInstance().setDownloadSpeed(0);
            Host.network(ConnectivityManager.TYPE_WIFI);
            Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Host.until(() -> job.getStatus() == TaskState.COMPLETE);
            // The full file matches, so the resumed fetch wrote on after the kept bytes.
            assertArrayEquals(served, Files.readAllBytes(new File(job.getPath()).toPath()));
            // The stored row ends as complete too.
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
            // The job must be downloading before the switch, so the pause below comes from mobile
            // data.
            Host.until(() -> job.getProgress() > 0 && job.getStatus() == TaskState.DOWNLOADING);
            Host.network(ConnectivityManager.TYPE_MOBILE);
            Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // On mobile data the running job is paused until the setting below allows it.
            Host.until(() -> job.getStatus() == TaskState.NO_USER_PAUSE);

            // settings: the Wi-Fi-only switch turned off on mobile data, and the user goes on
            Transfer.getInstance().setDownloadSpeed(0);
            Activity settings = Host.open(new Intent(caller(), SettingActivity.class));
            // Turning off the Wi-Fi-only switch shows a confirm dialog; its positive button
            // accepts it.
            settings.findViewById(R.id.setting_download_only_wifi).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.until(() -> job.getStatus() == TaskState.COMPLETE);
            // The same job completes with the full file, so the pause did not lose it.
            assertArrayEquals(served("115004", "hd"), Files.readAllBytes(new File(job.getPath()).toPath()));
        } finally {
            Transfer.getInstance().setDownloadSpeed(0);
        }
    }

    // J4 with a download running on mobile data: exiting asks first, and "close" stops it
    @Test
    public void exitOnMobileDataAsksAndCloseStopsTheRunningDownload() throws Exception {
        // Mobile data is allowed, so the switch below does not pause the job, as asserted after
        // it.
        FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_DOWNLOAD_ONLY_UNDER_WIFI, false);
        Transfer.getInstance().setDownloadSpeed(16);
        try {
            FSDld.getInstance().add("115", "媒体115", "115003", "高清", "3", "第3期", "hd");
            runServices();
            final DownloadJob job = jobs().get(0);
            Host.until(() -> job.getStatus() == TaskState.DOWNLOADING);
            Host.network(ConnectivityManager.TYPE_MOBILE);
            Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // 200 ms for the broadcast's receivers to act before the state is checked.
            Host.run(Duration.ofMillis(200));
            assertEquals(TaskState.DOWNLOADING, job.getStatus());

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Two back presses, each as a down and an up key event; the dialog is read after the
            // second.
            for (int i = 0; i < 2; i++) {
                main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.msg_close_download_3gexit), shadowOf(ask).getMessage().toString());
            // The activity keeps running until the dialog is answered.
            assertFalse(main.isFinishing());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.until(main::isFinishing);
            // Closing from the dialog leaves the job in PAUSE.
            Host.until(() -> job.getStatus() == TaskState.PAUSE);
        } finally {
            Transfer.getInstance().setDownloadSpeed(0);
        }
    }

    @Test
    public void appStoreDownloadShowsInTheManagerAndIsOfferedForInstall() throws Exception {
        // The first catalog app supplies the link, name and icon the page would pass.
        JsonObject app = ContentServer.shared().getCatalog().list("apps").get(0);
        String link = app.get("link").getAsString();
        // Opens the store page at the catalog's "hotapp" URL.
        AppWebviewActivity.start(caller(), ContentServer.shared().getCatalog().object("hotapp").get("url").getAsString());
        AppWebviewActivity store = Host.open(Host.nextStarted());
        // the page's download button calls its bridge (the host's WebView runs no script)
        WebView page = (WebView) store.findViewById(R.id.webview);
        // The bridge the activity registered under the name "Android".
        AppWebJsHandler bridge = (AppWebJsHandler) shadowOf(page).getJavascriptInterface("Android");
        // a page of another site, reached from the store, queues nothing
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://elsewhere.example/", null);
        bridge.download(link, app.get("name").getAsString(), app.get("icon").getAsString());
        // Type 16 is the downloading list, still empty after the call from another site.
        assertEquals(0, AppDld.getInstance().GetTasksByType(16).size());
        // Starting the store's own last loaded URL again brings the page back to the store, so the
        // next call queues a task.
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        bridge.download(link, app.get("name").getAsString(), app.get("icon").getAsString());
        final AppTaskEntity task = AppDld.getInstance().GetTasksByType(16).get(0);
        // The task's apk path is registered as an archive of a package, so the package manager can
        // read the downloaded file.
        shadowOf(Host.app().getPackageManager()).setPackageArchiveInfo(task.getAppInfo().getPath(), packageInfo("com.example.weather"));

        // Opens the app manager from the store page, and the next line takes that activity.
        store.findViewById(R.id.app_manager_layout).performClick();
        AppManagerActivity manager = Host.open(Host.nextStarted());
        // Shows the downloading tab, the one appList reads with type 16.
        manager.findViewById(R.id.uninstalled_item).performClick();
        final ListView list = appList(manager, 16);
        // Waits for state 5 on the task, and then for the tab to list its one row.
        Host.until(() -> task.getAppInfo().getState() == 5);
        Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A fresh row view, read for its name and control label.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(app.get("name").getAsString(), ((TextView) row.findViewById(R.id.downloadName)).getText().toString());
        assertEquals(manager.getString(R.string.app_download_install),
                ((TextView) row.findViewById(R.id.text_control)).getText().toString());
        // The downloaded apk is 4096 bytes long.
        assertEquals(4096, new File(task.getAppInfo().getPath()).length());
        // The finished download also started the install intent, typed as an Android package
        // archive.
        Intent install = Host.nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    private static PackageInfo packageInfo(String name) {
        // Only the package name is set, the one field these tests use.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    /** the host's part: the package is installed, with a launcher activity; returns that activity */
    private static ComponentName install(String name) {
        // The package is installed first, so the activity and filter added next belong to it.
        shadowOf(Host.app().getPackageManager()).installPackage(packageInfo(name));
        // The launcher activity is the package name plus ".Main".
        ComponentName launcher = new ComponentName(name, name + ".Main");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN action with the LAUNCHER category is the filter a launch intent is resolved
        // against, so opening the app starts this component.
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(launcher, main);
        return launcher;
    }

    /** the list of the manager's tab of that fragment type: 1 installed, 16 downloading */
    private static ListView appList(AppManagerActivity manager, int type) {
        // Finds the fragment by its "fragment_type" argument. Every fragment must have arguments,
        // or getInt is called on null.
        for (Fragment f : manager.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("fragment_type") == type) {
                return (ListView) ((AppListFragment) f).getView().findViewById(R.id.DownloadListView);
            }
        }
        // null when no fragment of that type is attached.
        return null;
    }

    /** the row the list shows at position */
    private static View row(ListView list, int position) {
        // getView is called with no view to reuse, so this builds a fresh row instead of reading a
        // child on screen; clicks reach whatever listeners the adapter sets on it.
        return list.getAdapter().getView(position, null, list);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** the storage figure the manager shows for a volume with used and free bytes */
    private static String storage(Activity manager, long used, long free) {
        // The same format the manager uses: used size first, then free, each formatted for the
        // activity's locale.
        return manager.getString(R.string.storage_size, Formatter.formatFileSize(manager, used),
                Formatter.formatFileSize(manager, free));
    }

    @Test
    public void managerRowPausesARunningJobAndResumesItToTheEnd() throws Exception {
        Transfer.getInstance().setDownloadSpeed(16);
        try {
            // media 116, which the other tests leave alone: the transfer manager keeps its tasks across tests
            FSDld.getInstance().add("116", "奔跑吧朋友", "116001", "高清", "20210202", "20210202期", "hd");
            runServices();
            final DownloadJob job = jobs().get(0);
            Host.until(() -> job.getProgress() > 0 && job.getStatus() == TaskState.DOWNLOADING);
            DownloadActivity.show(caller(), DownloadActivity.class);
            DownloadActivity manager = Host.open(Host.nextStarted());
            final ListView folders = (ListView) manager.findViewById(R.id.DownloadListView);
            // One folder, since the single queued job is the only one.
            Host.until(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);

            // the single job's row: pause
            row(folders, 0).findViewById(R.id.downloadControl).performClick();
            final Task task = Transfer.getInstance().get(job.getEntity().getInfohash());
            // Job and task both show PAUSE right after the click, with no wait.
            assertEquals(TaskState.PAUSE, job.getStatus());
            assertEquals(TaskState.PAUSE, task.getStatus());
            // The rate reaching 0 shows the transfer has stopped, so the kept size read next is
            // final.
            Host.until(() -> task.getRate() == 0);
            byte[] served = served("116001", "hd");
            long kept = new File(job.getPath()).length();
            // Only part of the file is kept, so the resume has bytes left to fetch.
            assertTrue(kept > 0 && kept < served.length);

            // and resume: the same task runs again to the end
            Transfer.getInstance().setDownloadSpeed(0);
            row(folders, 0).findViewById(R.id.downloadControl).performClick();
            // Right after resuming the task may be queued or already running; either is accepted.
            assertTrue(task.getStatus() == TaskState.WAITING || task.getStatus() == TaskState.DOWNLOADING);
            Host.until(() -> job.getStatus() == TaskState.COMPLETE);
            // The same task finishes the file with the full served bytes.
            assertArrayEquals(served, Files.readAllBytes(new File(job.getPath()).toPath()));
            assertEquals(TaskState.COMPLETE.ordinal(), FSLocal.getInstance().getMediaDownloads().get(0).getDownloadState());
        } finally {
            Transfer.getInstance().setDownloadSpeed(0);
        }
    }

    @Test
    public void managerShowsTheMediaVolumesStorageAndEditModeDeletesACheckedJob() throws Exception {
        // the host: the volume the media directory is on, 4096-byte blocks
        String volume = FSDirMgmt.getInstance().getMediaDirVolume();
        // 1000 blocks with 400 free and 400 available: used is 1000 - 400 = 600 blocks, 600 × 4096
        // = 2,457,600 bytes, and free is 400 × 4096 = 1,638,400 bytes.
        ShadowStatFs.registerStats(volume, 1000, 400, 400);
        String[] nums = { "20210303", "20210404", "20210505" };
        for (int i = 0; i < 3; i++) {
            // Episode ids run 116002 to 116004, and each number is the episode's date-like label.
            FSDld.getInstance().add("116", "奔跑吧朋友", "11600" + (i + 2), "高清", nums[i], nums[i] + "期", "hd");
        }
        runServices();
        Host.until(() -> jobs().size() == 3 && FSDld.getInstance().getUnCompletedCount() == 0);
        DownloadActivity.show(caller(), DownloadActivity.class);
        final DownloadActivity manager = Host.open(Host.nextStarted());
        final TextView storage = (TextView) manager.findViewById(R.id.storage_text);
        // The figure is set some time after the manager opens, so it is polled.
        Host.until(() -> storage(manager, 600 * 4096, 400 * 4096).equals(storage.getText().toString()));

        final ListView folders = (ListView) manager.findViewById(R.id.DownloadListView);
        Host.until(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        folders.performItemClick(null, 0, 0);
        DownloadJobActivity folder = Host.open(Host.nextStarted());
        final ListView list = (ListView) folder.findViewById(R.id.DownloadListView);
        // Enters delete mode, where each row shows its delete check.
        folder.findViewById(R.id.delete_layout).performClick();
        // Checks position 1, which is 116003, the id missing from the stored list below.
        row(list, 1).findViewById(R.id.btnDelete).performClick();
        // The checked job's file, read from the adapter before it goes.
        final File file = new File(((DownloadJob) list.getAdapter().getItem(1)).getPath());
        assertTrue(file.exists());
        // The volume's stats are set to 500 free blocks before the delete, so the refresh after it
        // reads 500 used and 500 free.
        ShadowStatFs.registerStats(volume, 1000, 500, 500);
        // The delete-count view starts the delete and shows the dialog that confirm answers.
        folder.findViewById(R.id.view_delete_num).performClick();
        confirm();

        // Waits until both the row and its file are gone.
        Host.until(() -> list.getAdapter().getCount() == 2 && !file.exists());
        // The job also left FSDld, which now holds the two remaining jobs.
        assertEquals(2, jobs().size());
        List<String> stored = new ArrayList<String>();
        for (FSDbDownloadEntity row : FSLocal.getInstance().getMediaDownloads()) {
            stored.add(row.getEpisodeID());
        }
        Collections.sort(stored);
        assertEquals("[116002, 116004]", stored.toString());
        // the manager's figure follows the space the delete freed
        Host.until(() -> storage(manager, 500 * 4096, 500 * 4096).equals(storage.getText().toString()));
    }

    @Test
    public void localTabDeletesACheckedVideoWithItsFileAndRow() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File movies = new File(Host.app().getExternalFilesDirs(null)[0], "movies");
        movies.mkdirs();
        File kept = new File(movies, "kept.mp4");
        final File gone = new File(movies, "gone.mp4");
        Files.write(kept.toPath(), new byte[16]);
        Files.write(gone.toPath(), new byte[32]);
        DownloadActivity.show(caller(), DownloadActivity.class);
        DownloadActivity manager = Host.open(Host.nextStarted());
        manager.findViewById(R.id.localvideo_tv).performClick();
        final ListView list = (ListView) manager.findViewById(R.id.localvideo_listview);
        // The scan finds both videos.
        Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Enters delete mode on the local tab.
        manager.findViewById(R.id.delete_layout).performClick();
        // The adapter's order is not known, so the position of gone.mp4 is looked up, 0 or else 1.
        int at = ((FSDbLocalVideoEntity) list.getAdapter().getItem(0)).getPath().equals(gone.getPath()) ? 0 : 1;
        row(list, at).findViewById(R.id.localvideo_delete_check).performClick();
        // Starts the delete of the checked video, confirmed on the next line.
        manager.findViewById(R.id.view_delete_num).performClick();
        confirm();

        // One row is left in the list.
        Host.until(() -> list.getAdapter().getCount() == 1);
        assertFalse(gone.exists());
        assertTrue(kept.exists());
        // The database keeps only the other video's row.
        List<FSDbLocalVideoEntity> rows = FSLocal.getInstance().getAllLocalVideos();
        assertEquals(1, rows.size());
        assertEquals(kept.getPath(), rows.get(0).getPath());
    }

    @Test
    public void appManagerOpensAnInstalledAppAndDeletesADownload() throws Exception {
        // two hot apps downloaded, as the home page's hot app starts them
        List<JsonObject> apps = ContentServer.shared().getCatalog().list("apps");
        String[] packages = { "com.example.weather", "com.example.other" };
        // Queues the first two catalog apps as the home page's hot app does.
        for (int i = 0; i < 2; i++) {
            AppDld.getInstance().addTask("hotapp", apps.get(i).get("link").getAsString(), apps.get(i).get("name").getAsString(),
                    apps.get(i).get("icon").getAsString());
            // Relies on the type-16 list keeping the order the tasks were added in.
            AppTaskEntity task = AppDld.getInstance().GetTasksByType(16).get(i);
            // Each downloaded apk is registered as its own package.
            shadowOf(Host.app().getPackageManager()).setPackageArchiveInfo(task.getAppInfo().getPath(), packageInfo(packages[i]));
        }
        final List<AppTaskEntity> tasks = AppDld.getInstance().GetTasksByType(16);
        // Both tasks reach state 5 before the install and restart below.
        Host.until(() -> tasks.get(0).getAppInfo().getState() == 5 && tasks.get(1).getAppInfo().getState() == 5);
        final File other = new File(tasks.get(1).getAppInfo().getPath());

        // the user installs the first; the app's next start finds it installed
        ComponentName launcher = install(packages[0]);
        // Runs AppDld's init again on the apk directory, as an app start would, so it finds the
        // installed package.
        AppDld.getInstance().init(Host.app(), FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.GAME_APK));
        // Drains the install offers that the finished downloads started, so the next started
        // intent checked is the launch.
        while (Host.nextStarted() != null) {
            // the installs offered when the downloads ended
        }

        AppManagerActivity manager = Host.open(new Intent(caller(), AppManagerActivity.class));
        manager.findViewById(R.id.installed_item).performClick();
        final ListView installed = appList(manager, 1);
        // The installed tab, type 1, lists the one app now installed.
        Host.until(() -> installed.getAdapter() != null && installed.getAdapter().getCount() == 1);
        View app = row(installed, 0);
        assertEquals(apps.get(0).get("name").getAsString(), ((TextView) app.findViewById(R.id.downloadName)).getText().toString());
        // An installed app's control reads as open.
        assertEquals(manager.getString(R.string.app_download_open), ((TextView) app.findViewById(R.id.text_control)).getText().toString());
        app.findViewById(R.id.app_control).performClick();
        // Its control starts the launcher the package registered.
        assertEquals(launcher, Host.nextStarted().getComponent());

        // the downloading tab in delete mode: the other download goes, row, record and file
        manager.findViewById(R.id.uninstalled_item).performClick();
        // The downloading tab, type 16, still lists the other app.
        final ListView downloading = appList(manager, 16);
        Host.until(() -> downloading.getAdapter() != null && downloading.getAdapter().getCount() == 1);
        manager.findViewById(R.id.delete_layout).performClick();
        // In delete mode the row's control marks it, and confirm deletes it.
        row(downloading, 0).findViewById(R.id.app_control).performClick();
        confirm();
        Host.until(() -> downloading.getAdapter().getCount() == 0);
        // The apk file is removed along with the row.
        assertFalse(other.exists());
        // The installed app's record stays; only the other one was deleted.
        assertEquals(1, FSLocal.getInstance().getAppDownloads().size());
        assertEquals(packages[0], FSLocal.getInstance().getAppDownloads().get(0).getPackageName());
        // The installed tab is unchanged by the delete.
        assertEquals(1, installed.getAdapter().getCount());
    }

    @Test
    public void appDownloadInTheManagerShowsItsSpeedResumesItsPartialFileAndOpensOnceInstalled() throws Exception {
        JsonObject app = ContentServer.shared().getCatalog().list("apps").get(0);
        String link = app.get("link").getAsString();
        // The expected apk is rebuilt from the link's path from "/apk/" on, at 4096 bytes.
        byte[] apk = Catalog.bytes(link.substring(link.indexOf("/apk/")), 4096);
        // a slow line: the apk's first 1 KB comes at once, each next one 16 s later
        ContentServer.shared().setFileRate(64);
        try {
            // Queued without an icon; only the name is passed.
            AppDld.getInstance().addTask("hotapp", link, app.get("name").getAsString(), null);
            final AppTaskEntity task = AppDld.getInstance().GetTasksByType(16).get(0);
            final File file = new File(task.getAppInfo().getPath());
            // The downloaded file is read as this package once complete.
            shadowOf(Host.app().getPackageManager()).setPackageArchiveInfo(file.getPath(), packageInfo("com.example.weather"));
            // Kept as a controller so the manager can be paused and resumed later.
            ActivityController<AppManagerActivity> shown = Robolectric.buildActivity(AppManagerActivity.class,
                    new Intent(caller(), AppManagerActivity.class)).setup();
            AppManagerActivity manager = shown.get();
            final ListView list = appList(manager, 16);
            // Waits until the file has its first bytes and the tab lists the task.
            Host.until(() -> file.length() > 0 && list.getAdapter() != null && list.getAdapter().getCount() == 1);
            // on its way: the row shows its speed, not "waiting"
            Host.until(() -> task.getAppInfo().getState() == 2);
            // While running, the progress text ends in "/s", a speed.
            assertTrue(((TextView) row(list, 0).findViewById(R.id.rowProgress)).getText().toString().endsWith("/s"));

            // The row control pauses the task.
            row(list, 0).findViewById(R.id.app_control).performClick();
            // State 3 is set at once, both in memory and in the stored record.
            assertEquals(3, task.getAppInfo().getState());
            assertEquals(3, FSLocal.getInstance().getAppDownloads().get(0).getState());
            // The label changes to continue a little later, so it is polled.
            Host.until(() -> manager.getString(R.string.app_download_continue).equals(
                    ((TextView) row(list, 0).findViewById(R.id.text_control)).getText().toString()));
            long kept = file.length();
            // The partial file must be shorter than the full apk.
            assertTrue(kept < apk.length);
            // the kept bytes marked: a resumed fetch does not fetch them again
            apk[0] = (byte) ~apk[0];
            RandomAccessFile partial = new RandomAccessFile(file, "rw");
            partial.write(apk[0]);
            partial.close();

            ContentServer.shared().setFileRate(0);
            // Full speed first, then the same control resumes the task.
            row(list, 0).findViewById(R.id.app_control).performClick();
            Host.until(() -> task.getAppInfo().getState() == 5);
            // The whole file matches, including the inverted first byte.
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            // The finished row offers install.
            assertEquals(manager.getString(R.string.app_download_install),
                    ((TextView) row(list, 0).findViewById(R.id.text_control)).getText().toString());

            // the installer covers the manager; once the app is installed, the manager shown again lists it as installed
            shown.pause();
            ComponentName launcher = install("com.example.weather");
            shown.resume();
            manager.findViewById(R.id.installed_item).performClick();
            final ListView installed = appList(manager, 1);
            // The installed tab now lists the app.
            Host.until(() -> installed.getAdapter() != null && installed.getAdapter().getCount() == 1);
            assertEquals(manager.getString(R.string.app_download_open),
                    ((TextView) row(installed, 0).findViewById(R.id.text_control)).getText().toString());
            // Its control starts the launcher registered by install.
            row(installed, 0).findViewById(R.id.app_control).performClick();
            assertEquals(launcher, Host.nextStarted().getComponent());
        } finally {
            // The file rate is set back to 0 even when a check fails, since the stub server is
            // shared by later tests.
            ContentServer.shared().setFileRate(0);
        }
    }
}
