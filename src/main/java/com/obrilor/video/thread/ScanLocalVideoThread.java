/*
 * Runnable that walks every valid storage volume for video files, then replaces the stored local
 * video list with what it found. run sets the static mIsScaning flag and sends message 1 to the
 * current handler before walking. It clears the flag and sends message 2 in a finally block, so
 * listeners learn of the end even if the scan throws. Files qualify by extension and non-zero
 * size, and hidden directories and those below MAX_DEPTH levels are skipped. setHandler can swap
 * the receiving handler mid-scan.
 */
package com.obrilor.video.thread;

import android.content.Context;
import android.os.Handler;

import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.util.FSDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the video files under the storage volumes and stores them as the local videos, in place
 * of the ones found before. Sends message 1 when it begins and 2 when it is over.
 */
public class ScanLocalVideoThread implements Runnable {

    private static final int MESSAGE_SCAN_BEGIN = 1;
    private static final int MESSAGE_SCAN_OVER = 2;
    /**
     * Matched against the lower-cased file name, so "CLIP.MP4" counts as a video.
     */
    private static final String[] VIDEO_EXTENSIONS = { ".mp4", ".3gp", ".mkv", ".avi", ".flv", ".rmvb", ".wmv", ".mov", ".ts" };
    /** how deep the scan goes under a volume */
    private static final int MAX_DEPTH = 8;

    /**
     * Static and volatile so screens can read it from any thread. It is true from just before
     * message 1 until just before message 2 of a run.
     */
    public static volatile boolean mIsScaning = false;

    private final Context mContext;
    /**
     * Volatile so that a handler set from another thread through setHandler is seen by the
     * scanning thread.
     */
    private volatile Handler mHandler;

    public ScanLocalVideoThread(Context context, Handler handler) {
        // Keeps the application context so the runnable does not hold on to an Activity while
        // scanning.
        mContext = context.getApplicationContext();
        mHandler = handler;
    }

    /**
     * A screen built while the scan runs takes over its messages.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void run() {
        mIsScaning = true;
        send(MESSAGE_SCAN_BEGIN);
        try {
            List<FSDbLocalVideoEntity> videos = new ArrayList<FSDbLocalVideoEntity>();
            for (FSDevice.FileSystem.Volume volume : FSDirMgmt.getInstance().getValidVolumes(mContext)) {
                scan(new File(volume.getPath()), 0, videos);
            }
            // The old list is deleted only after the whole walk finishes, so an exception during
            // the walk leaves it intact; deleting and adding are two separate calls.
            FSLocal.getInstance().deleteAllVideos();
            FSLocal.getInstance().addLocalVideos(videos);
        } finally {
            mIsScaning = false;
            send(MESSAGE_SCAN_OVER);
        }
    }

    private void scan(File dir, int depth, List<FSDbLocalVideoEntity> videos) {
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable path or one that is not a directory; such a path
        // is skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // depth is 0 at the volume root, so with MAX_DEPTH 8 the directories 8 levels down
                // are still listed and their files collected, but their subdirectories are not
                // entered.
                if (depth < MAX_DEPTH && !file.isHidden()) {
                    scan(file, depth + 1, videos);
                }
            } else if (isVideo(file.getName()) && file.length() > 0) {
                FSDbLocalVideoEntity video = new FSDbLocalVideoEntity();
                video.setName(file.getName());
                video.setPath(file.getAbsolutePath());
                video.setSize(file.length());
                videos.add(video);
            }
        }
    }

    private static boolean isVideo(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String ext : VIDEO_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private void send(int what) {
        // Reads the field once, so a concurrent setHandler(null) cannot clear it between the null
        // check and the send.
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
