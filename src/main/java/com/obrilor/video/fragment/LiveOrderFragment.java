/*
 * Lists the live-program reservations stored in FSLocal and lets the user select and delete them,
 * cancelling each one's alarm and notification. getData reads the database synchronously whenever
 * the fragment is resumed and visible. It rebuilds the adapter, tells the hosting activity whether
 * there is data and posts a delayed message that ends the pull-to-refresh. The edit state in
 * isDelete is driven from outside through updateDeleteView, handleDeleteOnClick,
 * handleSelectAllClick and handleBackOnClick, while the select-all row, its label and the delete
 * button live in the activity's layout. All of these except handleBackOnClick dereference
 * mAdapter, so they need an adapter built by a load that found reservations.
 */
package com.obrilor.video.fragment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSNoContentView;
import com.obrilor.video.activity.ChannelLiveActivity;
import com.obrilor.video.activity.LivePlayEpgActivity;
import com.obrilor.video.adapter.LiveOrderAdapter;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.receiver.FSAlarmReceiver;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zhadui.jl.R;

import java.util.ArrayList;

/**
 * 预约fragment
 *
 */
public class LiveOrderFragment extends LiveBaseFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "LiveOrderFragment";
	private LiveOrderAdapter mAdapter;
	private LinearLayout mSelectAllView;
	private TextView mDeleteBtn;
	private FSNoContentView mNoContentView;
	private TextView mSelectTv;
	/**
	 * True while the list is in edit mode; the adapter receives the same flag through setDelete.
	 */
	public boolean isDelete;
	private static final int REFRESH = 1;
	/**
	 * Delay in milliseconds before REFRESH ends the pull-to-refresh animation.
	 */
	private static final int INTERNAL = 500;
	
	public LiveOrderFragment() {
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initActivityView();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before the fragment resumes, onResume loads the data once its views exist.
		if(isVisibleToUser && isResumed()){
			getData();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(getUserVisibleHint()){
			getData();
		}
	}
	
	
	/**
	 * These views belong to the activity layout, not this fragment's, so they are looked up once
	 * the activity is created, before the base class's first load uses them.
	 */
	private void initActivityView(){
		mSelectAllView = (LinearLayout) getActivity().findViewById(R.id.live_select_view);
		mSelectTv = (TextView)getActivity().findViewById(R.id.view_select_all);
		mDeleteBtn = (TextView)getActivity().findViewById(R.id.view_delete_num);
	}

	/**
	 * 刷新数据
	 */
	@Override
	void loadData() {
		getData();
	}
	
	/**
	 * 获取数据
	 */
	private void getData(){
		// The database read is synchronous, so no loading indicator is kept.
		showLoading(false);
		ArrayList<FSDbLiveOrderEntity> list = getOrderFromDb();
		if(list == null || list.size() == 0){
			// When the host is a ChannelLiveActivity, callbackActivity also leaves edit mode, so
			// each reload drops any selection.
			callbackActivity(false);
			showNoContentView();
		}else{
			callbackActivity(true);
			// The empty-state view is looked up lazily on first use, either here or in
			// showNoContentView.
			if(mNoContentView == null){
				mNoContentView = (FSNoContentView)getView().findViewById(R.id.live_no_content);
			}
			mNoContentView.setVisibility(View.GONE);
			// A fresh adapter is built on each load, so check flags held by the old one are
			// discarded.
			mAdapter = new LiveOrderAdapter(list, getActivity());
			mRefreshListView.setAdapter(mAdapter);
			mAdapter.setToggleOnClick(mToggleOnClick);
		}
		
		// Removing any pending REFRESH first leaves at most one queued, so rapid reloads end the
		// refresh 500 ms after the last call.
		mHandler.removeMessages(REFRESH);
		mHandler.sendEmptyMessageDelayed(REFRESH, INTERNAL);
	}

	@Override
	void setListener() {
		mRefreshListView.setOnRefreshListener(mRefreshListener);
		mRefreshListView.setOnItemClickListener(this);
	}
	
	/**
	 * 下拉刷新
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName+"->预约->下拉刷新");
			loadData();
		}
	};

	/**
	 * 从数据库获取数据
	 * @return
	 */
	private ArrayList<FSDbLiveOrderEntity> getOrderFromDb(){
		return (ArrayList<FSDbLiveOrderEntity>) FSLocal
				.getInstance().getAllLiveOrder();
	}
	
	/**
	 * 重新载入数据
	 */
	public void reLoadData() {
		loadData();
	}
	
	/**
	 * item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FSDbLiveOrderEntity entity = (FSDbLiveOrderEntity)parent.getAdapter().getItem(position);
		FSLogger.getInstance().logi(FSLogger.LT.ACTION, "直播->预约->" + position);
		// Opens the epg player with the reservation's id plus the current channel id and code; the
		// remaining fields are null or 0.
		FSEnterMediaEntity liveEntity = new FSEnterMediaEntity(entity.getId(), null, null, 0, mChannelId, mChannelCode, null);
		LivePlayEpgActivity.start(getActivity(), liveEntity);
	}
	
	/**
	 * Toggles edit mode. Leaving goes through revertDeleteState, which clears selections, while
	 * entering refreshes the delete button, select-all row and its label. Needs mAdapter to be
	 * set.
	 */
	public void updateDeleteView() {
		if (isDelete) {// 编辑->取消
			isDelete = false;
			revertDeleteState();
		} else {// 取消->编辑
			isDelete = true;
			setEditBtnAndDeleteIcon();
		}
		FSLogcat.e(TAG, "isDelete===" + isDelete);
		mAdapter.setDelete(isDelete);
		mAdapter.notifyDataSetChanged();
	}


	/**
	 * 点击编辑按钮，操作删除文字变化
	 */
	private void setEditBtnAndDeleteIcon(){
		setDeleteButton();
		setEditView();
		setSelectView();
	}
	
	/**
	 * <p>描述：设置删除按钮的状态</p>
	 */
	private void setDeleteButton(){
		// With 3 rows checked, the button shows selected_count formatted with 3 and is clickable.
		// With none checked, it reads delete and ignores taps.
		if(null != mAdapter){
			if(mAdapter.getSelectCount() > 0){
				String content = getString(R.string.selected_count,mAdapter.getSelectCount());
				mDeleteBtn.setClickable(true);
				mDeleteBtn.setText(content);
				mDeleteBtn.setTextColor(getResources().getColor(R.color.cancel_text));
			}else{
				mDeleteBtn.setText(getString(R.string.delete));
				mDeleteBtn.setTextColor(getResources().getColor(R.color.edit_text));
				mDeleteBtn.setClickable(false);
			}
		}
	}
	
	/**
	 * 设置是否显示其他的视图
	 */
	private void setEditView(){
		if(isDelete){
			mSelectAllView.setVisibility(View.VISIBLE);
			// Pull-to-refresh is off while editing, which also stops a reload from rebuilding the
			// adapter in the middle of a selection.
			mRefreshListView.setPullToRefreshEnabled(false);
		}else{
			mSelectAllView.setVisibility(View.GONE);
			mRefreshListView.setPullToRefreshEnabled(true);
		}
	}
	
	/**
	 * 设置选择全部视图
	 */
	private void setSelectView(){
		if(null != mAdapter){
			// When every row is checked, the label offers deselect-all; an adapter with zero rows
			// also matches, since 0 == 0.
			if(mAdapter.getSelectCount() == mAdapter.getCount()){
				mSelectTv.setText(getString(R.string.deselect_all));
			}else{
				mSelectTv.setText(getString(R.string.select_all));
			}
		}
	}
	
	/**
	 * 退出编辑状态
	 */
	public void revertDeleteState() {
		isDelete = false;
		if(null != mAdapter){
			// Clears the edit flag and selections on the adapter before the views are refreshed,
			// so the button and labels show the unselected state.
			mAdapter.setDelete(false);
			mAdapter.deselectAll();
		}
		setEditBtnAndDeleteIcon();
		mSelectTv.setText(getString(R.string.select_all));
	}
	
	public void handleDeleteOnClick(){
		// The dialog only appears in edit mode with at least one row checked; the adapter is
		// redrawn either way.
		if( isDelete && mAdapter.getSelectCount() > 0){
			showDeleteTip();
		}

		mAdapter.setDelete(isDelete);
		mAdapter.notifyDataSetChanged();
	}
	
	public boolean hasData(){
		return mAdapter != null && mAdapter.getCount() != 0;
	}
	
	public void handleSelectAllClick(){
		if(mAdapter.getSelectCount() != mAdapter.getCount()){
			mAdapter.selectAll();
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, "直播->预约->" + getString(R.string.edit) + "->全选");
		}else{
			mAdapter.deselectAll();
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, "直播->预约->" + getString(R.string.edit) + "->取消全选");
		}
		setEditBtnAndDeleteIcon();
	}
	
	/**
	 * <p>
	 * 描述：显示删除提示对话框
	 * </p>
	 */
	private void showDeleteTip(){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.tip);
			String deleteTipContent = getString(R.string.delete_count, mAdapter.getSelectCount());
			builder.setMessage(deleteTipContent);
			builder.setPositiveButton(getString(R.string.ok),new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Order matters: delete reads the adapter's check flags, so revertCheckList
					// runs only afterwards.
					delete();
					mAdapter.revertCheckList();
					isDelete = false;
					mAdapter.setDelete(false);
					mAdapter.notifyDataSetChanged();
					setEditBtnAndDeleteIcon();
					// Reports whether rows remain, which also reverts the delete state through
					// callbackActivity.
					callbackActivity(hasData());
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			Dialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
		}
	}

	private void callbackActivity(boolean hasData){
		try{
			// The cast fails for any other host activity, and a detached fragment throws on the
			// call. The exception is swallowed and revertDeleteState is then skipped as well.
			ChannelLiveActivity activity = (ChannelLiveActivity)getActivity();
			activity.callback(hasData);
			revertDeleteState();
		}catch(Exception e){
			
		}
	}
	
	/**
	 * 删除按钮，刷新列表
	 */
	private void delete(){
		ArrayList<Boolean> bools = mAdapter.mChecked;
		ArrayList<FSDbLiveOrderEntity> jobs = mAdapter.getList();
		if(jobs == null || jobs.size() == 0){
			return ;
		}
		try{
			// When all rows are checked, the bulk path runs, and one database call removes every
			// reservation.
			if(mAdapter.getSelectCount() == jobs.size()){
				FSLocal.getInstance().delAllLiveOrder();
				// Alarms are cancelled before jobs.clear(), because cannelAllAlarm walks the same
				// adapter list and would find it empty afterwards.
				cannelAllAlarm();
				//修改adapter数据
				jobs.clear();
			}else{
				for(int pos = 0; pos < bools.size(); pos++){
					// Check flags are matched to rows by index, and the pos < jobs.size() test
					// skips flags beyond the end of the list.
					if (bools.get(pos) && pos < jobs.size() ) {
						FSDbLiveOrderEntity entity = jobs.get(pos);
						FSLocal.getInstance().delLiveOrder(entity);
						cannelAlarm(entity);
					}
				}
				//修改adapter数据
				ArrayList<FSDbLiveOrderEntity> list = getOrderFromDb();
				mAdapter.setList(list);
				mAdapter.notifyDataSetChanged();
			}
			Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
			if(mAdapter.getList() == null || mAdapter.getList().size() == 0){
				showNoContentView();
			}
		}catch(Exception e){
			// Any failure, such as a non-numeric epg id in cannelAlarm, is logged and skips both
			// the success toast and the empty-state check.
			FSLogcat.e(TAG, "error:", e);
		}
	}
	
	protected void showNoContentView(){
		if(mNoContentView == null){
			mNoContentView = (FSNoContentView)getView().findViewById(R.id.live_no_content);
		}
		mNoContentView.setVisibility(View.VISIBLE);
	}

	/**
	 * 用户点击返回键的处理
	 * 
	 * @return true 自己处理完点击事件,false 由activity处理
	 */
	public boolean handleBackOnClick() {
		// Returns true in edit mode so the activity does not also handle the back press.
		if (isDelete) {
			revertDeleteState();
			if (mSelectAllView.getVisibility() == View.VISIBLE) {
				mSelectAllView.setVisibility(View.GONE);
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 取消全部预约
	 */
	private void cannelAllAlarm(){
		ArrayList<FSDbLiveOrderEntity> jobs = mAdapter.getList();
		for(FSDbLiveOrderEntity entity : jobs){
			cannelAlarm(entity);
		}
	}
	
	/**
	 * 取消单个的预约
	 * @param entity
	 */
	private void cannelAlarm(FSDbLiveOrderEntity entity){
		Intent intent =new Intent(getActivity(), FSAlarmReceiver.class);
        // The epg id must parse as an int, because it becomes both the PendingIntent request code
        // and the notification id. For example, epg id 42 cancels alarm request 42 and
        // notification 42.
        int notifyId = Integer.parseInt(entity.getEpgId());
		PendingIntent sender=PendingIntent.getBroadcast(getActivity(), notifyId, intent, 0);
        AlarmManager am;
        am=(AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.cancel only removes an alarm whose PendingIntent matches this receiver
        // intent and request code.
        am.cancel(sender);
        
        //取消消息机制
        cannelNotification(notifyId);
	}
	
	/**
	 * 通知机制中的推送消息
	 * @param notifyId 消息id
	 */
	private void cannelNotification(int notifyId){
		try {
			NotificationManager notificationManager=(NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notifyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected LiveOrderAdapter.ToggleOnClick mToggleOnClick = new LiveOrderAdapter.ToggleOnClick() {
		@Override
		public void notityButtonClick() {
			// Each toggle reported by the adapter refreshes the delete count, edit views and
			// select-all label.
			setEditBtnAndDeleteIcon();
		}
	};
	
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case REFRESH:
				mRefreshListView.onRefreshComplete();
				break;
			}
		}
	};
}
