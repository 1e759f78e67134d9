/*
 * Loads the recommended live list for the current channel and shows it in a pull-to-refresh list
 * under a cycling header of focus items. loadData asks FSDas for the channel's list, with
 * mDasHandler as the callback. On success, onRequestSuccess fills the header from the focus
 * entries and replaces the list adapter with the lives. Taps on a header item and taps on a list
 * row both open content through FSOpen, using the item's template, id and url plus the channel id
 * and code.
 */
package com.obrilor.video.fragment;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.fwidget.widget.FSCycleView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.adapter.LiveRecommendAdapter;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSLiveListEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.ui.FocusItemView;
import com.obrilor.video.utils.FSOpen;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zhadui.jl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播的推荐fragment
 *
 */
public class LiveRecommendFragment extends LiveBaseFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "LiveRecommendFragment";
	private FSCycleView<FocusItemView> mFocusCycleView;
	private LiveRecommendAdapter adapter;
	
	public LiveRecommendFragment(){
		
	}
	
	@Override
	protected void initView(){
		super.initView();
		// The header is created and added here, once per initView call; a second call would add
		// another header.
		addFocusCycleView();
	}

	/**
	 * 刷新数据
	 */
	@Override 
	void loadData() {
		try {
			String url = FSDas.getInstance().get(
					FSDasReq.PL_LIVE_LIST,
					FSHttpParams.newParams().put("channel", mChannelId), mDasHandler);
			FSLogcat.e(TAG, url);
		} catch (FSDasException e) {
			// If the request cannot be issued, the refresh gesture and the loading indicator are
			// both ended.
			mRefreshListView.onRefreshComplete();
			showLoading(false);
		}
	}
	
	@Override
	void setListener() {
		mRefreshListView.setOnItemClickListener(this);
		mRefreshListView.setOnRefreshListener(mRefreshListener);
	}
	
	/**
	 * 下拉刷新
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName+"->推荐->下拉刷新");
			loadData();
		}
	};
	
	/**
	 * 后台请求后，返回的结果
	 */
	protected FSHandler mDasHandler = new FSHandler() {
		@Override
		public void onSuccess(SResp sresp) {
			// Any exception while handling the response is logged and shown as an error, and the
			// refresh still completes below.
			try{
				mFSErrorView.hide();
				showLoading(false);
				onRequestSuccess(sresp);
			} catch (Exception e) {
				FSLogcat.e(TAG, "onSuccess: " + e);
				showLoading(false);
				mFSErrorView.show(1);
			}
			// 结束下拉刷新状态
			mRefreshListView.onRefreshComplete();
		}

		@Override
		public void onFailed(EResp eresp) {
			showLoading(false);
			mRefreshListView.onRefreshComplete();
			// Code 100 shows error state 0 and 101 shows state 1. Code 103 shows state 1 after
			// toasting the server message when attached. Other codes leave the error view
			// unchanged.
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
		FSLiveListEntity liveList = (FSLiveListEntity)sresp.getEntity();
		// A null entity throws here. onSuccess catches it and shows the error view.
		refreshFocus(liveList.getFocus());
		// The cast assumes getLives returns an ArrayList; any other List type throws
		// ClassCastException, which onSuccess catches.
		showLives((ArrayList<FSLiveListEntity.Recommend>) liveList.getLives());
	}
	
	private void refreshFocus(List<FSBaseEntity.Content> focus) {
		// A null or empty focus list returns early, so the header keeps whatever it showed before
		// while the lives list is still replaced.
		if (focus == null || focus.size() == 0) {
			return;
		}

		FSBaseAdapter.OnItemLoadingView<FocusItemView> loadingView = new FSBaseAdapter.OnItemLoadingView<FocusItemView>() {
			@Override
			public View getView(View convertView, FocusItemView focusItem) {
				return focusItem.getView(getActivity(), convertView);
			}
		};
		// Each content entry is wrapped in a FocusItemView, which renders its own view against the
		// activity through loadingView.
		List<FocusItemView> focusItems = new ArrayList<FocusItemView>(focus.size());
		for (FSBaseEntity.Content content : focus) {
			focusItems.add(new FocusItemView(content));
		}
		ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(R.id.channel_viewpager);
		// The activity's channel_viewpager is passed in with the items, and init runs again on
		// every successful load that has focus entries.
		mFocusCycleView.init(focusItems, loadingView, viewGroup, true);
	}
	
	@SuppressLint("InflateParams")
	private void addFocusCycleView() {
		// Inflated without a parent, so the layout root's params are not applied; only the
		// cycleview child is kept.
		mFocusCycleView = (FSCycleView<FocusItemView>) LayoutInflater
				.from(getActivity()).inflate(R.layout.view_cycleview, null)
				.findViewById(R.id.cycleview);
		// On ListView before API 19, headers must be added before setAdapter, which here only
		// happens in showLives after a successful load.
		mRefreshListView.getRefreshableView().addHeaderView(mFocusCycleView);
		mFocusCycleView.setOnItemClickListener(mCycleItemClickListener);
	}
	
	private FSCycleView.OnCycleItemClickListener<FocusItemView> mCycleItemClickListener = new FSCycleView.OnCycleItemClickListener<FocusItemView>() {
		@Override
		public void onItemClick(FocusItemView focusItem, int position) {
			FSBaseEntity.Content content = focusItem.getContent();
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, "直播->推荐->焦点图->" + position + "|" + content.getId() + "|" + content.getName());
			
			FSOpen.OpenMovie.getIntance().open(getActivity(), content.getTemplate(), content.getId(), mChannelId, mChannelCode, content.getUrl());
		}
	};
	private void showLives(ArrayList<FSLiveListEntity.Recommend> lives){
		adapter = new LiveRecommendAdapter(lives, getActivity());
		mRefreshListView.setAdapter(adapter);
	}
	
	/**
	 * listview点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reading the item through the parent's adapter lets the position include header rows, so
		// the focus header does not shift the index.
		FSLiveListEntity.Recommend recommend = (FSLiveListEntity.Recommend)parent.getAdapter().getItem(position);
		FSOpen.OpenMovie.getIntance().open(getActivity(), recommend.getTemplate(), recommend.getId(), mChannelId, mChannelCode, recommend.getUrl());
	}
}
