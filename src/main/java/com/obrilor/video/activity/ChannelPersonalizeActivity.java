/*
 * Lists personalised content blocks for a channel in a pull-to-refresh list, fetched through FSDas
 * with the device udid and the channel id. The first load and error retries ask with caching
 * allowed; pull-down and the toolbar refresh action ask without it. Responses go to
 * mBlockDasHandler, which replaces the adapter on success or shows the error view and a toast on
 * failure, and both paths call onRequestDataCompleted to end the pull indicator and the spinning
 * refresh icon. Toolbar taps are debounced through mHandler: each cancels any pending REFRESH and
 * posts a new one 500 ms later.
 */
package com.obrilor.video.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.adapter.PersonalizeAdapter;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSPersonalEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.mobile.FSAphoneApp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhadui.jl.R;

import java.util.ArrayList;

public class ChannelPersonalizeActivity extends ChannelBaseActivity {

	public static final String TAG = "PersonalizeActivity";

	/**
	 * Message codes for mHandler; INTERNAL is the debounce delay in milliseconds before a REFRESH
	 * runs.
	 */
	private static final int REFRESH = 1;
	private static final int STOP_REFRESH = 2;
	private static final int INTERNAL = 500;

	private PullToRefreshListView mRefreshListView;

	private LinearLayout refreshActionView;
	private ImageView refreshIcon;
	private MenuItem mRefreshItem;

	private LinearLayout mLoadingContainer;
	private PersonalizeAdapter adapter;
	private FSErrorView mFSErrorView;

	public static void start(Context ctx, String code, String id, String name) {
		start(ctx, ChannelPersonalizeActivity.class, code, id, name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.personal_pullListView);
		mRefreshListView.getLoadingLayoutProxy().setPullLabel(
				getString(R.string.pull_label));
		mRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
				getString(R.string.refreshing_label));
		mRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
				getString(R.string.release_label));
		mLoadingContainer = (LinearLayout) findViewById(R.id.loading_container);
		mFSErrorView = (FSErrorView) findViewById(R.id.fs_error_view);
		initCommontView();
		initData();
		mRefreshListView.setOnRefreshListener(mRefreshListener);
	}

	private void initCommontView() {

		// Retry hides the error view, shows the loading view and repeats the request with caching
		// allowed.
		mFSErrorView.setOnRetryClick(new FSErrorView.OnRetryClick() {

			@Override
			public void retry(FSErrorView view) {
				view.hide();
				showLoading(true);
				requestData(true);
			}
		});

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_personal_channel);
	}

	@Override
	protected void onNetWorkAvailable() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Rapid taps within 500 ms collapse to one request because the pending REFRESH is removed
		// before reposting; the spinner starts at once and any open channel switch window is
		// dismissed.
		case R.id.action_refresh:
			startRotateAni();
			if (mSwitchChannelWindow != null && mSwitchChannelWindow.isShowing()) {
				mSwitchChannelWindow.dismiss();
			}
			mHandler.removeMessages(REFRESH);
			mHandler.sendEmptyMessageDelayed(REFRESH,INTERNAL);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_personalize_channel, menu);
		// The action view is inflated by hand and gets this activity as its click listener, so its
		// taps reach onClick.
		refreshActionView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.action_view, null);
		refreshActionView.setOnClickListener(this);
		refreshIcon = (ImageView) refreshActionView
				.findViewById(R.id.ic_refresh);
		refreshIcon.setImageResource(R.drawable.refreshnormal);
		mRefreshItem = menu.findItem(R.id.channel_action_refresh);
		mRefreshItem = MenuItemCompat.setActionView(mRefreshItem,refreshActionView);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onClose();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		showLoading(true);
		requestData(true);
	}

	/**
	 * mCached is passed straight to FSDas.get; true from initData and retry, false from pull-down
	 * and the refresh action. On FSDasException the pull indicator and spinner are stopped
	 * immediately since no callback will come.
	 */
	private void requestData(boolean mCached) {
		try {
			String url = FSDas.getInstance().get(
					FSDasReq.PO_PERSONAL,
					FSHttpParams.newParams()
							.put("fudid",
									FSUdid.getInstance().get())
							.put("channel", getChannelId()),
					mBlockDasHandler, mCached);
			FSLogcat.d(TAG, url);
		} catch (FSDasException e) {
			onRequestDataCompleted();
			FSLogcat.e(TAG, "requestPersonalPageData", e);
		}
	}

	private FSHandler mBlockDasHandler = new FSHandler() {
		@Override
		public void onSuccess(FSHandler.SResp sresp) {
			FSLogcat.i(TAG, "onSuccess-requestdata");
			showLoading(false);

			// A failed cast or render is swallowed, and onRequestDataCompleted still runs below.
			try {
				mFSErrorView.hide();
				refreshPageData((FSPersonalEntity) sresp.getEntity());
			} catch (Exception e) {

			}

			onRequestDataCompleted();
		}

		@Override
		public void onFailed(FSHandler.EResp eresp) {
			FSLogcat.e(TAG, "errorMsg-" + eresp.getErrMsg());
			onRequestDataCompleted();
			showLoading(false);
			// The error view appears only when no adapter exists yet, so a failed refresh keeps
			// the existing list and shows just a toast; code 100 selects mode 0, every other code
			// mode 1.
			if (adapter == null) {
				mFSErrorView.show(eresp.getErrCode() == 100 ? 0 : 1);
			}
			switch (eresp.getErrCode()) {
			case 100: // 网络不可用
				Toast.makeText(ChannelPersonalizeActivity.this,
						R.string.error_msg_network_notavailable,
						Toast.LENGTH_SHORT).show();
				break;
			case 103: // 数据为空
				Toast.makeText(ChannelPersonalizeActivity.this,
						R.string.no_data, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(ChannelPersonalizeActivity.this,
						R.string.no_data, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void refreshPageData(FSPersonalEntity data) {
		// The result of getBlocks is cast to ArrayList; any other list type throws
		// ClassCastException, which onSuccess swallows.
		refreshBlocks((ArrayList<FSBaseEntity.Block>) data.getBlocks());
	}

	/**
	 * 刷新列表数据
	 */
	private void refreshBlocks(ArrayList<FSBaseEntity.Block> blocks) {
		// Each success builds a new adapter, replacing the previous content rather than appending
		// to it.
		adapter = new PersonalizeAdapter(blocks, this);
		mRefreshListView.setAdapter(adapter);
	}

	private void onRequestDataCompleted() {
		mRefreshListView.onRefreshComplete();
		stopRotateAni();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH:
				onRefresh();
				break;
			case STOP_REFRESH:
				stopRotateAni();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 下拉刷新
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			FSLogger.getInstance().logi(FSLogger.LT.ACTION,getChannelName()+"->下拉刷新");
			requestData(false);
		}
	};

	private void showLoading(boolean show) {
		showLoading(mLoadingContainer, show);
	}

	/**
	 * The loading view is inflated only while the container is empty, so repeated calls reuse the
	 * same child and only toggle the container's visibility; a null container is ignored.
	 */
	private void showLoading(ViewGroup container, boolean show) {
		if (container != null) {
			if (container.getChildCount() == 0) {
				View loadingView = getMoreLayout();
				loadingView.setVisibility(View.VISIBLE);
				container.addView(loadingView);
			}
			container.setVisibility((show) ? View.VISIBLE : View.GONE);
		}
	}

	private View getMoreLayout() {
		// Inflates through the application's context held in FSAphoneApp.mFSAphoneApp rather than
		// this activity.
		LayoutInflater mInflater = (LayoutInflater) FSAphoneApp.mFSAphoneApp
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return mInflater.inflate(R.layout.view_common_loadmore, null);
	}

	/**
	 * Hides the error view, then requests uncached data.
	 */
	private void onRefresh() {
		FSLogger.getInstance().logi(FSLogger.LT.ACTION,getChannelName()+"->换一批");
		refresh();
		requestData(false);
	}

	/*
	 * 启动progress动画
	 */
	private void startRotateAni() {
		Animation rotateAni = AnimationUtils.loadAnimation(this,
				R.anim.rotateanim);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAni.setInterpolator(lin);
		mRefreshItem.setCheckable(false);
		refreshActionView.setClickable(false);
		refreshIcon.startAnimation(rotateAni);
	}

	/*
	 * 停止progress动画
	 */
	private void stopRotateAni() {
		// Completion can arrive before the options menu exists (for example the first load started
		// in onCreate), hence the null check.
		if (mRefreshItem != null) {
			mRefreshItem.setCheckable(true);
			View view = MenuItemCompat.getActionView(mRefreshItem);
			if (view != null) {
				view.setClickable(true);
				// Finds the icon through the menu item's current action view rather than the
				// refreshIcon field.
				ImageView refreshIcon = (ImageView) view
						.findViewById(R.id.ic_refresh);
				refreshIcon.clearAnimation();
			}
		}

	}
	
	private void refresh(){
		mFSErrorView.setVisibility(View.GONE);
	}

}
