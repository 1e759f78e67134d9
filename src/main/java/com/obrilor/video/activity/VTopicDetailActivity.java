/*
 * Shows one video topic as a two-column grid of videos under an optional brief header. onCreate
 * reads the topic id, name and channel extras, builds the views, sends a PV_VIDEO_TOPIC request
 * with the topic id, and the response handler fills the grid and header. Pull-to-refresh and the
 * error view's retry button send the same request again. mState decides whether the full-screen
 * loading container is shown, mIsRefreshing blocks overlapping refreshes, and isSuccess keeps the
 * error view hidden once any load has succeeded.
 */
package com.obrilor.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.fwidget.widget.FSGridView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.adapter.BaseAdapterEx;
import com.obrilor.video.adapter.NormalVideoAdapterStill;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSVideoTopicEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.FSAphoneApp;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zhadui.jl.R;

import java.util.List;

public class VTopicDetailActivity extends FSBaseActionBarActivity {

	/**
	 * Intent extra keys, written by start and read back in getDataFromIntent; the topic id and
	 * name use the literal keys "id" and "name".
	 */
	public static final String CHANNEL_ID = "cid";
	public static final String CHANNEL_CODE = "ccode";

	private static final String TAG = "VTopicDetailActivity";

	private View mBriefLayout;
	private TextView mBirefTv;
	private FSGridView mGridView;
	private ImageView thematic_img;
	private FSErrorView mFSErrorView;
	private PullToRefreshScrollView mPullToRefreshScrollView;

	private List<FSBaseEntity.Video> mVideoList;
	private Boolean mIsUp = true;
	private Boolean mIsRefreshing = false;
	private String mTopicId;

	private String mTopicName;
	private BaseAdapterEx<FSBaseEntity.Video> mTopicDetailAdapter;
	private String defBreif;
	private String mPrefix;
	private String mChannelCode = null;
	private String mChannelId = null;
	private View mNetErrorView = null;
	/**
	 * Only LOADING shows the full-screen loading container; reFresh sets REFRESH, and only the
	 * retry click sets it back to LOADING.
	 */
	private STATE mState = STATE.LOADING;
	private LinearLayout mLoadingContainer;

	private enum STATE {
		LOADING, REFRESH, LOADINGMORE;
	}

	/**
	 * Shows the network error banner while the network is unavailable and hides it otherwise;
	 * notifications that arrive before initNetErrorObserver has found the view are ignored.
	 */
	private FSNetObserver mNetObserver = new FSNetObserver() {
		@Override
		public void notify(FSNetObserver.NetAction action) {
			if (mNetErrorView != null) {
				if (action.isAvailable()) {
					mNetErrorView.setVisibility(View.GONE);
				} else {
					mNetErrorView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);

		// The order matters: the extras must be read before the action bar title is set, and the
		// views must be found before listeners attach to them. An exception is only logged, so any
		// later step is skipped.
		try {
			getDataFromIntent();
			initActionBar();
			initViews();
			setListener();

			loadData();
			initNetErrorObserver();
		} catch (Exception ex) {
			FSLogcat.e(TAG, "onCreate", ex);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initNetErrorObserver() {
		try {
			mNetErrorView = findViewById(R.id.net_error_layout);
			FSNetMonitor.getInstance().addObserver(mNetObserver);
		} catch (Exception e) {
		}
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();

		if (intent != null) {
			mTopicId = intent.getStringExtra("id");
			mTopicName = intent.getStringExtra("name");
			mChannelCode = intent.getStringExtra(CHANNEL_CODE);
			mChannelId = intent.getStringExtra(CHANNEL_ID);
		}
	}

	/**
	 * Puts no "name" extra, so the initial title stays empty unless the caller adds one;
	 * initHeader can replace the title later from the response.
	 */
	public static void start(Context ctx, String topicId, String cCode, String cId) {
		Intent intent = new Intent(ctx, VTopicDetailActivity.class);
		intent.putExtra("id", topicId);
		intent.putExtra(CHANNEL_ID, cId);
		intent.putExtra(CHANNEL_CODE, cCode);

		ctx.startActivity(intent);
	}

	private ActionBar initActionBar() {
		ActionBar bar = getSupportActionBar();

		bar.setHomeButtonEnabled(true);
		bar.setDisplayUseLogoEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowCustomEnabled(true);
		bar.setTitle(mTopicName);

		return bar;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void initViews() {
		mBriefLayout = findViewById(R.id.movie_main_activity);
		mLoadingContainer = (LinearLayout) findViewById(R.id.loading_container_topicdetail);
		mBirefTv = (TextView) findViewById(R.id.thematic_content2);
		thematic_img = (ImageView) findViewById(R.id.thematic_img);

		mPrefix = getResources().getString(R.string.thematic_details_jianjie_title);

		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.topic_detail_pull_to_fresh_view);
		mGridView = (FSGridView) findViewById(R.id.topic_detail_gridview);
		mFSErrorView = (FSErrorView) findViewById(R.id.fs_error_view);
		mFSErrorView.hide();
		mBriefLayout.requestFocus();
	}

	private void setListener() {
		mPullToRefreshScrollView.setOnRefreshListener(mOnRefreshListener);
		mPullToRefreshScrollView.setOnTouchListener(mOnTouchListener);

		mFSErrorView.setOnRetryClick(new FSErrorView.OnRetryClick() {
			@Override
			public void retry(FSErrorView value) {
				value.hide();
				mState = STATE.LOADING;
				loadData();
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // The position indexes mVideoList directly, so the grid's rows must stay in the
			    // same order as that list.
			    FSBaseEntity.Video video = mVideoList.get(position);
			    FSEnterMediaEntity enterVideoEntity = new FSEnterMediaEntity(video.getId(), null, null, 0, mChannelId,
	                    mChannelCode, null);
			    VideoInfoActivity.start(VTopicDetailActivity.this, enterVideoEntity);
			}
		});
	}

	/**
	 * Records the scroll direction from move events; it returns false so the scroll view still
	 * handles the touch.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		private int lastY = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// A positive scrollY sets mIsUp, a negative one clears it, and zero leaves the
				// previous value in place.
				lastY = mPullToRefreshScrollView.getScrollY();
				if (lastY > 0) {
					mIsUp = true;
				} else if (lastY < 0) {
					mIsUp = false;
				}
			}
			return false;
		}
	};

	private PullToRefreshBase.OnRefreshListener<ScrollView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// A refresh is started only when the last move left mIsUp false; mIsUp starts true.
			if (!mIsUp) {
				reFresh();
			}
		}
	};

	protected void reFresh() {

		// This blocks overlapping refresh requests. The flag is cleared whenever a response,
		// successful or failed, arrives.
		if (!mIsRefreshing) {
			mIsRefreshing = true;
			mState = STATE.REFRESH;
			loadData();
		}
	}

	/**
	 * The request is asynchronous, and the result arrives in mTopicDetailDashandler. If it cannot
	 * be sent, the exception is only logged and the loading view stays as showLoading left it.
	 */
	private void loadData() {

		try {
			showLoading(true);
			FSDas.getInstance().get(FSDasReq.PV_VIDEO_TOPIC, FSHttpParams.newParams().put("id", mTopicId),
					mTopicDetailDashandler);
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "loadData", e);
		}
	}

	private void updateGridViewData() {
		// The adapter and the two-column layout are created on the first load only. Later loads
		// only notify the adapter, which is why onSuccess refills mVideoList in place after the
		// first load instead of replacing it.
		if (mTopicDetailAdapter == null) {
			mGridView.setNumColumns(2);
			mTopicDetailAdapter = new NormalVideoAdapterStill(FSAphoneApp.mFSAphoneApp, mVideoList);
			mGridView.setAdapter(mTopicDetailAdapter);
			if (mGridView != null) {
				if (mGridView.getChildAt(0) != null) {
					mGridView.getChildAt(0).requestFocus();
				}

			}
		} else {
			mTopicDetailAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Set on the first successful response and never cleared, so onFailed shows the error view
	 * only while nothing has loaded yet.
	 */
	private boolean isSuccess = false;

	private FSHandler mTopicDetailDashandler = new FSHandler() {

		@Override
		public void onSuccess(FSHandler.SResp successResp) {
			try {
				// The refresh flags and the loading view are reset before the entity is parsed, so
				// a parse failure below cannot leave a refresh locked.
				isSuccess = true;
				mFSErrorView.hide();
				mPullToRefreshScrollView.onRefreshComplete();
				mIsRefreshing = false;
				showLoading(false);

				FSVideoTopicEntity topics = (FSVideoTopicEntity) successResp.getEntity();
				if (topics == null) {
					Toast.makeText(VTopicDetailActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
				} else {
					// A null video list leaves the grid showing its previous contents, but the
					// header is still rebuilt from the response.
					if (topics.getVideos() != null) {
						if (mVideoList == null) {
							mVideoList = topics.getVideos();
						} else {
							mVideoList.clear();
							mVideoList.addAll(topics.getVideos());
						}
						updateGridViewData();
					}
					initHeader(topics);
				}
			} catch (Exception ex) {
				// 如果异常则数据加载成功
				isSuccess = true;
				mFSErrorView.hide();
				mIsRefreshing = false;
				mPullToRefreshScrollView.onRefreshComplete();
			}
		}

		@Override
		public void onFailed(FSHandler.EResp errorResp) {
			showLoading(false);
			setRefreshOrLoadMoreFlag();

			// 如果数据未加载，则显示加载失败(当某一次加载失败，再加载一次成功，是不显示加载失败信息的)
			if (!isSuccess) {
				// Error code 100 selects error view mode 0, and any other code selects mode 1.
				mFSErrorView.show(errorResp.getErrCode() == 100 ? 0 : 1);
			}
		}
	};

	private void initHeader(FSVideoTopicEntity topics) {

		// With a brief, the header shows the prefix plus the brief, hides the image, and replaces
		// the title if the response has a non-empty name. Without one, the header is hidden and
		// its text cleared.
		if (topics.getBrief() != null) {
			mBriefLayout.setVisibility(View.VISIBLE);
			defBreif = mPrefix + topics.getBrief();
			setBriefStyle(mBirefTv, defBreif);

			thematic_img.setVisibility(View.GONE);
			if (topics.getName() != null && !topics.getName().equals("")) {
				getSupportActionBar().setTitle(topics.getName());
			}
		} else {
			mBriefLayout.setVisibility(View.GONE);
			defBreif = "";
			mBirefTv.setText(defBreif);
		}
	}

	private void setBriefStyle(TextView tv, String text) {

		SpannableStringBuilder style = new SpannableStringBuilder(text);
		int bgColor = this.getResources().getColor(R.color.thematic_title_color);
		// 设置前缀文字的背景色和前景色
		style.setSpan(new BackgroundColorSpan(bgColor), 0, mPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.WHITE), 0, mPrefix.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(style);
	}

	private void setRefreshOrLoadMoreFlag() {
		mIsRefreshing = false;
		mPullToRefreshScrollView.onRefreshComplete();
	}

	private void showLoading(boolean value) {

		// During a refresh or load-more the pull-to-refresh indicator already shows progress, so
		// the full-screen container is left alone.
		if (!(mState == STATE.LOADINGMORE || mState == STATE.REFRESH)) {
			showLoading(mLoadingContainer, value);
		}
	}

	private void showLoading(ViewGroup container, boolean value) {

		if (container != null) {
			// The loading view is inflated and added once, when the container is empty, and later
			// calls only toggle the container's visibility.
			if (container.getChildCount() == 0) {
				View loadingView = getMoreLayout();
				loadingView.setVisibility(View.VISIBLE);
				container.addView(loadingView);
			}
			container.setVisibility(value ? View.VISIBLE : View.GONE);
		}
	}

	private View getMoreLayout() {
		// Inflates through the application context with no parent, so the layout's root layout
		// params are not applied until addView attaches it.
		LayoutInflater inflater = (LayoutInflater) FSAphoneApp.mFSAphoneApp
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customLayout = inflater.inflate(R.layout.view_loading_more, null);
		return customLayout;
	}

	@Override
	protected void onDestroy() {
		try {
			// The observer is removed so the monitor stops calling into this activity after it is
			// destroyed; any failure is ignored so that super.onDestroy still runs.
			FSNetMonitor.getInstance().delObserver(mNetObserver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

}
