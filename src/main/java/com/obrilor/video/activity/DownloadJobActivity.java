/*
 * Shows the download jobs of one folder from FSDld's download list, chosen by the "index" extra,
 * and lets the user play a job or select several jobs and delete them. While resumed, the activity
 * is registered as a DownloadObserver, and each change notice posts mUpdateTimeTask to the
 * handler. That task re-sorts the jobs and either refreshes the existing DownloadJobAdapter or
 * builds a new one. Edit mode lives in the adapter's deleteState, mChecked and deletedNum fields,
 * which the click handlers, cancelDelete and the delete task keep in step with the button labels.
 * Deletion runs in an AsyncTask: its background step removes jobs through FSDld, and its UI step
 * trims the adapter list and registers the observer again.
 */
package com.obrilor.video.activity;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.obrilor.video.adapter.DownloadJobAdapter;
import com.obrilor.video.dld.DownloadFolderJob;
import com.obrilor.video.dld.DownloadHelper;
import com.obrilor.video.dld.DownloadJob;
import com.obrilor.video.dld.DownloadObservable;
import com.obrilor.video.dld.DownloadObserver;
import com.obrilor.video.dld.FSDld;
import com.obrilor.video.dld.SparseArrayUtils;
import com.obrilor.video.logger.FSLogger;
import com.zhadui.jl.R;

import java.util.ArrayList;
import java.util.Collections;

public class DownloadJobActivity extends FSBaseActivity implements DownloadObserver, View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView mListView;
	private Dialog mTipDialog;
	private TextView title;
	private LinearLayout mLeftButton;
	private ViewFlipper mViewFlipper;
	private View mSDFullView;
	private DownloadJobAdapter adapter;
	private TextView mDeleteIcon;
	private LinearLayout mDelLayout;
	private GestureOverlayView mGesture;
	private Handler mHandler;
	private LinearLayout mSelectAllView;
	private TextView mDeleteButton;
	private TextView mSelectTView;
	/**
	 * Position of the shown folder in FSDld's getAllDownloads list; it is 0 when the intent has no
	 * "index" extra.
	 */
	private int index;
	/**
	 * Key passed to SparseArrayUtils.remove once the last job of this folder has been deleted.
	 */
	private String mediaId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_download_job);

		mDeleteIcon = (TextView) findViewById(R.id.deleteicon);
		mDelLayout = (LinearLayout) findViewById(R.id.delete_layout);
		mDelLayout.setOnClickListener(this);
		mGesture = (GestureOverlayView) findViewById(R.id.gestures);
		// Created on the thread that runs onCreate, so the refreshes that onDownloadChanged posts
		// through it run on the UI thread.
		mHandler = new Handler();

		mViewFlipper = (ViewFlipper) findViewById(R.id.DownloadViewFlipper);
		// 获取listview
		mListView = (ListView) findViewById(R.id.DownloadListView);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		Intent intent = getIntent();
		index = intent.getIntExtra("index", 0);
		String mediaName = intent.getStringExtra("mediaName");
		mediaId = intent.getStringExtra("mediaId");
		title = (TextView) findViewById(R.id.download_middle_title);
		title.setText(mediaName);

		mLeftButton = (LinearLayout) findViewById(R.id.leftButtonLayout);
		mLeftButton.setOnClickListener(this);

		mSDFullView = findViewById(R.id.sd_full);

		// 添加编辑选择
		mSelectAllView = (LinearLayout) findViewById(R.id.download_list_select_view);
		mDeleteButton = (TextView) findViewById(R.id.view_delete_num);
		mSelectTView = (TextView) findViewById(R.id.view_select_all);
		mDeleteButton.setOnClickListener(this);
		mSelectTView.setOnClickListener(this);

	}

	/**
	 * 进入第二级目录后通过更新的回调更新数据列表.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			updateListView();
		}
	};

	@Override
	protected void onPause() {
		// Drops a refresh that was posted but has not run yet, so the list is not updated while
		// the activity is paused.
		mHandler.removeCallbacks(mUpdateTimeTask);
		FSDld.getInstance().deregisterDownloadObserver(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		FSDld.getInstance().registerDownloadObserver(this);
		// Notifying right after registering makes each resume fill the list, the first one
		// included, without waiting for a download change.
		FSDld.getInstance().notifyObservers();
		mGesture.setEnabled(false);
		super.onResume();
	}

	/**
	 * 更新listview.
	 */
	private void updateListView() {

		ArrayList<DownloadFolderJob> folderJobs = FSDld.getInstance().getAllDownloads();
		// A stale index past the end, for example 2 when only two folders remain, leaves the list
		// as it is.
		if (index < folderJobs.size()) {
			DownloadFolderJob folderJob = folderJobs.get(index);
			if (null != folderJob) {
				ArrayList<DownloadJob> jobs = folderJob.getDownloadJobs();
				if (null != jobs) {
					// Sorts in place by DownloadJob's natural order; the adapter holds this same
					// list, so the new order shows on the next redraw.
					Collections.sort(jobs);
					// The list view has no adapter before the first refresh, so this is null then
					// and the else branch builds one.
					adapter = (DownloadJobAdapter) mListView.getAdapter();
					// 适配器存在则只刷新相应的view
					if (null != adapter && null != jobs
							&& jobs.size() == adapter.getCount()) {
						adapter.notifyDataSetChanged();
						// 适配器未建立则建立
					} else {
						if (null != jobs) {
							// A changed job count, for example 3 jobs against an adapter that
							// counts 4, also lands here, and the adapter is replaced by one built
							// on the current list.
							adapter = new DownloadJobAdapter(jobs, this);
							adapter.setList(jobs);

							mListView.setAdapter(adapter);
						}
						// 判断是否有数据显示对应的view
						this.setupListView();
					}
				}
			}
		}
	}

	@Override
	public void onDownloadChanged() {
		// Posting moves the refresh onto the handler's thread, whatever thread FSDld calls this
		// from.
		mHandler.post(mUpdateTimeTask);
	}

	/**
	 * 判断是否有数据显示对应的view.
	 */
	private void setupListView() {
		// Called only after a new adapter has been set; child 0 shows the list and child 1 the
		// empty view.
		int count = mListView.getCount();
		if (count > 0) {
			mViewFlipper.setDisplayedChild(0);
		} else {
			mViewFlipper.setDisplayedChild(1);
		}
	}

	/**
	 * 长按删除事件
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// 长按震动提醒
		long[] vibratorPatter = { 0, 20 };
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); // 获得vibrator成员变量
		if (vibrator != null) {
			// The pattern waits 0 ms and then vibrates for 20 ms; -1 means it plays once and does
			// not repeat.
			vibrator.vibrate(vibratorPatter, -1);
		}
		FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载管理->下载视频->合集长按删除->" + position);
		// A long press only enters edit mode: the pressed row becomes the single checked item and
		// the count starts at 1. In edit mode, later long presses just vibrate and log.
		if (!adapter.deleteState) { // 编辑状态
			adapter.deleteState = true; // 转为编辑状态
			ArrayList<Boolean> checked = adapter.mChecked;
			checked.set(position, true);
			adapter.deletedNum = 1;
			setTitle();
			adapter.notifyDataSetChanged();
		}
		// Returning true consumes the long press so the item click does not also fire.
		return true;
	}

	/**
	 * 单击触发播放事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For example, progress 3 shows a toast, progress 100 with a downloaded file size of 0
		// reports that the file was removed, and progress 60 plays the partial download.
		DownloadJob job = (DownloadJob) mListView.getAdapter().getItem(position);
		FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载管理->下载视频->合集->播放->" + position);
		// 下载进度不足5时不支持观看
		if (job.getProgress() >= 5) {
			if (job.getProgress() == 100
					&& 0 == DownloadHelper.getDownloadedFileSize(job.getPath())) {
				Toast.makeText(this, R.string.file_has_been_removed,
						Toast.LENGTH_SHORT).show();
			} else {
				// 已经下载或未完成下载(播放)
				FSDld.getInstance().playVideo(job);
			}
		} else {
			Toast.makeText(this, R.string.download_can_play_rate,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 执行操作
	 **/

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButtonLayout:
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载管理->下载视频->合集->返回");
			onClickBackButton();
			break;
		// 删除按钮或者取消按钮
		case R.id.delete_layout:
			// The edit button toggles: in edit mode it leaves edit mode, otherwise it enters it.
			// Both paths clear every check and reset the count to 0.
			if (adapter != null) {
				if (adapter.deleteState) {
					cancelDelete(false);
				} else {
					cancelDelete(true);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		// 全选
		case R.id.view_select_all:
			downloadVideoSelected();
			break;
		// 删除所选
		case R.id.view_delete_num:
			// Nothing happens at a zero count, which matches the button being made unclickable
			// whenever the count is 0.
			if (adapter.deletedNum > 0) {
				deleteTip(); // 删除
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 返回按钮.
	 */
	private void onClickBackButton() {
		// In edit mode the back action only leaves edit mode and unchecks all rows; the activity
		// finishes only outside edit mode.
		if (adapter != null && adapter.deleteState) {
			cancelDelete(false);
			if(adapter.mChecked != null && adapter.mChecked.size() > 0){
				for(int i=0;i<adapter.mChecked.size();i++){
					adapter.mChecked.set(i, false);
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			this.finish();
		}
	}

	/**
	 * 处理物理按键事件，返回键退出页面或者退出编辑状态.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held key is handled, so holding back cannot leave edit mode
		// and then finish the activity in one press.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载管理->下载视频->合集->返回键");
			onClickBackButton();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 取消删除添加
	 */
	private void cancelDelete(boolean deleteState) {
		// true shows the cancel label and the select bar; false restores the edit label, hides the
		// bar and disables the delete button. Either way the count drops to 0 and every check is
		// cleared.
		adapter.deleteState = deleteState;
		if (deleteState) {
			mDeleteIcon.setTextColor(getResources().getColor(
					R.color.cancel_text));
			mDeleteIcon.setText(getString(R.string.cancel));
			mSelectAllView.setVisibility(View.VISIBLE);
			
		} else {
			mDeleteIcon
					.setTextColor(getResources().getColor(R.color.edit_text));
			mDeleteIcon.setText(getString(R.string.edit));
			if (mSelectAllView.getVisibility() == View.VISIBLE) {
				mSelectAllView.setVisibility(View.GONE);
			}
			mSelectTView.setText(getString(R.string.select_all));
			mDeleteButton.setText(getString(R.string.delete));
			mDeleteButton.setTextColor(getResources().getColor(
					R.color.edit_text));
			mDeleteButton.setClickable(false);
		}

		adapter.deletedNum = 0;
		
		if(adapter != null){
			for(int i=0;i<adapter.mChecked.size();i++){
				adapter.mChecked.set(i, false);
			}
		}
	}

	/**
	 * 设置多选下载操作页面的删除数目.
	 */
	public void setTitle() {
		// A zero count disables the delete button; a positive count is shown through
		// showUserSelecedItem.
		if (adapter.deletedNum == 0) {
			mDeleteButton.setText(getString(R.string.delete));
			mDeleteButton.setTextColor(getResources().getColor(
					R.color.edit_text));
			mDeleteButton.setClickable(false);
		} else if (adapter.deletedNum > 0) {
			showUserSelecedItem();
		}
	}

	/**
	 * 显示用户选择了的条目.
	 */
	private void showUserSelecedItem() {
		mSelectAllView.setVisibility(View.VISIBLE);
		mDeleteIcon.setText(R.string.cancel);
		mDeleteIcon.setTextColor(getResources().getColor(R.color.cancel_text));
		String content = getString(R.string.selected_count, adapter.deletedNum);
		mDeleteButton.setClickable(true);
		mDeleteButton.setText(content);
		mDeleteButton.setTextColor(getResources().getColor(R.color.cancel_text));

		// When every row is selected, for example 4 of 4, the toggle offers to deselect all;
		// otherwise it offers to select all.
		if (adapter.deletedNum == adapter.getCount()) {
			mSelectTView.setText(getString(R.string.deselect_all));
		} else {
			mSelectTView.setText(getString(R.string.select_all));
		}
	}

	/**
	 * 全选或取消全选视频.
	 */
	private void downloadVideoSelected() {
		// 未全选则全选
		if (adapter.deletedNum != adapter.getCount()) {
			// Checks every row below getCount and sets the count to getCount; the other branch
			// clears every check and sets the count to 0. The closing notifyObservers call then
			// triggers onDownloadChanged, which redraws the rows.
			String content = getString(R.string.selected_count,
					adapter.getCount());
			mDeleteButton.setClickable(true);
			mDeleteButton.setText(content);
			mDeleteButton.setTextColor(getResources().getColor(
					R.color.cancel_text));
			for (int i = 0; i < adapter.mChecked.size(); i++) {
				if (i < adapter.getCount()) {
					adapter.mChecked.set(i, true);
				}
			}
			adapter.deletedNum = adapter.getCount();
			mSelectTView.setText(getString(R.string.deselect_all));
		} else { // 取消全选
			for (int i = 0; i < adapter.mChecked.size(); i++) {
				adapter.mChecked.set(i, false);
			}
			adapter.deletedNum = 0;
			mDeleteButton.setText(getString(R.string.delete));
			mDeleteButton.setTextColor(getResources().getColor(
					R.color.edit_text));
			mDeleteButton.setClickable(false);
			mSelectTView.setText(getString(R.string.select_all));
		}

		// 刷新按钮上面的显示的提示合计
		FSDld.getInstance().notifyObservers();
	}

	/**
	 * 删除提示框.
	 */
	private void deleteTip() {
		try {
			Dialog dialog = null;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tip);
			// The message is the delete_up text, then the selected count, then delete_below; with
			// 3 selected rows, 3 sits between the two strings.
			int i = adapter.deletedNum;
			String deleteTipContent = getString(R.string.delete_up) + i
					+ getString(R.string.delete_below);
			builder.setMessage(deleteTipContent);
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载管理->下载视频->合集->删除->确定");
							new executeDelete().execute();
						}

					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载管理->下载视频->合集->删除->取消");
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 真正执行删除操作的方法.
	 */
	protected ArrayList<DownloadJob> executeDelete() {
		ArrayList<Boolean> bools = adapter.mChecked;
		// Runs in doInBackground. The observer stays deregistered until onPostExecute registers it
		// again, so change notices from the deletes below do not post list refreshes in the middle
		// of the deletion.
		FSDld.getInstance().deregisterDownloadObserver(this);
		ArrayList<DownloadJob> jobs = adapter.getList();
		ArrayList<DownloadJob> needToDels = new ArrayList<DownloadJob>();
		// Checked positions map to the adapter list by index; a checked position at or past the
		// end of the job list is ignored.
		for (int pos = 0; pos < bools.size(); pos++) {
			if (bools.get(pos) && pos < jobs.size()) {
				DownloadJob job = jobs.get(pos);
				needToDels.add(job);
			}
		}
		for (DownloadJob job : needToDels) {
			FSDld.getInstance().deleteDownload(job);
		}
		// The jobs leave the adapter's list in onPostExecute, on the UI thread.
		return needToDels;
	}

	/**
	 * 删除异步线程类
	 */
	class executeDelete extends AsyncTask<Object, Object, Object> {
		// 在子线程执行前
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled by the user, so it stays up until onPostExecute
			// closes it.
			showLoadingView(DownloadJobActivity.this, false, R.string.deleting);
		}

		// 在UI线程执行结果

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			ArrayList<DownloadJob> jobs = adapter.getList();
			for (DownloadJob job : (ArrayList<DownloadJob>) result) {
				jobs.remove(job);
			}
			// Once the folder has no jobs left, its entry is removed from FSDld's download list by
			// mediaId.
			if (jobs.size() == 0) {
				SparseArrayUtils.remove(mediaId,
						FSDld.getInstance().getAllDownloads());
			}
			adapter.notifyDataSetChanged();
			cancelLoadingView();
			Toast.makeText(DownloadJobActivity.this, R.string.delete_success,
					Toast.LENGTH_SHORT).show();
			// mSizeManager is a static field of DownloadActivity and is checked for null; when it
			// is set, the storage size is recalculated.
			if (null != DownloadActivity.mSizeManager) {
				DownloadActivity.mSizeManager.ansynHandlerSdcardSize();
			}

			cancelDelete(false);
			// cancelDelete has just turned edit mode off, so onClickBackButton finishes the
			// activity here; for example, deleting 4 of 5 jobs leaves 1 and closes the screen.
			if (adapter.getCount() <= 1) {
				onClickBackButton();
			}

			FSDld.getInstance().registerDownloadObserver(DownloadJobActivity.this);
			// After registering again, notifying both observables refreshes this list and every
			// other registered observer after the delete.
			FSDld.getInstance().notifyObservers();
			DownloadObservable.getInstance().notifyObservers();
		}

		// 在子线程执行
		@Override
		protected Object doInBackground(Object... params) {
			return executeDelete();
		}
	}

	/**
	 * 显示加载视图方法
	 * 
	 * @param cancelable
	 *            是否可以点击空白处取消
	 */
	public void showLoadingView(Context context, boolean cancelable, int tipStr) {
		// Each call builds a new dialog and replaces the reference in mTipDialog, so the isShowing
		// check below sees a dialog that has not been shown yet.
		mTipDialog = new Dialog(context, R.style.waiting);
		mTipDialog.setContentView(R.layout.dialog_waiting);

		TextView textView = (TextView) mTipDialog
				.findViewById(R.id.waiting_text);
		textView.setText(tipStr);

		mTipDialog.setCanceledOnTouchOutside(cancelable);
		mTipDialog.setCancelable(cancelable);
		if (!mTipDialog.isShowing())
			mTipDialog.show();
	}

	/**
	 * 取消加载视图方法
	 */
	public void cancelLoadingView() {
		// Cancelling is skipped once the activity is finishing, and any exception from cancel is
		// swallowed.
		if (mTipDialog != null && mTipDialog.isShowing() && !isFinishing()) {
			try {
				mTipDialog.cancel();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 切换显示sd卡已满视图方法
	 * 
	 * @param isShow
	 *            是否显示
	 */
	public void toggleSDFullView(boolean isShow) {
		if (isShow) {
			mSDFullView.setVisibility(View.VISIBLE);
		} else {
			mSDFullView.setVisibility(View.GONE);
		}
	}

}
