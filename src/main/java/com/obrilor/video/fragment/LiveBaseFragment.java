/*
 * Base for live-channel list tabs: it reads the channel id, code and name from the arguments,
 * binds the loading container, pull-to-refresh list and error view from a shared layout, then
 * shows the loading view and asks the subclass to load data. onActivityCreated fixes the order:
 * arguments, views, retry listener, subclass listeners, then the first request. Retrying from the
 * error view hides it and repeats the same request path.
 */
package com.obrilor.video.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.video.mobile.FSAphoneApp;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhadui.jl.R;

public abstract class LiveBaseFragment extends Fragment {
	/** 频道id  **/
	protected String mChannelId;
	
	/** 频道Code **/
	protected String mChannelCode;
	
	/** 频道名字 **/
	protected String mChannelName;
	

	/** 加载视图容器 **/
	private LinearLayout mLoadingContainer;
	
	/** 视图-下拉刷新-listview **/
	protected PullToRefreshListView mRefreshListView;
	
	/** 视图-FSErrorView-重请求 **/
	protected FSErrorView mFSErrorView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_live, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getArgs();
		initView();
		setRetryListener();
		setListener();
		requestData();
	}

	/**
	 * Without arguments, all three channel fields stay null.
	 */
	private void getArgs() {
		Bundle bundle = getArguments();
		if(bundle != null) {
			mChannelId = bundle.getString("CHANNEL_ID");
			mChannelCode = bundle.getString("CHANNEL_CODE");
			mChannelName = bundle.getString("CHANNEL_NAME");
		}
	}

	protected void initView() {
		View  rootView = getView();
		mLoadingContainer = (LinearLayout) rootView.findViewById(R.id.loading_container);
		mRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pullListView);
		mFSErrorView = (FSErrorView) rootView.findViewById(R.id.fs_error_view);
	}
	
	private void setRetryListener() {
		// A retry hides the error view before requesting again, so the loading view replaces it.
		mFSErrorView.setOnRetryClick(new FSErrorView.OnRetryClick() {
			
			@Override
			public void retry(FSErrorView errorView) {
				errorView.hide();
				requestData();
			}
		});
	}
	
	/**
	 * 请求数据
	 */
	private void requestData() {
		// Shows the loading view, then calls the subclass's loadData; it is hidden again only
		// through showLoading(false).
		showLoading(true);
		loadData();
	}

	protected void showLoading(boolean isShow) {
		if(mLoadingContainer != null) {
			// The loading layout is inflated and added only on the first call, so later calls just
			// toggle the container's visibility.
			if (mLoadingContainer.getChildCount() == 0) {
				View view = getMoreLayout();
				view.setVisibility(View.VISIBLE);
				mLoadingContainer.addView(view);
			}
			mLoadingContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	private View getMoreLayout() {
		// Inflates with the application's inflater and no parent, so the layout root's layout
		// parameters are not applied.
		return ((LayoutInflater) FSAphoneApp.mFSAphoneApp
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.view_common_loadmore, null);
	}

	/**
	 * Package-private abstract methods, so implementing subclasses must live in this package.
	 */
	abstract void loadData();
	
	abstract void setListener();
	
	
}
