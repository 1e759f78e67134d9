/*
 * Renders the download list for DownloadActivity, one row per folder job. A folder with more than
 * one job shows a summary row. A folder with a single job shows that job's size, progress, status
 * text and a start/pause control. The deleteState flag switches rows into selection mode. In that
 * mode each row's toggle records its checked state in mChecked and adds or subtracts the folder's
 * job count in deletedNum, which is reported back to the activity. deleteState is read only in
 * getView, so a change takes effect as rows are next bound.
 */
package com.obrilor.video.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.activity.DownloadActivity;
import com.obrilor.video.dld.DownloadFolderJob;
import com.obrilor.video.dld.DownloadHelper;
import com.obrilor.video.dld.DownloadJob;
import com.obrilor.video.dld.DownloadUtils;
import com.obrilor.video.dld.FSDld;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSDevice;
import com.zhadui.jl.R;

import java.util.ArrayList;

public class DownloadFolderAdapter extends ArrayListAdapter<DownloadFolderJob> {

    /**
     * The owning activity: used to inflate rows, resolve strings and colors, and receive callbacks
     * for the SD-full view and the delete bar.
     */
    public DownloadActivity mContext;
    private boolean deleteState;
    /**
     * Counts selected jobs, not rows: checking a folder of 3 jobs adds 3, and unchecking it
     * subtracts 3.
     */
    public int deletedNum;
    public static String TAG = "DownloadFolderAdapter";
    /**
     * Checked flag per row position, read by deleteStateHandler and written by DeleteListener.
     */
    public ArrayList<Boolean> mChecked;

    public DownloadFolderAdapter(ArrayList<DownloadFolderJob> list, DownloadActivity context) {
        super(list, context);
        this.mContext = context;
        initChecked();
    }

    /**
     * Sizes the list by the count of all downloads in FSDld rather than by mList;
     * deleteStateHandler extends it when a row position is beyond its end.
     */
    private void initChecked() {
        mChecked = new ArrayList<Boolean>();
        for (int i = 0; i < FSDld.getInstance().getAllDownloads().size(); i++) {
            mChecked.add(false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Views are inflated once and their children cached in a ViewHolder tag; a recycled row
        // reuses the holder, so every branch below must reset any visibility it depends on.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mContext.getLayoutInflater().inflate(R.layout.download_row, null);
            holder.downloadName = (TextView) convertView.findViewById(R.id.downloadName);
            holder.downloadEpisode = (TextView) convertView.findViewById(R.id.downloadEpisode);
            holder.downloadLength = (TextView) convertView.findViewById(R.id.downloadLength);
            holder.progressText = (TextView) convertView.findViewById(R.id.rowProgress);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.ProgressBar);
            holder.rlDownLayout = (RelativeLayout) convertView.findViewById(R.id.videolayout_new);
            holder.downloadControl = (ImageButton) convertView.findViewById(R.id.downloadControl);
            holder.btnDelete = (ToggleButton) convertView.findViewById(R.id.btnDelete);
            holder.folderBg = (ImageView) convertView.findViewById(R.id.iv_folder);
            holder.canPlayIc = (ImageView) convertView.findViewById(R.id.canPlayIc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A position outside mList returns the recycled view as is, with no rebinding and no
        // listeners reattached.
        if (position < mList.size()) {
            DownloadFolderJob folderJob = mList.get(position);

            // Folder summary: the progress, control, episode and play-icon views are hidden
            // because they describe a single job.
            if (folderJob.getDownloadJobs().size() > 1) {
                holder.folderBg.setVisibility(View.VISIBLE);
                holder.downloadName.setText(folderJob.getMediaName());
                // Shows the job count then the folder total, e.g. 3 jobs give "共3个视频 / " followed
                // by getTotal().
                holder.downloadLength.setText("共"+folderJob.getDownloadJobs().size()+"个视频"  + " / " + folderJob.getTotal());

                holder.progressBar.setVisibility(View.GONE);
                holder.progressText.setVisibility(View.GONE);
                deleteStateHandler(holder,position);
                holder.downloadControl.setVisibility(View.GONE);
                holder.downloadEpisode.setVisibility(View.GONE);
                holder.canPlayIc.setVisibility(View.GONE);
            } else {
                // This branch needs at least one job, because get(0) on an empty list throws
                // IndexOutOfBoundsException.
                DownloadJob job = folderJob.getDownloadJobs().get(0);
                holder.folderBg.setVisibility(View.GONE);
                // An episode number longer than 5 characters splits the title into the media name
                // plus a separate episode line; otherwise the job's display name is shown alone.
                if(job.getEntity().getEpisodeNum().length()>5){
                    holder.downloadEpisode.setVisibility(View.VISIBLE);
                    holder.downloadName.setText(job.getEntity().getMediaName());
                    holder.downloadEpisode.setText(job.getEntity().getEpisodeName());
                }else{
                    holder.downloadEpisode.setVisibility(View.GONE);
                    holder.downloadName.setText(job.getDisPalyName());
                }
                holder.downloadLength.setText(DownloadUtils.getDownloadedSize(job.getDownloadedSize()) + "MB" + "/"
                        + DownloadUtils.getTotalSize(job.getTotalSize())
                        + "MB");
                
                // A progress of 100 counts as finished whatever the status is, so the status
                // switch below runs only for unfinished jobs.
                if (job.getProgress() == 100) {
                    downloadJobCompleted(holder, job,position);
                } else {
                    downloadJobUnCompleted(holder, job,position);
                    // NO_USER_PAUSE and PAUSE are drawn the same; showExceptionPause may then
                    // replace the "paused" text with a cause.
                    switch (job.getStatus()) {
                        case NO_USER_PAUSE:
                        case PAUSE:
                            holder.progressText.setText("  暂停中...");
                            showExceptionPause(holder, job);
                            holder.downloadControl.setImageResource(R.drawable.download_controlbtn_selector);
                            break;
                        case DOWNLOADING:
                            holder.downloadControl.setImageResource(R.drawable.download_pausebtn_selector);
                            break;
                        case WAITING:
                            holder.progressText.setText("  等待中...");
                            holder.downloadControl.setImageResource(R.drawable.download_waitbtn_selector);
                            // A waiting job with no progress overrides the size line to
                            // "0MB/<total>MB".
                            if(job.getProgress() ==0){
                        	holder.downloadLength.setText("0MB/"+ DownloadUtils.getTotalSize(job.getTotalSize()) + "MB");
                        		}
                            break;
                        default:
                            break;
                    }
                    // A new listener is attached on every bind, so a recycled row always acts on
                    // the job it currently shows.
                    holder.downloadControl.setOnClickListener(new DownloadControlListener(job, holder));

                    // no exception on this job and no unfinished job with SD full: hide the SD-card-full view
                    if (job.getExceptionType() == 0 && !hasSDFullJob()) {
                        mContext.toggleSDFullView(false);
                    }
                }
            }

            // Attached for every row that was bound, including folder rows, because a delete
            // toggle acts on a whole folder.
            holder.btnDelete.setOnClickListener(new DeleteListener(position));
        }

        return convertView;
    }

    class DeleteListener implements View.OnClickListener {

        public int mPosition;

        public DeleteListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            ToggleButton deleteBtn = (ToggleButton) v;
            DownloadFolderJob folderJob = mList.get(mPosition);
            int size = folderJob.getDownloadJobs().size();
            // ToggleButton flips its checked state before calling the click listener, so
            // isChecked() is already the new state here.
            if (deleteBtn.isChecked()) {
                deletedNum = deletedNum + size;
            } else {
                deletedNum = deletedNum - size;
            }

            mChecked.set(this.mPosition, deleteBtn.isChecked());
            // Zero selected jobs restores the normal bar; a positive count refreshes the delete
            // bar. A negative count does nothing.
            if (deletedNum==0) {
                mContext.restoreDeleteView();
            } else if (deletedNum>0) {
                showUserSelecedItem();
            }
        }

    }

    private class DownloadControlListener implements View.OnClickListener {
        private final DownloadJob job;
        private final ViewHolder holder;

        private DownloadControlListener(DownloadJob job, ViewHolder holder) {
            this.job = job;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Branches on the job's status at click time, not on the status at bind time.
            switch (job.getStatus()) {
                case NO_USER_PAUSE:
                case PAUSE:
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载视频->开始->" + job.getDisPalyName());
                    // Resuming goes through the network check instead of starting at once.
                    popIfContinueDownloadDialog();
                    break;
                case DOWNLOADING:
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载视频->停止->" + job.getDisPalyName());
                    holder.downloadControl.setImageResource(R.drawable.download_controlbtn_selector);
                    job.pauseByUser();
                    holder.progressText.setText("  暂停中...");
                    break;
                case WAITING:
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载视频->停止->" + job.getDisPalyName());
                    holder.downloadControl.setImageResource(R.drawable.download_controlbtn_selector);
                    // A waiting job is cancelled rather than paused by the user, but the row shows
                    // the same paused icon and text.
                    job.cancel();
                    holder.progressText.setText("  暂停中...");
                    break;
                default:
                    break;
            }
        }
        private void popIfContinueDownloadDialog() {

            // Starts directly when there is no network or the connection is Wi-Fi; only an
            // available non-Wi-Fi connection asks first. For example, offline, the job starts
            // without a prompt.
            if (!FSDevice.Network.isAvailable(mContext) || FSDevice.Network.getType(mContext) == FSDevice.Network.Type.WIFI) {
                start(job, holder);
            } else {
                checkIfContinueDownloadDialog();
            }
        }
        /**
         * The confirm button starts the job and the cancel button only closes the dialog, leaving
         * the job paused.
         */
        private void checkIfContinueDownloadDialog() {
            AlertDialog.Builder customBuilder = new AlertDialog.Builder(mContext);
            customBuilder.setTitle(R.string.tip).setMessage(R.string.wireless_tip).setPositiveButton(R.string.continue_download, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    start(job, holder);

                    dialog.dismiss();
                }
            }).setNegativeButton(R.string.pause_download, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The back key closes the dialog on its first press; returning false leaves
                    // the event unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        dialog.dismiss();
                    }
                    return false;
                }
            });
            Dialog dialog = customBuilder.create();
            dialog.show();
        }

    }

    /**
     * Shows the pause icon and a zero rate right away; the real rate appears when the row is next
     * bound from the job's state.
     */
    public void start(DownloadJob job, ViewHolder holder) {
        job.start();
        holder.downloadControl.setImageResource(R.drawable.download_pausebtn_selector);
        holder.progressText.setText("  |  0.0KB/s");
    }

    static class ViewHolder {
        TextView downloadName;
        TextView downloadLength;
        TextView downloadEpisode;

        TextView progressText;

        ImageView canPlayIc;

        ProgressBar progressBar;
        RelativeLayout rlDownLayout;

        ImageButton downloadControl;
        // for btn delete
        ToggleButton btnDelete;
        Button btnPlay;
        ImageView folderBg;
    }

    /**
     * The play icon appears above 5 percent: at 6 it is visible, at 5 it is hidden.
     */
    private void downloadJobUnCompleted(ViewHolder holder, DownloadJob job,int position) {

    	if(job.getProgress() >5){
    		holder.canPlayIc.setVisibility(View.VISIBLE);
    	}else{
    		holder.canPlayIc.setVisibility(View.GONE);
    	}
        holder.progressText.setVisibility(View.VISIBLE);
        holder.downloadControl.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        // A maximum of 100 lets getProgress() be used directly as a percentage.
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress(job.getProgress());
        holder.progressText.setText("  |  " + job.getRate());

        // Must run after the control is made visible above, so that delete mode can hide it again.
        deleteStateHandler(holder,position);
    }

    private void deleteStateHandler(ViewHolder holder,int position) {
        if (deleteState) {
        	// Grows mChecked so the position is valid. With size 3 and position 5, i runs over 2,
        	// 3 and 4, adding three entries and giving size 6.
        	if(position>=mChecked.size()){
        		for (int i = mChecked.size() - 1; i < position; i++) {
            		mChecked.add(false);
            		}
        	}
        	
            if(position<mChecked.size())
            holder.btnDelete.setChecked(mChecked.get(position));
            holder.btnDelete.setVisibility(View.VISIBLE);
            holder.downloadControl.setVisibility(View.GONE);
            // In delete mode the row lets its children take focus so the toggle can be used; in
            // normal mode it blocks descendants so the row keeps focus.
            holder.rlDownLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            holder.rlDownLayout.setBackgroundResource(R.drawable.video_listview_bg);
        } else {
            holder.btnDelete.setVisibility(View.GONE);
            holder.downloadControl.setVisibility(View.VISIBLE);
            holder.rlDownLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            holder.rlDownLayout.setBackgroundResource(R.drawable.download_folder_selector);
        }
    }

    private void downloadJobCompleted(ViewHolder holder, DownloadJob job,int position) {
        holder.progressBar.setVisibility(View.GONE);
        holder.progressText.setVisibility(View.GONE);
        // A size of 0 for the file at the job's path is shown as a removed file. The red span
        // starts just after "/", covering only the removed-file message, e.g. index 3 gives a span
        // from 4 to the end.
        if (DownloadHelper.getDownloadedFileSize(job.getPath()) == 0) {
            String fileNotFound = "已完成/" + mContext.getString(R.string.file_has_been_removed);
            SpannableStringBuilder styledText = new SpannableStringBuilder(fileNotFound);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            int index = fileNotFound.indexOf("/");
            styledText.setSpan(span, index + 1, fileNotFound.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.downloadLength.setText(styledText);
        } else {
            holder.downloadLength.setText(DownloadUtils.getTotalSize(job.getTotalSize()) + "MB" + "  "
                    + "完成");
            // The text color is set only on this path; the removed-file path colors text through
            // its span.
            holder.downloadLength.setTextColor(mContext.getResources().getColor(R.color.download_text));
        }
        deleteStateHandler(holder,position);
        // Runs after deleteStateHandler, which makes the control visible in normal mode, so a
        // finished job never shows a control.
        holder.downloadControl.setVisibility(View.GONE);
        holder.canPlayIc.setVisibility(View.GONE);

    }

    /**
     * The checks are independent ifs, each comparing the same single value: types 2 and 4 show the
     * same no-SD-card text, 5 shows the network text, 6 shows a fixed message, and 3 raises the
     * activity's SD-full view instead of changing the row text.
     */
    private void showExceptionPause(ViewHolder holder, DownloadJob job) {
        if (job.getExceptionType() == 5) {
            holder.progressText.setText("  " + mContext.getString(R.string.net_shutdown));
        }
        if (job.getExceptionType() == 4) {
            holder.progressText.setText("  " + mContext.getString(R.string.no_sdcard_added));
        }
        if (job.getExceptionType() == 3) {
            mContext.toggleSDFullView(true);
        }
        if (job.getExceptionType() == 2) {
            holder.progressText.setText("  " + mContext.getString(R.string.no_sdcard_added));
        }
        if (job.getExceptionType() == 6) {
            holder.progressText.setText("  " + "任务添加失败");
        }
    }

    /**
     * Scans every job in every folder and stops at the first unfinished job with exception type 3.
     * getView uses this to keep the SD-full view up while any such job remains.
     */
    private boolean hasSDFullJob() {
        for (DownloadFolderJob folderJob : mList) {
            for (DownloadJob j : folderJob.getDownloadJobs()) {
                if (j.getProgress() != 100 && j.getExceptionType() == 3) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isDeleteState() {
        return this.deleteState;
    }

    /**
     * Only stores the flag; rows change when getView next binds them.
     */
    public void setDeleteState(boolean deleteState) {
        this.deleteState = deleteState;
    }

    /**
     * Passes the running job count, not the number of checked rows.
     */
    public void showUserSelecedItem() {
        mContext.deleteView(deletedNum);
    }

}
