/*
 * Shows the download folders from the shared FSDld manager as a list and lets the user play, open
 * or delete them. The fragment registers as a download observer while resumed, and each change
 * callback is posted to a main-thread Handler that rebuilds or refreshes the adapter and flips
 * between the list and an empty view. A long press or the header edit control puts the adapter
 * into delete mode, where per-folder check flags and a selected-job count drive the select-all and
 * delete labels. Confirmed deletions run in an AsyncTask that unhooks the observer, deletes every
 * job of each checked folder off the UI thread, then removes the folders, leaves delete mode and
 * re-registers.
 */
package com.obrilor.video.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.obrilor.video.activity.DownloadActivity;
import com.obrilor.video.activity.DownloadJobActivity;
import com.obrilor.video.adapter.DownloadFolderAdapter;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.dld.DownloadFolderJob;
import com.obrilor.video.dld.DownloadHelper;
import com.obrilor.video.dld.DownloadJob;
import com.obrilor.video.dld.DownloadObservable;
import com.obrilor.video.dld.DownloadObserver;
import com.obrilor.video.dld.FSDld;
import com.obrilor.video.dld.SparseArrayUtils;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.mobile.manage.TransferConstants;
import com.zhadui.jl.R;

import java.util.ArrayList;

public class DownloadListFragment extends FSBaseFragment implements
        DownloadObserver, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        View.OnClickListener {
    /**
     * Public and shared with the hosting activity; it is reassigned in updateListView and read by
     * every delete-mode method, whose check flags in mChecked are indexed by folder position.
     */
    public DownloadFolderAdapter adapter;

    /**
     * @see 下载列表部分的组件
     */
    private ViewFlipper mViewFlipper;
    private ListView mListView;

    /**
     * Disabled on each resume so the overlay does not take gestures over the list.
     */
    private GestureOverlayView mGesture;
    private View mSDFullView;
    private View mCanPlayView;
    private ImageButton mCanPlayCloseBtn;
    
    /**
     * Looked up in the activity's layout, not this fragment's, so these header and bottom-bar
     * views must exist in the hosting activity.
     */
    private TextView mDeleteIcon;
    private LinearLayout mSelectAllView;
    private TextView mDeleteButton;
    private TextView mSelectTView;

    private Dialog mTipDialog;

    /**
     * Created in onActivityCreated, so it is bound to the main looper and lets observer callbacks
     * from any thread update views safely.
     */
    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.download, container, false);
    }
    
    /**
     * Runs the setup after the activity exists because initView reads views from the activity
     * layout; views must be found before listeners are attached and before the can-play tip is
     * toggled.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        initView();
        
        initData();
        
        setListener();
        
        toggleCanPlayTip();
    }
    
    private void setListener(){
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mCanPlayCloseBtn.setOnClickListener(this);
    }
    
    private void initData(){
        mHandler = new Handler();
    }

    private void initView(){
        View rootView = getView();
        mGesture = (GestureOverlayView) rootView.findViewById(R.id.gestures);
        // 获取删除图标
        mDeleteIcon = (TextView) getActivity().findViewById(R.id.deleteicon);
        // 获取全选、删除按钮部分
        mSelectAllView = (LinearLayout) getActivity().findViewById(R.id.list_select_view);
        // 获取全选、删除按钮
        mDeleteButton = (TextView) getActivity().findViewById(R.id.view_delete_num);
        mSelectTView = (TextView) getActivity().findViewById(R.id.view_select_all);

        mViewFlipper = (ViewFlipper) rootView.findViewById(R.id.DownloadViewFlipper);
        mListView = (ListView) rootView.findViewById(R.id.DownloadListView);
        
        mSDFullView = rootView.findViewById(R.id.sd_full);
        mCanPlayView = rootView.findViewById(R.id.can_play);    
        mCanPlayCloseBtn = (ImageButton)rootView.findViewById(R.id.can_play_close);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Drops any refresh still queued so it cannot run against a paused fragment.
        mHandler.removeCallbacks(mUpdateTimeTask);
        FSDld.getInstance().deregisterDownloadObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        mGesture.setEnabled(false);

        // Registering and then asking for a notification at once fills the list on resume instead
        // of waiting for the next download change.
        FSDld.getInstance().registerDownloadObserver(this);
        FSDld.getInstance().notifyObservers();
    }

    /**
     * @description 当ListView的某一项被长按时执行的方法
     * @return boolean
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        /* 设置震动参数 */
        long[] vibratorPatter = { 0, 20 };

        /** 系统getSystemService请求返回振动器对象 */
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(
                Context.VIBRATOR_SERVICE);

        /** 启动振动器 */
        if (vibrator != null) {
            // Pattern {0, 20} starts at once and vibrates for 20 ms; a repeat index of -1 plays it
            // once.
            vibrator.vibrate(vibratorPatter, -1);
        }

        // Only the first long press enters delete mode; once already in it, a long press just
        // vibrates and is consumed.
        if (!adapter.isDeleteState()) {
            adapter.setDeleteState(true);
            ArrayList<Boolean> checked = adapter.mChecked;
            if (checked != null && position < checked.size()) {
                checked.set(position, true);
            }
            DownloadFolderJob floderJob = adapter.getItem(position);
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载管理->下载视频->长按删除->" + floderJob.getMediaId()+"|"+floderJob.getMediaName());
            int size = floderJob.getDownloadJobs().size();
            // deletedNum counts jobs, not folders: long-pressing a folder with 3 episodes sets it
            // to 3.
            adapter.deletedNum = size;
            adapter.showUserSelecedItem();
            adapter.notifyDataSetChanged();
        }

        // Returning true consumes the long press so the item click does not also fire.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // A folder with exactly one job plays directly; any other size opens the job list in
        // DownloadJobActivity.
        DownloadFolderJob floderJob = (DownloadFolderJob) mListView.getAdapter().getItem(position);
        if (floderJob.getDownloadJobs().size() == 1) {
            DownloadJob job = floderJob.getDownloadJobs().get(0);                
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载管理->下载视频->播放->" + floderJob.getMediaId() + "|" + job.getDisPalyName());
            // Playback requires a progress of at least 5; below that only a toast is shown.
            if (job.getProgress() >= 5) {
                // A completed job whose file now measures zero bytes is treated as removed from
                // storage and is not played.
                if (job.getStatus() == TransferConstants.TaskState.COMPLETE
                        && DownloadHelper.getDownloadedFileSize(job.getPath()) == 0) {
                    Toast.makeText(getActivity(),
                            R.string.file_has_been_removed, Toast.LENGTH_SHORT).show();
                    return;
                }
                FSDld.getInstance().playVideo(job);
            } else {
                Toast.makeText(getActivity(),
                        R.string.download_can_play_rate,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载管理->下载视频->进入合集->" + floderJob.getMediaId()+ "|" + floderJob.getMediaName());
            Intent intent = new Intent(getActivity(), DownloadJobActivity.class);
            // The folder's list position and media identity go to the job screen as extras.
            intent.putExtra("index", position);
            intent.putExtra("mediaName", floderJob.getMediaName());
            intent.putExtra("mediaId", floderJob.getMediaId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.can_play_close:
            if (mCanPlayView != null) {
                // Storing the flag keeps toggleCanPlayTip from showing the tip again on later
                // creations.
                FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_CAN_PLAY_HAS_TIP, true);
                mCanPlayView.setVisibility(View.GONE);
            }
            break;
        }
    }
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            updateListView();
        }
    };

    @Override
    public void onDownloadChanged() {
        // Posted rather than run inline because the callback may arrive off the main thread.
        mHandler.post(mUpdateTimeTask);
    }

    private void updateListView() {
        ArrayList<DownloadFolderJob> jobs = FSDld.getInstance().getAllDownloads();
        adapter = (DownloadFolderAdapter) mListView.getAdapter();
        // The adapter is rebuilt when none exists, the source list is null or the number of
        // folders changed; otherwise the existing adapter is just refreshed.
        if (adapter == null || jobs == null || jobs.size() != adapter.getCount()) {
            adapter = new DownloadFolderAdapter(jobs,(DownloadActivity) getActivity());
            adapter.setList(jobs);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        
        // Runs after the adapter is in place so the flipper reflects the current item count.
        setupListView();
    }

    /**
     * Totals jobs across all folders, e.g. folders holding 1 and 3 jobs give 4; this is the value
     * deletedNum is compared with for select-all.
     */
    public int getItemCount() {
        int count = 0;
        ArrayList<DownloadFolderJob> floderJobs = FSDld.getInstance().getAllDownloads();
        for (DownloadFolderJob floderJob : floderJobs) {
            ArrayList<DownloadJob> jobs = floderJob.getDownloadJobs();
            count += jobs.size();
        }

        return count;
    }
    
    /**
     * @description 更新删除图标状态
     * @return void
     */
    public void updateDeleteIcon(View view) {
        // INVISIBLE rather than GONE keeps the header icon's space when there are no downloads.
        if (FSDld.getInstance().getAllDownloads().size() > 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * @description 切换删除状态 (进入或退出删除状态)
     * @return void
     */
    public void updateDeleteView() {
        if (mListView == null) {
            return;
        }
        // Falls back to the ListView's adapter when the field is not yet set; with no adapter at
        // all the toggle does nothing.
        if (adapter == null) {
            adapter = (DownloadFolderAdapter) mListView.getAdapter();
        }
        if(adapter != null) {
            if (adapter.isDeleteState()) {
                deleteStatusChanage(false);
            } else {
                deleteStatusChanage(true);
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * @description 删除状态切换
     * @return void
     */
    private void deleteStatusChanage(boolean isEdit) {        
        // Every switch, either way, clears the selection count and all check flags below, so
        // entering or leaving delete mode always starts with nothing selected.
        adapter.setDeleteState(isEdit);
        
        // 判断是否要进入删除模式
        if(isEdit){
            // 更改顶部编辑图标为取消文字
            mDeleteIcon.setTextColor(getResources().getColor(R.color.cancel_text));
            mDeleteIcon.setText(getString(R.string.cancel));
            // 显示全选，删除按钮条
            mSelectAllView.setVisibility(View.VISIBLE);
        }else{
            // 更改顶部取消图标为编辑文字
            mDeleteIcon.setTextColor(getResources().getColor(R.color.edit_text));
            mDeleteIcon.setText(getString(R.string.edit));
            // 当前已显示全选，删除按钮条 则隐藏
            if (mSelectAllView.getVisibility() == View.VISIBLE) {
                mSelectAllView.setVisibility(View.GONE);
            }
            mSelectTView.setText(getString(R.string.select_all));
            mDeleteButton.setText(getString(R.string.delete));
            mDeleteButton.setTextColor(getResources().getColor(R.color.edit_text));
            // The delete button stays unclickable until something is selected; selectDownloadVideo
            // enables it.
            mDeleteButton.setClickable(false);            
        }
        adapter.deletedNum = 0;
        
        // 去除所有选择
        if (adapter != null) {
            for (int i = 0; i < adapter.mChecked.size(); i++) {
                adapter.mChecked.set(i, false);
            }
        }
        // Re-evaluated here so the header icon hides when no downloads remain, e.g. after a
        // deletion.
        updateDeleteIcon(mDeleteIcon);
    }
    
    /**
     * @description 手机后退键的处理
     * @return void
     */
    public void handleBackOnDelete() {
        // Leaves delete mode only when it is active and the list is not empty; unlike
        // deleteStatusChanage it does not reset the header text or hide the bottom bar.
        if (adapter.isDeleteState() && adapter.getCount() > 0) {
            adapter.setDeleteState(false);
            adapter.deletedNum = 0;
            for (int i = 0; i < adapter.mChecked.size(); i++) {
                adapter.mChecked.set(i, false);
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * @description 全选或取消全选下载视频
     * @return void
     */
    public void selectDownloadVideo() {
        if (adapter != null) {
            ArrayList<Boolean> user_checked = adapter.mChecked;
            // Compares the job count with the total: with folders of 1 and 3 jobs after
            // long-pressing the second, 3 differs from 4 so everything is selected; pressing again
            // finds 4 equal to 4 and clears the selection.
            if (adapter.deletedNum != getItemCount()) {
                adapter.deletedNum = getItemCount();
                String content = getString(R.string.selected_count, adapter.deletedNum);

                mDeleteButton.setClickable(true);
                mDeleteButton.setText(content);
                mDeleteButton.setTextColor(getResources().getColor(R.color.cancel_text));

                // Check flags are set per folder position up to the adapter's item count, while
                // deletedNum holds the job total.
                for (int i = 0; i < adapter.getCount(); i++) {
                    user_checked.set(i, true);
                }

                mSelectTView.setText(getString(R.string.deselect_all));

            } else {
                adapter.deletedNum = 0;
                for (int i = 0; i < adapter.getCount(); i++) {
                    user_checked.set(i, false);
                }
                mDeleteButton.setText(getString(R.string.delete));
                mDeleteButton.setTextColor(getResources().getColor(R.color.edit_text));
                mDeleteButton.setClickable(false);

                mSelectTView.setText(getString(R.string.select_all));
            }

            adapter.notifyDataSetChanged();
        }
    }
    
    private void setupListView() {
        if (mListView.getCount() > 0) {
            // Child 0 is the list and child 1 the empty-state view.
            mViewFlipper.setDisplayedChild(0);
        } else {
            mViewFlipper.setDisplayedChild(1);
        }
    }
    
    public void deleteTip() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.tip);
            int delete_size = adapter.deletedNum;
            // The message wraps the selected job count between two string resources.
            String deleteTipContent = getString(R.string.delete_up) + delete_size + getString(R.string.delete_below);
            builder.setMessage(deleteTipContent);
            builder.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载管理->下载视频->删除->确定");
                            // Deletion starts only after the user confirms; cancelling just
                            // dismisses the dialog.
                            new executeDelete().execute();
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载管理->下载视频->删除->取消");
                            dialog.dismiss();
                        }
                    });
            Dialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs on the AsyncTask's background thread. Deregistering first keeps change callbacks from
     * reaching this fragment until onPostExecute registers it again.
     */
    private ArrayList<DownloadFolderJob> executeDelete() {
        ArrayList<Boolean> bools = adapter.mChecked;
        FSDld.getInstance().deregisterDownloadObserver(this);
        
        ArrayList<DownloadFolderJob> folderJobs = adapter.getList();

        ArrayList<DownloadFolderJob> needToDels = new ArrayList<DownloadFolderJob>();
        for (int pos = 0; pos < bools.size(); pos++) {
            // A check flag is used only when a folder exists at that position, so extra flags
            // beyond the list are skipped.
            if (bools.get(pos) == true && pos < folderJobs.size()) {
                DownloadFolderJob job = folderJobs.get(pos);
                needToDels.add(job);
            }
        }

        // Every job of each checked folder is deleted, so removing a multi-episode folder removes
        // all its episodes.
        for (DownloadFolderJob folderJob : needToDels) {
            ArrayList<DownloadJob> jobs = folderJob.getDownloadJobs();
            for(DownloadJob job: jobs){
                FSDld.getInstance().deleteDownload(job);
            }
        }
        // The folders leave the adapter's list in onPostExecute, on the UI thread.
        return needToDels;
    }
    /**
     * Builds a new waiting dialog on each call and keeps it in mTipDialog so cancelLoadingView can
     * close it; with isCouldCancel false neither touch-outside nor back dismisses it.
     */
    private void showLoadingView(Context ctx,final boolean isCouldCancel,final int strId) {
        mTipDialog = new Dialog(ctx, R.style.waiting);
        mTipDialog.setContentView(R.layout.dialog_waiting);
        TextView text = (TextView) mTipDialog.findViewById(R.id.waiting_text);
        text.setText(strId);
        mTipDialog.setCanceledOnTouchOutside(isCouldCancel);
        mTipDialog.setCancelable(isCouldCancel);
        if (!mTipDialog.isShowing()) {
            mTipDialog.show();
        }
    }

    /**
     * Failures while closing the dialog are swallowed so the rest of onPostExecute still runs.
     */
    private void cancelLoadingView() {         
        try {
            if(mTipDialog!=null && mTipDialog.isShowing()){
                mTipDialog.cancel();
            }
        } catch (Exception e) {}
    }

    /**
     * Drives a deletion in three steps: a blocking waiting dialog, the job deletions in the
     * background, then the list and UI updates back on the main thread.
     */
    private class executeDelete extends AsyncTask<Object,Object, Object>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancellable, so the user cannot interact with the list while jobs are being
            // deleted.
            showLoadingView(getActivity(),false,R.string.deleting);
        }

        @Override
        protected Object doInBackground(Object... params) {
            return executeDelete();
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            for (DownloadFolderJob folderJob : (ArrayList<DownloadFolderJob>) result) {
                // Removes each deleted folder from the shared download list by media id; this
                // happens on the UI thread because the adapter is refreshed from that list next.
                SparseArrayUtils.remove(folderJob.getMediaId(), FSDld.getInstance().getAllDownloads());
            }
            adapter.notifyDataSetChanged();
            cancelLoadingView();
            // Leaves delete mode, which resets the header, the bottom bar, the count and all check
            // flags.
            deleteStatusChanage(false);

            // Registering again before notifying lets this fragment receive the refresh triggered
            // below.
            FSDld.getInstance().registerDownloadObserver(DownloadListFragment.this);
            
            Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
            // 删除成功更新SD卡容量
            if(DownloadActivity.mSizeManager!=null){
                DownloadActivity.mSizeManager.ansynHandlerSdcardSize();
            }
            // Notifies FSDld observers, this fragment included, and then the separate
            // DownloadObservable listeners so other download lists update too.
            FSDld.getInstance().notifyObservers();
            
            // 删除成功通知各种下载管理列表更新
            DownloadObservable.getInstance().notifyObservers();        
        }                
    }              

    public void toggleSDFullView(boolean isSDFull) {
        // The null check lets callers toggle the banner before the fragment's views have been
        // found.
        if (mSDFullView != null) {
            if (isSDFull) {
                mSDFullView.setVisibility(View.VISIBLE);
            } else {
                mSDFullView.setVisibility(View.GONE);
            }
        }
    }
    
    private void toggleCanPlayTip() {
        if (mCanPlayView != null) {
            // The tip shows only while at least one download is running and the user has not
            // closed it before.
            if (FSDld.getInstance().getDownloadingCount() > 0
                    && !FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_CAN_PLAY_HAS_TIP)) {
                mCanPlayView.setVisibility(View.VISIBLE);
            } else {
                mCanPlayView.setVisibility(View.GONE);
            }
        }
    }
}
