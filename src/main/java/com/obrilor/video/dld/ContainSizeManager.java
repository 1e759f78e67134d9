/*
 * Reads the total and free space of the volume holding the downloads on FSExecutor, then posts the
 * numbers to the main looper. There they fill the DownloadActivity's storage text and progress
 * bar. The activity is held for the manager's whole life, and the views are looked up again on
 * each show.
 */
package com.obrilor.video.dld;

import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilor.video.activity.DownloadActivity;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.task.FSExecutor;
import com.obrilor.video.util.FSDevice;
import com.zhadui.jl.R;

/**
 * Shows the used and free space of the volume that holds the downloads on the download manager.
 */
public class ContainSizeManager {

    private final DownloadActivity mActivity;
    /**
     * Bound to the main looper, so posted work runs on the thread allowed to touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ContainSizeManager(DownloadActivity activity) {
        mActivity = activity;
    }

    /**
     * Reads the sizes off the main thread and shows them on it.
     */
    public void ansynHandlerSdcardSize() {
        FSExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // The volume lookup and state read run on the executor; only the view work is
                // posted back.
                String volume = FSDirMgmt.getInstance().getMediaDirVolume();
                final FSDevice.FileSystem.State state = new FSDevice.FileSystem.Volume("", volume).getState();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(state.getTotal(), state.getLeft());
                    }
                });
            }
        });
    }

    private void show(long total, long left) {
        TextView text = (TextView) mActivity.findViewById(R.id.storage_text);
        ProgressBar bar = (ProgressBar) mActivity.findViewById(R.id.storage_progress);
        // If either view is not in the activity's layout, nothing is shown.
        if (text == null || bar == null) {
            return;
        }
        // Used space is total minus left; both are formatted for the current locale.
        text.setText(mActivity.getString(R.string.storage_size,
                Formatter.formatFileSize(mActivity, total - left), Formatter.formatFileSize(mActivity, left)));
        bar.setMax(100);
        // Used share as a percent, with a zero or negative total shown as 0. For example, total
        // 200 and left 50 give 150 * 100 / 200 = 75; multiplying before dividing keeps integer
        // precision.
        bar.setProgress(total <= 0 ? 0 : (int) ((total - left) * 100 / total));
    }
}
