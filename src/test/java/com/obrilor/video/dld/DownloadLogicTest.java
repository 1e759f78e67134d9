/*
 * Checks two parts of the local-video code. First, DownloadObservable must deliver notifyObservers
 * to each registered observer without a prior setChanged call. Second, a ScanLocalVideoThread
 * submitted to FSExecutor must report through its handler and leave the stored local-video list
 * holding exactly the video files written under the first external files directory. The scan is
 * run twice over the same files to show that the second run does not add duplicates.
 */
package com.obrilor.video.dld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.task.FSExecutor;
import com.obrilor.video.thread.ScanLocalVideoThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class DownloadLogicTest {

    @Test
    public void observableTellsItsObserversWithoutSetChanged() {
        final List<Object> seen = new ArrayList<Object>();
        Observer observer = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                seen.add(o);
            }
        };
        // Two notifications while registered and one after removal must give exactly two updates;
        // a plain java.util.Observable delivers none without setChanged.
        DownloadObservable.getInstance().addObserver(observer);
        DownloadObservable.getInstance().notifyObservers();
        DownloadObservable.getInstance().notifyObservers();
        DownloadObservable.getInstance().deleteObserver(observer);
        DownloadObservable.getInstance().notifyObservers();
        assertEquals(2, seen.size());
    }

    @Test
    public void scanStoresTheVideoFilesOfTheVolumesInPlaceOfTheOldOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The files are written under the first external files directory, which the scan is
        // expected to cover.
        File volume = context.getExternalFilesDirs(null)[0];
        write(new File(volume, "a.mp4"));
        write(new File(volume, "movies/b.MKV"));
        // The text file shows that other extensions are skipped, and b.MKV in a subfolder shows
        // that upper-case extensions and subdirectories are found.
        write(new File(volume, "notes.txt"));

        // Both runs over unchanged files must leave the same two rows, so a rescan replaces rows
        // rather than appending them.
        for (int run = 0; run < 2; run++) {
            // Each run uses a fresh handler and list, so only that run's messages are counted.
            final List<Integer> messages = new ArrayList<Integer>();
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    messages.add(msg.what);
                }
            };
            // as LocalVideoListFragment.refresh starts it
            FSExecutor.getInstance().submit(new ScanLocalVideoThread(context, handler));
            long end = System.currentTimeMillis() + 10000;
            while (messages.size() < 2 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            // Exactly the messages 1 and then 2 are expected, and the scanning flag must be clear
            // once they have arrived.
            assertEquals("[1, 2]", messages.toString());
            assertFalse(ScanLocalVideoThread.mIsScaning);

            List<String> names = new ArrayList<String>();
            for (FSDbLocalVideoEntity video : FSLocal.getInstance().getAllLocalVideos()) {
                names.add(video.getName());
                // Each stored size matches the 5 bytes written.
                assertEquals(5, video.getSize());
                assertTrue(new File(video.getPath()).isFile());
            }
            Collections.sort(names);
            assertEquals("[a.mp4, b.MKV]", names.toString());
        }
    }

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Five zero bytes are written; the content does not matter, only the size is checked.
        out.write(new byte[5]);
        out.close();
    }
}
