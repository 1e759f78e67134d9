/*
 * Shared base for channel tabs hosted in a ChannelMediaActivity. It reads the channel arguments,
 * sets up the error view, and tracks a load state that decides which loading container is shown.
 * Subclasses supply the views, the listeners, the request in loadData and the handling of a
 * successful response. onActivityCreated runs getmArguments, initView, initCommontView and
 * setListener in that order. reFresh, loadMore and the error view's retry all set mState before
 * going through onRequestData. mDasHandler is a ready response handler: it hides loading,
 * completes the refresh flag, and shows error views only until the first success.
 */
package com.obrilor.video.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.video.activity.ChannelMediaActivity;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.FSAphoneApp;
import com.obrilor.video.utils.FSOpen;
import com.zhadui.jl.R;

public abstract class ChannelBaseFragment extends Fragment {
	protected static final String TAG = "ChannelBaseFragment";

	protected LinearLayout mLoadingContainer;

	protected int mCurrentPage = 1;
	protected int mLastRequestPage = 1;// 最新请求的页码
	protected ChannelMediaActivity mActivity;
	protected String mChannelId = null, mChannelCode = null;
	/** 当前频道名称 */
	protected String mChannelName;

	protected boolean mIsRefreshing = false;
	protected boolean mIsLoadingMore = false;
	/** 判断是否是静默请求，不用loading */
	protected boolean isQuietRequest = false;

	protected LinearLayout mLoadMoreContainer;

	/** 状态标记 */
	protected STATE mState = STATE.LOADING;

	/** 频道的模板 */
	protected FSOpen.OpenChannel.Template mTemplate = FSOpen.OpenChannel.Template.MEDIA;

	/**
	 * 网络错误相应view
	 */
	protected FSErrorView mFSErrorView;

	private boolean isSuccess = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the fragment is attached to any other activity.
		this.mActivity = (ChannelMediaActivity) activity;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getmArguments();
		// initView must assign mFSErrorView before initCommontView runs, because that method calls
		// hide on it at once.
		initView();
		initCommontView();
		setListener();

	}

	protected void onRequestData() {
		// Without a channel id no request is made and no loading view shows; a false from loadData
		// also keeps loading hidden.
		if (mChannelId != null) {
			boolean flag = loadData();
			if (flag)
				showLoading(flag);
		}
	}

	private void initCommontView() {
		// 初始化的时候隐藏
		mFSErrorView.hide();
		mFSErrorView.setOnRetryClick(new FSErrorView.OnRetryClick() {

			@Override
			public void retry(FSErrorView view) {
				view.hide();
				// Retry resets the state to LOADING so the full-page mLoadingContainer is shown
				// again.
				mState = STATE.LOADING;
				onRequestData();
			}
		});
	}

	/**
	 * 初始化View
	 */
	protected abstract void initView();

	protected abstract void setListener();

    public abstract void onNetAvailable();

	protected abstract boolean loadData();

	protected abstract void onRequestSuccess(FSHandler.SResp sresp);

	public void getmArguments() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			mChannelId = arguments.getString("CHANNEL_ID");
			mChannelCode = arguments.getString("CHANNEL_CODE");
			mChannelName = arguments.getString("CHANNEL_NAME");
			String template = arguments.getString("TEMPLATE");
			FSLogcat.d(TAG, "template=" + template);
			// Without a TEMPLATE argument, mTemplate keeps its MEDIA default.
			if (template != null)
				mTemplate = FSOpen.OpenChannel.Template.getTemplate(template);
		}
	}

	protected abstract void setRefreshOrLoadMoreFlag();

	private void showLoading(boolean flag) {
		if (mState == STATE.LOADMORE) {
			showLoading(mLoadMoreContainer, flag);
		} else if (mState != STATE.REFRESH) {
			// REFRESH shows no container; any state other than LOADMORE and REFRESH uses
			// mLoadingContainer.
			showLoading(mLoadingContainer, flag);
		}
	}

	private View getMoreLayout() {
		LayoutInflater inflater = (LayoutInflater) FSAphoneApp.mFSAphoneApp.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.view_common_loadmore, null);
	}

	private void showLoading(ViewGroup container, boolean flag) {
		if (container != null) {
			if (container.getChildCount() == 0) {
				View view = getMoreLayout();
				view.setVisibility(View.VISIBLE);
				container.addView(view);
			}
			container.setVisibility(flag ? View.VISIBLE : View.GONE);
		}

	}

	protected void reFresh() {
		// Calls made while mIsRefreshing is set do nothing. The page goes back to 1 so loadData
		// can start again from the first page.
		if (!mIsRefreshing) {
			mIsRefreshing = true;
			mState = STATE.REFRESH;
			mCurrentPage = 1;
			onRequestData();
		}
	}

	protected void loadMore() {
		// Unlike reFresh, this leaves mCurrentPage unchanged; which page is fetched is left to
		// loadData.
		if (!mIsLoadingMore) {
			mIsLoadingMore = true;
			mState = STATE.LOADMORE;
			onRequestData();
			FSLogcat.d(TAG, "base loadMore:");
		}
	}

	public static Bitmap decodeResource(Context context, int resourceId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, and has no alpha
		// channel.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inJustDecodeBounds = false;
		InputStream is = context.getResources().openRawResource(resourceId);
		try {
			// Returns null if the stream cannot be decoded. The stream is closed either way, and a
			// close failure is only logged.
			return BitmapFactory.decodeStream(is, null, opts);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				FSLogcat.d(TAG, "close failed: " + e);
			}
		}
	}

	@Override
	public void onDestroy() {
		if (mActivity != null) {
			// Clears the reference so this fragment no longer holds the activity after
			// destruction.
			mActivity = null;
		}
		super.onDestroy();
	}

	// 此处必须执行加载失败 否则俺方刷新控件没有刷啊！
	protected FSHandler mDasHandler = new FSHandler() {
		@Override
		public void onSuccess(FSHandler.SResp sresp) {
			try {
				// Set before the view work, so even when a later step throws, this response still
				// counts as a success.
				isSuccess = true;
				mFSErrorView.hide();
				showLoading(false);
				setRefreshOrLoadMoreFlag();
				onRequestSuccess(sresp);
			} catch (Exception e) {
				// On any exception the refresh or load-more flag is still completed.
				setRefreshOrLoadMoreFlag();
			}

		}

		@Override
		public void onFailed(FSHandler.EResp eresp) {
			// 请求数据出错后，将页数还原
			mLastRequestPage -= 1;
			showLoading(false);
			setRefreshOrLoadMoreFlag();
			// isSuccess is private and only ever set to true, so once any response succeeds, later
			// failures only hide loading and complete the flags.
			if (!isSuccess) {

				/**
				 * 没有请求到数据，显示EreroView
				 */
				switch (eresp.getErrCode()) {
				// Code 103 toasts the server message when attached and shows type 1, code 100
				// shows type 0, and every other code shows type 1.
				case 103:
					if (getActivity() != null)
						Toast.makeText(getActivity(), eresp.getErrMsg(), Toast.LENGTH_SHORT).show();
					mFSErrorView.show(1);
					break;
				case 100:
					mFSErrorView.show(0);
					break;
				default:
					mFSErrorView.show(1);
					break;
				}
			}
		}
	};

	/**
	 * LOADING is the initial and retry state, REFRESH is set by reFresh and pull refresh, and
	 * LOADMORE is set by loadMore; showLoading picks its container from this value.
	 */
	protected enum STATE {
		/** 首次加载状态 */
		LOADING,
		/** 下拉刷新 */
		REFRESH,
		/** 加载更多 */
		LOADMORE,
	}
}
