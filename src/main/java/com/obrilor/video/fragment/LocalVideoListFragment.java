/*
 * Lists the device's local videos from the FSLocal database in a ListView, rescans storage on
 * request, plays a tapped video and runs a multi-select delete mode. getDataFromDB loads the list
 * into a new LocalVideoAdapter. A background ScanLocalVideoThread reports through
 * LocalVideoHandler, which reloads from the database when the scan ends. The adapter's checked
 * list runs parallel to mLocalVideoList by index, and the adapter's user delete count decides
 * whether a delete clears the whole table or only the checked rows. Views are looked up in the
 * host activity, so initView must run before any other method touches them.
 */
package com.obrilor.video.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.video.activity.DownloadActivity;
import com.obrilor.video.activity.LocalPlayActivity;
import com.obrilor.video.adapter.LocalVideoAdapter;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.task.FSExecutor;
import com.obrilor.video.thread.ScanLocalVideoThread;
import com.zhadui.jl.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoListFragment extends FSBaseFragment implements OnItemClickListener, OnItemLongClickListener {

	/**
	 * Codes the scan thread sends to mHandler. Only SCAN_OVER triggers a reload from the database.
	 */
	public static final int MESSAGE_SCAN_BEGIN = 1;
	public static final int MESSAGE_SCAN_OVER = 2;


	private DownloadActivity mContext;
	private TextView mDeleteIcon;
	private LinearLayout mRefreshLayout;
	private TextView mRefreshIcon;
	private ListView mLocalVideoListView;
	/**
	 * The same instance is handed to the adapter, so index i here matches index i of the adapter's
	 * checked list, which the delete loops rely on.
	 */
	private List<FSDbLocalVideoEntity> mLocalVideoList = null;
	private TextView mScanTipContent;
	private RelativeLayout mScanTipLayout;
	public LocalVideoAdapter mLocalVideoAdapter;
	/**
	 * Only LocalVideoHandler writes this: true on SCAN_BEGIN, false on SCAN_OVER.
	 */
	public boolean isScaning;

	private LinearLayout mSelectAllView;
	private TextView mDeleteButton;
	private TextView mSelectTView;
	private Handler mHandler;
	/**
	 * Static, so a running scan outlives this fragment instance. initData reattaches to it, and
	 * SCAN_OVER clears it.
	 */
	private static ScanLocalVideoThread mScanLocalVideoThread = null;
	private Dialog mTipDialog;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.localvideo_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView has to come first, because initData and setListener both use the views it
		// finds.
		initView();
		initData();
		setListener();
	}

	private void initView() {
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof DownloadActivity) {
			// mContext is set only when the host is a DownloadActivity.
			mContext = (DownloadActivity) getActivity();
		}
		mHandler = new LocalVideoHandler();
		mDeleteIcon = (TextView) mContext.findViewById(R.id.deleteicon);
		mRefreshIcon = (TextView) mContext.findViewById(R.id.refreshicon);
		mRefreshLayout = (LinearLayout) mContext.findViewById(R.id.refresh_layout);
		mLocalVideoListView = (ListView) mContext.findViewById(R.id.localvideo_listview);
		mScanTipContent = (TextView) mContext.findViewById(R.id.tip_content);
		mScanTipLayout = (RelativeLayout) mContext.findViewById(R.id.tiplayout);
		mSelectAllView = (LinearLayout) getActivity().findViewById(R.id.list_select_view);
		mDeleteButton = (TextView) getActivity().findViewById(R.id.view_delete_num);
		mSelectTView = (TextView) getActivity().findViewById(R.id.view_select_all);
	}

	private void initData() {
		// If a scan is already running, this shows the scanning tip and points the thread at this
		// instance's handler, so SCAN_OVER reaches the live fragment. Otherwise it reads the
		// database.
		if (ScanLocalVideoThread.mIsScaning && mScanLocalVideoThread != null) {
			showScanTipLayout(R.string.scaning);
			mScanLocalVideoThread.setHandler(mHandler);

		} else {
			getDataFromDB();
		}

	}

	private void getDataFromDB() {
		mLocalVideoList = FSLocal.getInstance().getAllLocalVideos();
		// Each load builds a fresh adapter, and initChecked resets the selection. On a null or
		// empty list only the nolocaldata tip is shown, and the previous adapter field is kept.
		if (mLocalVideoList != null && mLocalVideoList.size() > 0 && mScanTipLayout != null && mLocalVideoListView != null) {
			mLocalVideoAdapter = new LocalVideoAdapter(mContext, mLocalVideoList);
			mLocalVideoAdapter.initChecked();
			mLocalVideoListView.setAdapter(mLocalVideoAdapter);
			mScanTipLayout.setVisibility(View.GONE);
			mLocalVideoListView.setVisibility(View.VISIBLE);
		} else {
			showScanTipLayout(R.string.nolocaldata);
		}
	}

	private void setListener() {
		mLocalVideoListView.setOnItemClickListener(this);
		mLocalVideoListView.setOnItemLongClickListener(this);
	}

	/**
	 * Handles scan progress on the thread that created it, the one running onActivityCreated.
	 */
	@SuppressLint("HandlerLeak")
	private class LocalVideoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MESSAGE_SCAN_BEGIN:
					isScaning = true;
					break;
				case MESSAGE_SCAN_OVER:
					isScaning = false;
					// Records that at least one scan has completed.
					FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_LOCAL_VIDEO_HAS_SCANED, true);
					if (mRefreshLayout != null) {
						mRefreshLayout.setClickable(true);
						// Makes refresh usable again and stops any animation on its icon before
						// the list is reloaded.
						mRefreshIcon.clearAnimation();
					}
					getDataFromDB();
					// Dropping the static reference makes the next initData read the database
					// instead of reattaching to a finished thread.
					mScanLocalVideoThread = null;
					break;

			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mLocalVideoList directly.
		FSDbLocalVideoEntity localVideo = mLocalVideoList.get(position);
		final File video = new File(localVideo.getPath());
		FSLogger.getInstance().logi(FSLogger.LT.ACTION,"本地视频->任务点击->" + localVideo.getName());
		// If the file is gone, its database row is removed and the list is reloaded, so stale
		// entries vanish when tapped.
		if (!video.exists()) {
			Toast.makeText(mContext, R.string.file_has_been_removed, Toast.LENGTH_SHORT).show();
			List<FSDbLocalVideoEntity> entity = new ArrayList<FSDbLocalVideoEntity>();
			entity.add(localVideo);
			FSLocal.getInstance().deleteLocalVideos(entity);
			getDataFromDB();
		} else {

			Intent intent = new Intent(mContext, LocalPlayActivity.class);
			// The player receives the file path under "rwa_data" and a from_type of 2.
			intent.putExtra("rwa_data", localVideo.getPath());
			intent.putExtra("from_type", 2);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);

		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// The pattern means no initial delay, then a 20 ms buzz.
		long[] vibratorPatter = { 0, 20 };
		Vibrator vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(vibratorPatter, -1);// 第二个参数为0时脉冲循环，为-1时不循环只震动这一次
		}
		FSLogger.getInstance().logi(FSLogger.LT.ACTION,"本地视频->长按->" + position);
		// Only the first long press enters delete mode, with the pressed row pre-checked and the
		// count set to 1. Later long presses only vibrate and log. Returning true consumes the
		// event, so no click follows.
		if (!mLocalVideoAdapter.isDeleteState()) {
			mLocalVideoAdapter.setDeleteState(true);
			ArrayList<Boolean> list = mLocalVideoAdapter.getmCheckedList();
			// The bounds check keeps a short checked list from throwing.
			if (list != null && position < list.size()) {
				list.set(position, true);
			}
			mLocalVideoAdapter.setmUserDeleteNum(1);
			mLocalVideoAdapter.showUserSelecedItem();
			setRefreshIconVisible(false);
			mLocalVideoAdapter.notifyDataSetChanged();
		}
		return true;
	}

	public void refresh() {
		String status = Environment.getExternalStorageState();
		// Scanning needs mounted external storage; otherwise only a toast appears.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			showScanTipLayout(R.string.scaning);
			if (mContext != null) {
				// The thread is stored statically and run on the shared executor. Its result
				// arrives later as MESSAGE_SCAN_OVER.
				mScanLocalVideoThread = new ScanLocalVideoThread(mContext, mHandler);
				FSExecutor.getInstance().submit(mScanLocalVideoThread);
			}
		} else {
			Toast.makeText(mContext, R.string.nolocaldata, Toast.LENGTH_SHORT).show();
		}

	}

	public void showScanTipLayout(int strId) {
		// Swaps the list for the tip text. It does nothing once the views have been nulled in
		// onDestroy.
		if (mScanTipLayout != null && mScanTipContent != null && mLocalVideoListView != null) {
			mLocalVideoListView.setVisibility(View.GONE);
			mScanTipContent.setText(strId);
			mScanTipLayout.setVisibility(View.VISIBLE);
		}
	}
	public void showLoadingView(int strId) {
		// Each call builds a new dialog and overwrites mTipDialog. It cannot be dismissed by touch
		// or back, so it stays until cancelLoadingView.
		mTipDialog = new Dialog(mContext, R.style.waiting);
		mTipDialog.setContentView(R.layout.dialog_waiting);
		TextView view = (TextView) mTipDialog.findViewById(R.id.waiting_text);
		view.setText(strId);
		mTipDialog.setCanceledOnTouchOutside(false);
		mTipDialog.setCancelable(false);
		if (!mTipDialog.isShowing()) {
			mTipDialog.show();
		}
	}

	private void cancelLoadingView() {
		if (mTipDialog != null && mTipDialog.isShowing()) {
			mTipDialog.cancel();
		}
	}


	public void showDeleteTip(LocalVideoAdapter localVideoAdapter) {
		try{
		if (mContext != null) {
			// The message is delete_up, then the count, then delete_below. With 3 selected it
			// reads delete_up + "3" + delete_below.
			String content = mContext.getString(R.string.delete_up) + localVideoAdapter.getmUserDeleteNum() + mContext.getString(R.string.delete_below);
			AlertDialog builder = new AlertDialog.Builder(mContext).setTitle(R.string.tip).setMessage(content)
					.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							FSLogger.getInstance().logi(FSLogger.LT.ACTION,"本地视频->删除->确认对话框->确定");
							// Confirming starts the background delete; cancel only logs.
							new DeleteLocalVideoTask().execute();
						}
					}).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							FSLogger.getInstance().logi(FSLogger.LT.ACTION,"本地视频->删除->确认对话框->取消");
						}
					}).create();
			builder.show();
		}
		}catch (Exception e)
		{
			// Any failure while building or showing the dialog is printed and otherwise ignored.
			e.printStackTrace();
		}
	}

	public void updateDeleteView() {
		// Acts as the edit button toggle. In delete mode it leaves the mode and shows refresh.
		// Otherwise it enters delete mode only when the adapter has rows.
		if (mLocalVideoAdapter != null) {
			if (mLocalVideoAdapter.isDeleteState()) {
				setRefreshIconVisible(true);
				deleteStatusChanage(false);
			} else {
				if (mLocalVideoAdapter.getCount() > 0) {
					setRefreshIconVisible(false);
					deleteStatusChanage(true);
				}
			}
		}
	}

	/**
	 * true turns the edit icon into cancel and shows the select-all bar. false restores the labels
	 * and disables the delete button. Both paths zero the count and uncheck every row.
	 */
	private void deleteStatusChanage(boolean flag) {
		mLocalVideoAdapter.setDeleteState(flag);
		mLocalVideoAdapter.notifyDataSetChanged();
		if (flag) {
			mDeleteIcon.setTextColor(getResources().getColor(R.color.cancel_text));
			mDeleteIcon.setText(getString(R.string.cancel));
			mSelectAllView.setVisibility(View.VISIBLE);
		} else {
			mDeleteIcon.setTextColor(getResources().getColor(R.color.edit_text));
			mDeleteIcon.setText(getString(R.string.edit));
			if (mSelectAllView.getVisibility() == View.VISIBLE) {
				mSelectAllView.setVisibility(View.GONE);
			}
			mSelectTView.setText(getString(R.string.select_all));
			mDeleteButton.setText(getString(R.string.delete));
			mDeleteButton.setTextColor(getResources().getColor(R.color.edit_text));
			mDeleteButton.setClickable(false);
		}
		mLocalVideoAdapter.setmUserDeleteNum(0);
		if (mLocalVideoAdapter != null) {
			for (int i = 0; i < mLocalVideoAdapter.getmCheckedList().size(); i++) {
				mLocalVideoAdapter.getmCheckedList().set(i, false);
			}
		}
	}

	public void setRefreshIconVisible(boolean enable) {
		if (mRefreshLayout != null) {
			if (enable) {
				mRefreshLayout.setVisibility(View.VISIBLE);
			} else {
				mRefreshLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clears the adapter's delete state and selection only; refresh visibility and toolbar labels
	 * are left as they are.
	 */
	public void handleBackOnDelete() {
		if (mLocalVideoAdapter.isDeleteState() && mLocalVideoAdapter.getCount() > 0) {
			mLocalVideoAdapter.setDeleteState(false);
			mLocalVideoAdapter.setmUserDeleteNum(0);
			mLocalVideoAdapter.initChecked();
			mLocalVideoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A full exit from delete mode: adapter state, refresh visibility and toolbar views are all
	 * reset.
	 */
	public void resetDeleteList() {
		if (mLocalVideoAdapter.isDeleteState()) {
			mLocalVideoAdapter.setDeleteState(false);
			mLocalVideoAdapter.setmUserDeleteNum(0);
			mLocalVideoAdapter.initChecked();
			mLocalVideoAdapter.notifyDataSetChanged();
			setRefreshIconVisible(true);
			deleteStatusChanage(false);
		}
	}

	/**
	 * onPreExecute shows the waiting dialog on the main thread. doInBackground deletes files and
	 * rows. onPostExecute closes the dialog, exits delete mode and rebinds the list.
	 */
	private class DeleteLocalVideoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView(R.string.deleting);
		}

		@Override
		protected Void doInBackground(Void... params) {
			executeDelete();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			cancelLoadingView();
			// Runs against the old adapter before it is replaced below.
			resetDeleteList();
			mLocalVideoList = FSLocal.getInstance().getAllLocalVideos();
			mLocalVideoAdapter = new LocalVideoAdapter(mContext, mLocalVideoList);
			mLocalVideoListView.setAdapter(mLocalVideoAdapter);
			// If the delete leaves nothing, the tip is shown instead of an empty list.
			if (mLocalVideoList == null || mLocalVideoList.size() <= 0) {
				showScanTipLayout(R.string.nolocaldata);
			}
		}
	}

	private void executeDelete() {
		if (mLocalVideoAdapter != null) {
			// When the selected count equals the row count, for example 5 of 5, the whole table is
			// cleared in one call. Otherwise only the checked rows are removed.
			if (mLocalVideoAdapter.getmUserDeleteNum() == mLocalVideoAdapter.getCount()) {
				deleteAllLocalVideo();
			} else {
				deleteLocalVideoFiles();
			}
		}
	}

	/**
	 * Files are removed only for checked entries, then deleteAllVideos clears every row.
	 */
	private void deleteAllLocalVideo() {
		final int allSize = mLocalVideoList.size();
		for (int i = 0; i < allSize; i++) {

			FSDbLocalVideoEntity localVideo = mLocalVideoList.get(i);
			if (mLocalVideoAdapter.getmCheckedList().get(i)) {
				final File video = new File(localVideo.getPath());
				video.delete();
			}
		}
		FSLocal.getInstance().deleteAllVideos();
	}

	private void deleteLocalVideoFiles() {
		// Checked entities are collected while their files are deleted, then removed from the
		// database in a single call.
		List<FSDbLocalVideoEntity> deleteItems = new ArrayList<FSDbLocalVideoEntity>();
		final int allSize = mLocalVideoList.size();
		for (int i = 0; i < allSize; i++) {

			FSDbLocalVideoEntity localVideo = mLocalVideoList.get(i);
			if (mLocalVideoAdapter.getmCheckedList().get(i)) {
				deleteItems.add(localVideo);
				final File video = new File(localVideo.getPath());
				video.delete();
			}
		}
		FSLocal.getInstance().deleteLocalVideos(deleteItems);
	}

	/**
	 * Toggles select-all. If not every row is checked, all are checked and the count becomes the
	 * total; with 4 rows the button shows selected_count formatted with 4 and becomes clickable.
	 * If every row is already checked, everything is cleared and the button is disabled.
	 */
	public void localVideoSelected() {
		if (mLocalVideoAdapter != null) {
			int totalNum = mLocalVideoAdapter.getCount();
			ArrayList<Boolean> selected = mLocalVideoAdapter.getmCheckedList();
			if (mLocalVideoAdapter.getmUserDeleteNum() != mLocalVideoAdapter.getCount()) {
				mLocalVideoAdapter.setmUserDeleteNum(totalNum);
				String content = getString(R.string.selected_count, totalNum);
				mDeleteButton.setClickable(true);
				mDeleteButton.setText(content);
				mDeleteButton.setTextColor(getResources().getColor(R.color.cancel_text));
				mSelectTView.setText(getString(R.string.deselect_all));
				for (int i = 0; i < totalNum; i++) {
					selected.set(i, true);
				}

			} else {
				mLocalVideoAdapter.setmUserDeleteNum(0);
				for (int i = 0; i < totalNum; i++) {
					selected.set(i, false);
				}
				mDeleteButton.setText(getString(R.string.delete));
				mDeleteButton.setTextColor(getResources().getColor(R.color.edit_text));
				mDeleteButton.setClickable(false);
				mSelectTView.setText(getString(R.string.select_all));
			}
			// The same list object that was modified is handed back to the adapter before the
			// redraw.
			mLocalVideoAdapter.setmChecked(selected);
			mLocalVideoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		// Releases view and adapter references. The static scan thread is kept, so a running scan
		// can be reattached.
		mDeleteIcon = null;
		mRefreshLayout = null;
		mRefreshIcon = null;
		mLocalVideoListView = null;
		mScanTipContent = null;
		mLocalVideoAdapter = null;
		mHandler = null;
		if (mLocalVideoList != null) {
			// Clearing also empties the list the adapter was given, since it is the same instance.
			mLocalVideoList.clear();
		}
		mLocalVideoList = null;
		super.onDestroy();
	}
}
