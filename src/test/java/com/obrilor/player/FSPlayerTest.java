/*
 * Drives a player made by FSPlayerFactory against Robolectric's ShadowMediaPlayer. A Recorder
 * serves as its callback: it logs each event and calls start from onPrepared. await pumps the main
 * looper in 100 ms steps of virtual time until the recorder holds an event, or until ten seconds
 * of real time pass, and then asserts that the event came. The single test registers media info
 * for one URL, which prepares and plays to completion, and leaves a second URL unregistered, which
 * must end in an error event.
 */
package com.obrilor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FSPlayerTest {

    /** records the events and starts playing when prepared, as LiveVideoView does */
    static class Recorder implements FSPlayerCallback {
        /**
         * The callbacks and has() all hold the recorder's lock, so the polling in await sees
         * events added on whatever thread delivers them.
         */
        final List<String> events = new ArrayList<String>();
        /**
         * Must be set before play is called, because onPrepared calls start on it.
         */
        IFSPlayer player;

        synchronized boolean has(String event) {
            return events.contains(event);
        }

        @Override
        public synchronized void onPrepared() {
            events.add("prepared");
            // Starting playback here is what lets the shadow player run on to completion; without
            // it only "prepared" would ever be recorded.
            player.start();
        }

        @Override
        public synchronized void onCompletion() {
            events.add("completion");
        }

        @Override
        public synchronized boolean onError(int what, int extra) {
            events.add("error " + what);
            return true;
        }

        @Override
        public void onBufferingUpdate(int percent) {
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public boolean onInfo(int what, int extra) {
            return true;
        }

        @Override
        public SurfaceHolder getDisplay_2() {
            return null;
        }

        @Override
        public void seekData(int msec) {
        }
    }

    private static void await(Recorder recorder, String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!recorder.has(event) && System.currentTimeMillis() < end) {
            // Each idleFor advances the virtual clock by 100 ms and runs what is due, so 3000 ms
            // of media finish in about 30 turns; the short sleep lets work on other threads post
            // back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        // The event list is the failure message, so a timeout shows what did arrive.
        assertTrue(recorder.events.toString(), recorder.has(event));
    }

    @Test
    public void knownSourcePlaysToCompletionAndUnknownSourceReportsError() throws Exception {
        String url = "http://127.0.0.1/media/known";
        // MediaInfo takes the duration (3000 ms) and the preparation delay (100 ms) that the
        // shadow player uses for this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 100));
        Recorder recorder = new Recorder();
        recorder.player = FSPlayerFactory.create(recorder);
        recorder.player.play(url, null, 0);
        await(recorder, "prepared");
        assertEquals(3000, recorder.player.getDuration());
        await(recorder, "completion");
        // The exact list proves each event came once and no error was reported.
        assertEquals("[prepared, completion]", recorder.events.toString());

        // neither the hard nor the soft decoder knows it
        Recorder failing = new Recorder();
        failing.player = FSPlayerFactory.create(failing);
        // This URL has no registered media info, so the player cannot play it and must report code
        // 896 through onError.
        failing.player.play("http://127.0.0.1/media/unknown", null, 0);
        await(failing, "error 896");
        recorder.player.release();
        failing.player.release();
    }
}
