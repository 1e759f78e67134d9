/*
 * Loads a channel's album blocks into a pull-to-refresh list. The base class's onActivityCreated
 * reads the channel arguments and wires the views, and then reLoadData starts the first request.
 * Pulling the list down calls requestData in REFRESH state. Each request goes through FSDas with
 * mBlockDasHandler: on success it replaces the list adapter with the returned blocks, and on
 * failure it maps error codes to the error view. Every outcome, including a request exception in
 * loadData, ends with onRefreshComplete so the pull indicator stops.
 */
package com.obrilor.video.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.adapter.ChannelAlbumAdapter;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaAlbumEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.mobile.FSAphoneApp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhadui.jl.R;

import java.util.ArrayList;

public class ChannelAlbumFragment extends ChannelBaseFragment {

	private ChannelAlbumAdapter adapter;

	private PullToRefreshListView mRefreshListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_channel_album, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after super, so mChannelId has already been read; without a CHANNEL_ID
		// argument, onRequestData sends nothing.
		reLoadData();
	}

	private void reLoadData() {
		onRequestData();
	}

	@Override
	protected boolean loadData() {
		try {
			// The page is sent before the post-increment. The first call sends pg=1 and leaves
			// mCurrentPage at 2, and because requestData does not reset it, a later pull refresh
			// sends pg=2. The returned string is only logged.
			String urlSb = FSDas.getInstance().get(FSDasReq.PM_MEDIA_ALBUM, FSHttpParams.newParams().put("channel", mChannelId)
							.put("pg", (mCurrentPage++) + "").put("fudid", FSUdid.getInstance().get()),
					mBlockDasHandler);
			FSLogcat.e(TAG, urlSb);
			// True makes the base onRequestData show the loading container for the current state.
			return true;
		} catch (FSDasException e) {
			// On a request error the pull indicator is stopped, and false keeps the loading view
			// hidden.
			setRefreshOrLoadMoreFlag();
			return false;
		}
	}

	@Override
	protected void initView() {
		View view = getView();
		// mLoadMoreContainer is not assigned here, so in LOADMORE state showLoading gets a null
		// container and does nothing.
		mLoadingContainer = (LinearLayout) view.findViewById(R.id.loading_container_recommend);
		mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.album_pullListView);
		mFSErrorView = (FSErrorView) view.findViewById(R.id.fs_error_view_recommend);

	}

	protected void setListener() {
		mRefreshListView.setOnRefreshListener(mRefreshListener);
	}

	@Override
	public void onNetAvailable() {
	}

	@Override
	protected void onRequestSuccess(FSHandler.SResp sresp) {
		refreshPageData((FSMediaAlbumEntity) sresp.getEntity());
	}

	@Override
	protected void setRefreshOrLoadMoreFlag() {
		mRefreshListView.onRefreshComplete();
	}

	private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页：" + mChannelId + "->下拉刷新");
			// requestData sets REFRESH, so showLoading leaves both loading containers untouched
			// during a pull.
			requestData();
		}
	};

	// 此处必须执行加载失败 否则俺方刷新控件没有刷啊！
	private FSHandler mBlockDasHandler = new FSHandler() {
		@Override
		public void onSuccess(FSHandler.SResp sresp) {
			FSLogcat.i(TAG, "onSuccess-requestdata");
			try {
				// Any exception from these steps is swallowed, including a failed ArrayList cast
				// of the blocks in refreshPageData.
				mFSErrorView.hide();
				showLoading(false);
				setRefreshOrLoadMoreFlag();
				onRequestSuccess(sresp);
			} catch (Exception e) {

			}
			// Repeated after the try so the refresh control still completes when an earlier step
			// threw before reaching it.
			setRefreshOrLoadMoreFlag();
		}

		@Override
		public void onFailed(FSHandler.EResp eresp) {
			FSLogcat.e(TAG, "errorMsg-" + eresp.getErrMsg());
			showLoading(false);
			setRefreshOrLoadMoreFlag();
			/**
			 * 没有请求到数据，显示EreroView
			 */
			switch (eresp.getErrCode()) {
			// Unlike the base handler, no success flag is checked here. Code 100 shows error view
			// type 0. Code 103 also toasts the message when attached and continues into case 101,
			// which shows type 1. Other codes leave the error view as it was.
			case 100:
				mFSErrorView.show(0);
				break;
			case 103:
				if (getActivity() != null)
					Toast.makeText(getActivity(), eresp.getErrMsg(), Toast.LENGTH_SHORT).show();
				mFSErrorView.show(1);
			case 101:
				mFSErrorView.show(1);
				break;
			default:
				break;
			}
		}
	};

	private void showLoading(boolean flag) {
		// LOADMORE uses mLoadMoreContainer, REFRESH touches neither container, and any other state
		// uses mLoadingContainer.
		if (mState == STATE.LOADMORE) {
			showLoading(mLoadMoreContainer, flag);
		} else if (mState != STATE.REFRESH) {
			showLoading(mLoadingContainer, flag);
		}
	}

	private void showLoading(ViewGroup container, boolean flag) {
		if (container != null) {
			// The loading layout is added once, on first use, as the container's only child; later
			// calls only toggle visibility.
			if (container.getChildCount() == 0) {
				View view = getMoreLayout();
				view.setVisibility(View.VISIBLE);
				container.addView(view);
			}
			container.setVisibility(flag ? View.VISIBLE : View.GONE);
		}

	}

	private View getMoreLayout() {
		LayoutInflater inflater = (LayoutInflater) FSAphoneApp.mFSAphoneApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated from the application context with no parent, so layout params on the XML root
		// are not applied.
		return inflater.inflate(R.layout.view_common_loadmore, null);
	}

	private void refreshPageData(FSMediaAlbumEntity entity) {
		refreshBlocks((ArrayList<FSBaseEntity.Block>) entity.getBlocks());
	}

	/**
	 * 刷新区块数据
	 * 
	 * @param blocks
	 */
	private void refreshBlocks(ArrayList<FSBaseEntity.Block> blocks) {
		// Each response builds a fresh adapter, so the list shows only the latest response's
		// blocks instead of appending them.
		adapter = new ChannelAlbumAdapter(blocks, getActivity(), "专辑");
		mRefreshListView.setAdapter(adapter);
	}

	protected void requestData() {
		// mCurrentPage is left as it is, so the refresh asks for the page after the last one sent.
		mState = STATE.REFRESH;
		onRequestData();
	}

}
