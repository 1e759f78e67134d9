/*
 * Runs the Transfer singleton against the stub content server. setUp initialises it before each
 * test with the work root, the media directory and a fixed device description, and tearDown
 * destroys it afterwards. One test downloads an episode file under a speed limit and pauses it
 * midway, then flips the first kept byte and resumes without a limit. It then checks that the file
 * is complete and that its first byte was not fetched again. The other test starts a media play
 * and a live play and waits until the play callback has received a stream URL for both.
 */
package com.obrilor.video.mobile.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obrilor.stubserver.Catalog;
import com.obrilor.stubserver.ContentServer;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.util.FSDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Transfer transfer = Transfer.getInstance();

    /** as FSAphoneInit starts it */
    @Before
    public void setUp() {
        Transfer.TransferInitParam param = new Transfer.TransferInitParam();
        param.ip = "10.0.0.2";
        param.mac = "00:11:22:33:44:55";
        param.version = "1.0";
        param.appType = 199;
        transfer.init(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.ROOT),
                FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA), 2, context, param);
    }

    @After
    public void tearDown() {
        // Paired with the init in setUp, so every test runs between one init and one destroy.
        transfer.destroy();
    }

    private static int size(String hash) throws Exception {
        // Reads the size of the catalog's files entry whose hash field equals the given hash.
        return ContentServer.shared().getCatalog().find("files", "hash", hash).get("size").getAsInt();
    }

    /**
     * Polls the condition for up to ten seconds, idling the main looper and sleeping 10 ms between
     * checks, then asserts it once more so that a timeout fails with the condition false.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void downloadFetchesItsFileToCompleteAndResumesWithTheBytesItHas() throws Exception {
        // an episode's stream by the catalog's hash rule; a speed limit lets progress show on the way
        String hash = FSDigest.sha1("101001-hd");
        int size = size(hash);
        byte[] expected = Catalog.bytes(hash, size);
        // A limit of 64 slows the first fetch so the task can be caught with progress above 0 and
        // below 100.
        transfer.setDownloadSpeed(64);
        transfer.download(hash, "101", "星际归途", size, "高清", "星际归途 第1集");
        // added paused; started as DownloadJob starts it
        transfer.start(hash, false, true);
        final Task task = transfer.get(hash);
        await(() -> task.getProgress() > 0);
        assertTrue(task.getProgress() < 100);
        assertEquals(TransferConstants.TaskState.DOWNLOADING, task.getStatus());

        // paused by the user: the fetch stops and leaves part of the file
        transfer.stop(hash, false, TransferConstants.TaskState.PAUSE);
        assertEquals(TransferConstants.TaskState.PAUSE, task.getStatus());
        // Waiting for a rate of zero lets the fetch stop before the file length is read.
        await(() -> task.getRate() == 0);
        File file = new File(task.getFilePath());
        long kept = file.length();
        // Some but not all bytes remain: kept lies between 1 and size - 1.
        assertTrue(kept > 0 && kept < size);
        // mark the kept bytes: a resumed fetch does not fetch them again
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        // RandomAccessFile.write(int) keeps only the low eight bits, which equal (byte)
        // ~expected[0]; expected is flipped the same way before the comparison, so a match means
        // the resume wrote only past the kept bytes.
        raf.write(~expected[0]);
        raf.close();

        // The limit is set to zero before resuming, and the resumed fetch must then reach
        // COMPLETE.
        transfer.setDownloadSpeed(0);
        transfer.start(hash, false, true);
        await(() -> task.getStatus() == TransferConstants.TaskState.COMPLETE);
        assertEquals(100, task.getProgress());
        assertEquals(size, task.getDownloadedSize());
        expected[0] = (byte) ~expected[0];
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));

        transfer.delete(hash, false);
        // The task leaves the lookup at once, while the file may disappear later, hence the wait.
        assertEquals(null, transfer.get(hash));
        await(() -> !file.exists());
    }

    @Test
    public void playAndLiveTasksHandTheirStreamUrlToThePlayCallback() throws Exception {
        // The callback may run on another thread, so writes to the map and reads from it are
        // synchronized.
        final Map<String, String> urls = new HashMap<String, String>();
        TransferCallBack.PlayCallback callback = new TransferCallBack.PlayCallback() {
            @Override
            public void onRecievePlayURL(String infoHash, String url) {
                synchronized (urls) {
                    urls.put(infoHash, url);
                }
            }
        };
        String episode = FSDigest.sha1("102001-sd");
        // The live stream's infohash is taken from the first ts entry of catalog live 301.
        String live = ContentServer.shared().getCatalog().find("lives", "id", "301")
                .getAsJsonArray("ts").get(0).getAsJsonObject().get("infohash").getAsString();
        // The hash is passed upper-cased, yet the callback is expected to report it exactly as
        // FSDigest.sha1 returned it.
        transfer.playMedia(episode.toUpperCase(), "102", "media", size(episode), "标清", callback);
        transfer.playLive(live, "新闻频道", "高清", callback);
        await(() -> {
            synchronized (urls) {
                return urls.size() == 2;
            }
        });
        // Both URLs are the stub server's /media/ path followed by the hash.
        String base = "http://" + ContentServer.shared().getAddress() + "/media/";
        assertEquals(base + episode, urls.get(episode));
        assertEquals(base + live, urls.get(live));
        // The live play, started second, is the one getPlayInfoHash reports.
        assertEquals(live, transfer.getPlayInfoHash());

        transfer.delete(episode, true);
        transfer.delete(live, true);
        // After both play tasks are deleted, no play hash is reported.
        assertEquals(null, transfer.getPlayInfoHash());
    }
}
