/*
 * Drives the app-download manager against the shared stub content server under Robolectric. A
 * paused download record is stored, with half of its apk already on disk, and then the manager is
 * initialised and observed. The test resumes that task and then adds a second one, polling each
 * until it reaches state 5. The package manager shadow is told which package each apk path holds
 * before that task finishes, and the main looper is idled while waiting so work posted to it runs.
 * The final checks read the stored record, the written file and the install intent the shadow
 * application recorded.
 */
package com.obrilor.video.appdld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.obrilor.stubserver.Catalog;
import com.obrilor.stubserver.ContentServer;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.db.FSDbAppDownloadEntity;
import com.obrilor.video.local.FSLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDldTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** the host part: the package manager reads this package from the apk at path */
    private void knowPackage(String path, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The info is registered against this exact path, so it only matches when the code asks
        // about that same file; the second task's path is known only after addTask, so it is
        // registered there.
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(path, info);
    }

    /**
     * Polls for up to ten seconds, idling the main looper each round so callbacks posted to it
     * run, and sleeping 10 ms so background work can progress; the final assertion reports the
     * last state seen if the deadline passed.
     */
    private static void awaitState(AppTaskEntity task, int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (task.getAppInfo().getState() != state && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(state, task.getAppInfo().getState());
    }

    @Test
    public void pausedDownloadResumesItsPartialFileAndNewOneCompletes() throws Exception {
        String apkDir = FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.GAME_APK);
        String url = ContentServer.shared().getCatalog().list("apps").get(0).get("link").getAsString();
        // The expected apk is the catalog's 4096 bytes keyed by the part of the URL from "/apk/"
        // onwards.
        byte[] apk = Catalog.bytes(url.substring(url.indexOf("/apk/")), 4096);

        // a download paused at its first half, kept from an earlier run
        FSDbAppDownloadEntity paused = new FSDbAppDownloadEntity();
        paused.setId("weather");
        paused.setVersion("3");
        paused.setName("天气通");
        paused.setDownloadURL(url);
        paused.setState(3);
        paused.setPath(apkDir + "/weather_3.apk");
        // The record is stored before init, and the task read right after init is expected to be
        // this record with its 2048 kept bytes.
        FSLocal.getInstance().addAppDownloadRecord(paused);
        new File(apkDir).mkdirs();
        // its first byte marked: a resumed fetch does not fetch the kept bytes again
        apk[0] = (byte) ~apk[0];
        FileOutputStream out = new FileOutputStream(paused.getPath());
        // Exactly half of the 4096 bytes is written, which is the size the task must report.
        out.write(apk, 0, 2048);
        out.close();
        knowPackage(paused.getPath(), "com.example.weather");

        AppDld dld = AppDld.getInstance();
        dld.init(context, apkDir);
        // The observer records the count of type-16 tasks on each change; at least two changes are
        // expected by the time the resumed task ends.
        final List<Integer> changes = new ArrayList<Integer>();
        AppDownloadObserver observer = new AppDownloadObserver() {
            @Override
            public void onAppInfoChange(AppDldImpl dm) {
                changes.add(dm.GetTasksByType(16).size());
            }
        };
        dld.registerObserver(observer, 17);
        AppTaskEntity task = dld.GetTasksByType(16).get(0);
        assertEquals(2048, task.mAppDownloadSize);

        // the user resumes it: only the rest is fetched, then it is done and offered for install
        dld.setTaskState("weather", "3", 1);
        awaitState(task, 5);
        assertArrayEquals(apk, Files.readAllBytes(new File(paused.getPath()).toPath()));
        assertEquals("com.example.weather", FSLocal.getInstance().getAppDownloads().get(0).getPackageName());
        assertEquals(5, FSLocal.getInstance().getAppDownloads().get(0).getState());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(changes.size() >= 2);

        // a hot app's download from the start
        dld.addTask("hotapp", url.replace("app1", "app2"), "应用2", null);
        // The new task is appended after the resumed one, so it is at index 1, and it starts in
        // state 1 before its package is registered.
        AppTaskEntity added = dld.GetTasksByType(16).get(1);
        assertEquals(1, added.getAppInfo().getState());
        knowPackage(added.getAppInfo().getPath(), "com.example.app2");
        awaitState(added, 5);
        // The full 4096 bytes arrive because this task had no partial file to resume from.
        assertEquals(4096, new File(added.getAppInfo().getPath()).length());
        // Removes this test's observer from the manager obtained through getInstance.
        dld.deregisterObserver(observer);
    }
}
