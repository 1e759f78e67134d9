/*
 * Shows the program schedule for one channel and date in a pull-to-refresh list. loadData sends
 * the channel id and a date code to FSDas, with mDasHandler as the callback. A successful reply
 * goes through onRequestSuccess, which either shows the no-data text or builds a LiveEpgAdapter
 * and scrolls to its selected row. Pulling the list reruns loadData, and failed requests map error
 * codes onto the inherited error view.
 */
package com.obrilor.video.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.adapter.LiveEpgAdapter;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSLiveEpgDateEntity;
import com.obrilor.video.entity.FSLiveEpgEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zhadui.jl.R;

import java.util.ArrayList;

/**
 * 直播节目单fragment
 *
 */
public class LiveEpgFragment extends LiveBaseFragment {
	private static final String TAG = "LiveEpgFragment";
	private FSLiveEpgDateEntity.Week mWeek;
	private String mId;
	private String mTv;
	private String mDateCode;
	
	private TextView mNoEpg;
	public LiveEpgFragment(){
		
	}

	/**
	 * Only this factory fills the week, id and tv fields. The no-arg constructor leaves them null;
	 * id, tv and the week code are then read back from the arguments.
	 */
	public static LiveEpgFragment newInstance(int position, FSLiveEpgDateEntity.Week week, String id, String tv) {
		LiveEpgFragment f = new LiveEpgFragment();
		f.mWeek = week;
		f.mId = id;
		f.mTv = tv;
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("tv", tv);
		args.putString("datecode", week == null ? null : week.getCode());
		f.setArguments(args);
		return f;
	}

	/**
	 * Fills only fields that are still null, so values set by newInstance win. After the fragment
	 * is recreated through the no-arg constructor, id, tv and date code come from the arguments
	 * but mWeek stays null, which is why loadData falls back to mDateCode.
	 */
	private void restoreArguments() {
		Bundle args = getArguments();
		if (args == null) return;
		if (mId == null) mId = args.getString("id");
		if (mTv == null) mTv = args.getString("tv");
		if (mDateCode == null) mDateCode = args.getString("datecode");
	}
	
	@Override
	protected void initView(){
		super.initView();
		mNoEpg = (TextView)getView().findViewById(R.id.live_no_data);
	}

	/**
	 * 刷新数据
	 */
	@Override 
	void loadData() {
		try {
			restoreArguments();
			// With a null week and no saved code, an empty datecode is sent and the request still goes out.
			String path = FSDas.getInstance().get(
					FSDasReq.PL_LIVE_EPG,
					FSHttpParams.newParams()
					            .put("id", mId)
					            .put("datecode", mWeek == null ? (mDateCode == null ? "" : mDateCode) : mWeek.getCode()), mDasHandler);
			FSLogcat.e(TAG, path);
		} catch (FSDasException e) {
			// A request that cannot be issued still ends the refresh gesture and hides loading, so
			// neither indicator stays on screen.
			mRefreshListView.onRefreshComplete();
			showLoading(false);
		}
	}

	@Override
	void setListener() {
		mRefreshListView.setOnRefreshListener(mRefreshListener);
		// Rows are not clickable and use a transparent selector, so the schedule gives no press
		// feedback.
		mRefreshListView.getRefreshableView().setClickable(false);
	    mRefreshListView.getRefreshableView().setSelector(R.color.transparent);
	}
	
	/**
	 * 下拉刷新
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, "直播播放->播放列表->下拉刷新");
			loadData();
		}
	};
	
	/**
	 * 后台请求后，返回的结果
	 */
	protected FSHandler mDasHandler = new FSHandler() {
		@Override
		public void onSuccess(SResp sresp) {
			try {
				mFSErrorView.hide();
				showLoading(false);
				// An exception from onRequestSuccess is only printed, and the refresh still
				// completes below.
				onRequestSuccess(sresp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRefreshListView.onRefreshComplete();
		}

		@Override
		public void onFailed(EResp eresp) {
			showLoading(false);
			mRefreshListView.onRefreshComplete();
			// Code 100 shows error state 0 and 101 shows state 1. Code 103 shows state 1 after
			// toasting the server message when attached to an activity. Any other code leaves the
			// error view as it is.
			switch (eresp.getErrCode()) {
			case 100:
				mFSErrorView.show(0);
				break;
			case 103:
				if (getActivity() != null)
					Toast.makeText(getActivity(), eresp.getErrMsg(), Toast.LENGTH_SHORT).show();
				mFSErrorView.show(1);
				break;
			case 101:
				mFSErrorView.show(1);
				break;
			default:
				break;
			}
		}
	};
	
	protected void onRequestSuccess(FSHandler.SResp sresp) {
		FSLiveEpgEntity epgList = (FSLiveEpgEntity)sresp.getEntity();
		// A null entity, a null list and an empty list all show the no-data text and leave the
		// previous adapter in place.
		if(epgList == null 
				|| epgList.getEpg() == null
				|| epgList.getEpg().size() == 0 ){
			mNoEpg.setVisibility(View.VISIBLE);
		}else{
			mNoEpg.setVisibility(View.GONE);
			LiveEpgAdapter adapter = new LiveEpgAdapter((ArrayList)epgList.getEpg(), getActivity(), mTv, epgList.getLive());
			mRefreshListView.setAdapter(adapter);
			FSLogcat.e(TAG, adapter.getSelected()+"~~");
			// Selection is one past the adapter's selected index; for example, getSelected()
			// returning 3 selects list position 4.
			mRefreshListView.getRefreshableView().setSelection(adapter.getSelected()+1);
		}
	}
	
	/**
	 * Only adapters built by later successful loads receive the new value, since the current
	 * adapter is not rebuilt here.
	 */
	public void setTv(String text){
		this.mTv = text;
	}
}
