/*
 * Binds each DownloadJob in the list to a download_row view showing its name, MB downloaded over
 * total, progress, rate and status, and lets the user pause, resume or cancel a job from the row's
 * control button. Rows at progress 100 use the completed style and are checked for a removed file.
 * Other rows use the unfinished style plus a status-specific label and icon. When deleteState is
 * true, each row shows a delete toggle whose state is kept in mChecked by position; taps on it
 * adjust deletedNum and refresh the activity title. Unfinished rows also drive the activity's
 * SD-full view through exception type 3.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.activity.DownloadJobActivity;
import com.obrilor.video.dld.DownloadHelper;
import com.obrilor.video.dld.DownloadJob;
import com.obrilor.video.dld.DownloadUtils;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSDevice;
import com.zhadui.jl.R;

import java.util.ArrayList;

public class DownloadJobAdapter extends ArrayListAdapter<DownloadJob> {
    private LayoutInflater mInflater;
    /**
     * One checked flag per list position for the delete toggles. The constructor seeds one false
     * per job, and deleteStateHandler extends the list when a bound position lies beyond its end.
     */
    public ArrayList<Boolean> mChecked;
    /**
     * When true, rows show delete toggles instead of the control button and use the delete-mode
     * background. It is read on each bind, so a change only shows once rows are bound again.
     */
    public boolean deleteState;
    private DownloadJobActivity downloadJobActivity;
    /**
     * Running count of checked delete toggles, raised or lowered by DeleteListener on each tap.
     */
    public int deletedNum;

    public DownloadJobAdapter(ArrayList<DownloadJob> list, DownloadJobActivity mContext) {
        super(list, mContext);
        this.downloadJobActivity = mContext;
        mInflater = mContext.getLayoutInflater();
        mChecked = new ArrayList<Boolean>();
        for (int i = 0; i < list.size(); i++) {
            mChecked.add(false);
        }
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        TextView downloadName;
        TextView downloadLength;
        TextView progressText;
        RelativeLayout rlDownLayout;
        ProgressBar progressBar;
        ImageButton downloadControl;
        ToggleButton btnDelete;
        ImageView folderBg;
        ImageView canPlayIc;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh row is inflated and looked up; a recycled row reuses the holder stored in
        // its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.download_row, null);

            holder.downloadName = (TextView) convertView.findViewById(R.id.downloadName);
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

        if (mList != null) {
            DownloadJob job = null;
            // A position past the end of mList leaves job null, and the row is returned without
            // being rebound.
            if (position < mList.size() && mList.get(position) instanceof DownloadJob)
                job = mList.get(position);
            if (job != null) {
                holder.folderBg.setVisibility(View.GONE);
                holder.downloadName.setText(job.getEntity().getEpisodeName());
                holder.downloadLength.setText(DownloadUtils.getDownloadedSize(job.getDownloadedSize())
                        + "MB/" + DownloadUtils.getTotalSize(job.getTotalSize()) + "MB");
                // A fresh listener on each bind ties the toggle to this position.
                holder.btnDelete.setOnClickListener(new DeleteListener(position));
                // Progress 100 is the only finished case; anything lower, such as 99, takes the
                // unfinished branch.
                if (job.getProgress() == 100) {
                    downloadJobCompleted(holder, job, position);
                } else { // 未完成
                    downloadJobUnCompleted(holder, job, position);
                    // Runs after downloadJobUnCompleted, so for paused and waiting jobs the status
                    // label replaces the rate text set there; a downloading job keeps the rate.
                    switch (job.getStatus()) {
                        case DOWNLOADING:
                            holder.downloadControl.setImageResource(R.drawable.download_pausebtn_selector);
                            break;
                        case NO_USER_PAUSE:
                        case PAUSE:
                            holder.progressText.setText("  暂停中...");

                            showExceptionPause(holder, job);// 无sd卡，内存不足等异常情况下显示暂停
                            holder.downloadControl.setImageResource(R.drawable.download_controlbtn_selector);
                            break;
                        case WAITING:
                            holder.progressText.setText("  等待中...");
                            holder.downloadControl.setImageResource(R.drawable.download_waitbtn_selector);
                            break;
                    }
                    // The listener reads the job's status at click time, so the action follows the
                    // status when tapped rather than at bind time.
                    holder.downloadControl.setOnClickListener(new DownloadControlListener(job, holder));
                    // The SD-full view belongs to the whole activity. An unfinished row with
                    // exception type 0 hides it only while no unfinished job has type 3.
                    if (job.getExceptionType() == 0 && !hasSDFullJob()) {// 清除sd卡满的视图
                        downloadJobActivity.toggleSDFullView(false);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * True when any unfinished job carries exception type 3, the type that makes
     * showExceptionPause turn the SD-full view on. Finished jobs are ignored, so a completed
     * download never keeps that view up.
     */
    private boolean hasSDFullJob() {
        for (DownloadJob j : mList) {
            if (j.getProgress() != 100 && j.getExceptionType() == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * 未完成任务样式
     */
    private void downloadJobUnCompleted(ViewHolder holder, DownloadJob job, int position) {
        // The can-play icon needs more than 5 percent: 6 shows it, 5 hides it.
        if (job.getProgress() > 5) {
            holder.canPlayIc.setVisibility(View.VISIBLE);
        } else {
            holder.canPlayIc.setVisibility(View.GONE);
        }
        holder.progressText.setVisibility(View.VISIBLE);
        holder.downloadControl.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress(job.getProgress());
        // Writes the rate line; getView may overwrite it with a pause or waiting label straight
        // after.
        holder.progressText.setText("  |  " + job.getRate());
        // Called last so that in delete mode it can hide the control button made visible above.
        deleteStateHandler(holder, position);
    }

    /**
     * 完成任务样式
     */
    private void downloadJobCompleted(ViewHolder holder, DownloadJob job, int position) {
        holder.progressBar.setVisibility(View.GONE);
        holder.progressText.setVisibility(View.GONE);
        // A zero size at the job's path is treated as the file being gone, and the row says so
        // instead of showing the total size.
        if (DownloadHelper.getDownloadedFileSize(job.getPath()) == 0) {
            String text = "已完成/" + mContext.getString(R.string.file_has_been_removed);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            // The red span starts just after the first slash. "已完成" is three characters, so index
            // is 3 and the span covers position 4 to the end, which is only the removed-file
            // message.
            int index = text.indexOf("/");
            builder.setSpan(redSpan, index + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.downloadLength.setText(builder);
        } else {
            holder.downloadLength.setText(DownloadUtils.getTotalSize(job.getTotalSize()) + "MB  完成");
            holder.downloadLength.setTextColor(mContext.getResources().getColor(R.color.download_text));
        }
        // Runs before the control button is hidden, because its non-delete branch makes that
        // button visible; this order keeps the button hidden for finished jobs.
        deleteStateHandler(holder, position);
        holder.downloadControl.setVisibility(View.GONE);
        holder.canPlayIc.setVisibility(View.GONE);
    }

    private void deleteStateHandler(ViewHolder holder, int position) {
        if (deleteState) {
            holder.btnDelete.setVisibility(View.VISIBLE);
            // Grows mChecked so that position has a slot. With size 3 and position 5 the loop runs
            // for i = 2, 3 and 4, adding three entries for a size of 6. With an empty list it adds
            // position + 1 entries.
            if (position >= mChecked.size()) {
                for (int i = mChecked.size()-1; i < position; i++) {
                    mChecked.add(false);
                }
            }
            if (position < mChecked.size() )
                holder.btnDelete.setChecked(mChecked.get(position));
            holder.downloadControl.setVisibility(View.GONE);
            // 给子控件加上背景--焦点问题
            holder.rlDownLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            holder.rlDownLayout.setBackgroundResource(R.drawable.video_listview_bg);
        } else {
            holder.btnDelete.setVisibility(View.GONE);
            holder.downloadControl.setVisibility(View.VISIBLE);
            // Blocking descendant focus keeps focus on the row rather than its children outside
            // delete mode.
            holder.rlDownLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            holder.rlDownLayout.setBackgroundResource(R.drawable.download_folder_selector);
            // 给根View加上背景
        }
    }

    /**
     * 显示下载任务异常状态
     */
    private void showExceptionPause(ViewHolder holder, DownloadJob job) {
        // Each exception type is tested on its own. Type 5 shows net_shutdown, types 2 and 4 show
        // no_sdcard_added, and type 6 shows a task-add-failed label. Type 3 sets no text but turns
        // on the activity's SD-full view. Any other type leaves the pause label in place.
        if (job.getExceptionType() == 5) {
            holder.progressText.setText("  " + mContext.getString(R.string.net_shutdown));
        }
        if (job.getExceptionType() == 4) {
            holder.progressText.setText("  " + mContext.getString(R.string.no_sdcard_added));
        }
        if (job.getExceptionType() == 3) {
            downloadJobActivity.toggleSDFullView(true);
        }
        if (job.getExceptionType() == 2) {
            holder.progressText.setText("  " + mContext.getString(R.string.no_sdcard_added));
        }
        if (job.getExceptionType() == 6) {
            holder.progressText.setText("  任务添加失败");
        }
    }

    /**
     * 开始下载
     */
    private void start(DownloadJob job, ViewHolder holder) {
        // Switches the icon to pause and shows a zero rate at once, because the real rate only
        // appears on a later bind.
        holder.downloadControl.setImageResource(R.drawable.download_pausebtn_selector);
        job.start();
        holder.progressText.setText("  |  0.0KB/s");
    }

    /**
     * 下载控制按钮点击事件
     */
    private class DownloadControlListener implements View.OnClickListener {
        private final DownloadJob job;
        private final ViewHolder holder;

        private DownloadControlListener(DownloadJob job, ViewHolder holder) {
            this.job = job;
            this.holder = holder;
        }

        public void onClick(View v) {
            switch (job.getStatus()) {
                case DOWNLOADING:
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载合集->停止->" + job.getDisPalyName());
                    holder.downloadControl.setImageResource(R.drawable.download_controlbtn_selector);
                    job.pauseByUser();
                    holder.progressText.setText("  暂停中...");
                    break;
                case NO_USER_PAUSE:
                case PAUSE:
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载合集->开始->" + job.getDisPalyName());
                    popIfContinueDownloadDialog();
                    break;
                case WAITING:
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载合集->停止->" + job.getDisPalyName());
                    holder.downloadControl.setImageResource(R.drawable.download_controlbtn_selector);
                    // A waiting job is cancelled rather than paused, yet it gets the same paused
                    // icon and label.
                    job.cancel();
                    holder.progressText.setText("  暂停中...");
                    break;
            }
        }

        private void popIfContinueDownloadDialog() {
            // 当网络为移动网络时，提示用户是否继续下载
            if (FSDevice.Network.isAvailable(mContext)
                    && FSDevice.Network.getType(mContext) == FSDevice.Network.Type.MOBILE) {
                checkIfContinueDownloadDialog();
            } else {
                // With no network, or a network that is not mobile, the job starts without asking.
                start(job, holder);
            }
        }

        private void checkIfContinueDownloadDialog() {
            // The positive button starts the job and dismisses the dialog; the negative button
            // only dismisses it, leaving the job paused.
            AlertDialog.Builder customBuilder = new AlertDialog.Builder(mContext);
            customBuilder.setTitle(R.string.tip).setMessage(R.string.wireless_tip).setPositiveButton
                    (R.string.continue_download, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            start(job, holder);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.pause_download, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
            customBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the first back-key event dismisses the dialog. Returning false still
                    // lets the dialog's own back handling run.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getRepeatCount() == 0) {
                            dialog.dismiss();
                        }
                    }
                    return false;
                }
            });
            Dialog dialog = customBuilder.create();
            dialog.show();
        }
    }

    /**
     * ToggleButton的监听方法
     */
    private class DeleteListener implements View.OnClickListener {
        public int mPosition;

        public DeleteListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            ToggleButton deleteBtn = ((ToggleButton) v);

            if (deleteBtn.isChecked()) {
                deletedNum++;
            } else {
                deletedNum--;
            }
            // mPosition has a slot here because the toggle is only visible in delete mode, where
            // deleteStateHandler has already grown mChecked to cover it.
            mChecked.set(mPosition, deleteBtn.isChecked());
            downloadJobActivity.setTitle();
        }
    }
}
