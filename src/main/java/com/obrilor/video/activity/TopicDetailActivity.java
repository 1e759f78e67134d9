/*
 * Shows one topic's media as a pull-to-refresh grid under a styled brief header. onCreate reads
 * the topic id, name, channel and template from the launching Intent, then builds the action bar
 * and views, wires listeners, requests the topic through FSDas and registers a network observer. A
 * single handler serves the first load, retries and refreshes: on success it fills or refills the
 * shared media list, builds or notifies the grid adapter and fills the header; on failure it shows
 * the error view only while no load has yet succeeded. mState decides whether the full-page
 * loading view appears, and onDestroy removes the network observer.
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
import com.obrilor.video.adapter.NormalMediaAdapter;
import com.obrilor.video.adapter.NormalMediaAdapterStill;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSMediaTopicEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.FSAphoneApp;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.utils.FSOpen;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zhadui.jl.R;

import java.util.List;

/**
 * 主题详情页
 */
public class TopicDetailActivity extends FSBaseActionBarActivity {

	private static final String TAG="TopicDetailActivity";
	public static final String CHANNEL_CODE = "ccode";
	public static final String CHANNEL_ID = "cid";
	
	private PullToRefreshScrollView mPullToRefreshScrollView;// 页面滚动
	private LinearLayout mLoadingContainer;
	private TextView mBirefTv;//简介内容
	private BaseAdapterEx<FSBaseEntity.Media> mTopicDetailAdapter;
	private FSGridView mGridView;
	private List<FSBaseEntity.Media> mMediaList; // 推荐的数据列表
	private String mTopicName;
	private ImageView thematic_img;
	private String mTopicId;
	private String mPrefix;
	private String defBreif;
	private FSErrorView mFSErrorView;
	private STATE mState;
	/**
	 * Set by the touch listener from the sign of the scroll offset; the refresh listener reloads
	 * only while this is false. A zero offset leaves the previous value in place.
	 */
	private Boolean mIsUp = true;// 向上滑动为true，向下滑动为false
	/**
	 * Guards reFresh so that a second pull while a request is pending sends no duplicate request;
	 * both the success and failure paths clear it.
	 */
	private Boolean mIsRefreshing = false;
	private String mChannelCode = null;
	private String mChannelId = null;
	private View mNetErrorView = null;
	private View mBriefLayout;//整个简介
	/**
	 * Stays MEDIA unless the Intent carries a "TEMPLATE" extra; CSTILL selects the two-column
	 * adapter when the grid is first built.
	 */
	private FSOpen.OpenChannel.Template mTemplate = FSOpen.OpenChannel.Template.MEDIA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_topic_detail);
		// The order matters: the Intent is read before the action bar title and the request use
		// mTopicName and mTopicId, and the views are looked up before listeners and loading touch
		// them. Any exception skips the remaining steps and is only logged.
		try {
			mState = STATE.LOADING;
			getDataFromIntent();
			initActionBar();
			initViews();
			setListener();
			loadData();
			initNetErrorObserver();
		} catch (Exception e) {
			FSLogcat.e(TAG, "onCreate", e);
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

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		private int lastY = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Reads the pull-to-refresh view's own scroll offset on every move; a positive
				// value marks an upward scroll and a negative one a downward pull.
				lastY = mPullToRefreshScrollView.getScrollY();
				if (lastY > 0) {
					mIsUp = true;
				} else if (lastY < 0) {
					mIsUp = false;
				}
			}
			// Returning false leaves the event unconsumed, so the view still scrolls and pulls
			// normally.
			return false;
		}

	};

	private PullToRefreshBase.OnRefreshListener<ScrollView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			if (!mIsUp) {// 更新数据
				reFresh();
			}
		}
	};
	private FSNetObserver mNetObserver = new FSNetObserver() {
		@Override
		public void notify(FSNetObserver.NetAction action) {
			// The view is looked up before the observer is registered, so it is normally set by
			// the time a notification arrives.
			if (mNetErrorView != null) {
				if (action.isAvailable()) {
					mNetErrorView.setVisibility(View.GONE);
				} else {
					mNetErrorView.setVisibility(View.VISIBLE);
				}
			}

		}
	};

	/**
	 * Failures here are swallowed, and the offline banner then never toggles.
	 */
	private void initNetErrorObserver() {
		try {
			mNetErrorView = findViewById(R.id.net_error_layout);
			FSNetMonitor.getInstance().addObserver(mNetObserver);
		} catch (Exception e) {
		}
	}

	private void getDataFromIntent(){
		Intent intent = this.getIntent();
		if(intent != null){
			// These keys must match the ones written by the start methods below.
			mTopicId = intent.getStringExtra("id");
			mTopicName = intent.getStringExtra("name");
			mChannelCode = intent.getStringExtra(CHANNEL_CODE);
			mChannelId = intent.getStringExtra(CHANNEL_ID);
			String tmp = intent.getStringExtra("TEMPLATE");
			if(tmp!=null){
				mTemplate = FSOpen.OpenChannel.Template.getTemplate(tmp);
			}
			FSLogcat.d(TAG, "template="+tmp);
		}
	}
	/**
	 * pTemplate must be non-null because its name is read for the extra.
	 */
	public static void start(Context pCtx,String pTopicId, String pChannelCode  , String pChannelId , String pTopicName,FSOpen.OpenChannel.Template pTemplate){
		Intent i = new Intent(pCtx,TopicDetailActivity.class);
		i.putExtra("id", pTopicId);
		i.putExtra("name", pTopicName);
		i.putExtra(CHANNEL_ID,pChannelId);
		i.putExtra(CHANNEL_CODE,pChannelCode);
		i.putExtra("TEMPLATE",pTemplate.name);
		pCtx.startActivity(i);
	}
	/**
	 * Sends no name or template, so the title stays empty until a response supplies a name, and
	 * the template stays MEDIA.
	 */
	public static void start(Context pCtx,String pTopicId, String pChannelCode  , String pChannelId){
		Intent i = new Intent(pCtx,TopicDetailActivity.class);
		i.putExtra("id", pTopicId);
		i.putExtra(CHANNEL_ID,pChannelId);
		i.putExtra(CHANNEL_CODE,pChannelCode);
		pCtx.startActivity(i);
	}
	private ActionBar initActionBar() {

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setTitle(mTopicName);
		return actionBar;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id){
		case android.R.id.home:
			this.finish();
			break;
		default:
			break;
		}
		// Home finishes the activity but still passes the item to the superclass.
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
		// 重新加载
				mFSErrorView.setOnRetryClick(new FSErrorView.OnRetryClick() {
					@Override
					public void retry(FSErrorView view) {
						view.hide();
						mState = STATE.LOADING;
						loadData();
					}
				});
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// Indexes mMediaList directly; the adapter holds the same list object, so
						// positions line up.
						FSBaseEntity.Media media = mMediaList.get(position);
						FSEnterMediaEntity mEnterMediaEntity = new FSEnterMediaEntity(media.getId(), null, null, 0, mChannelId, mChannelCode, null);
						MediaInfoActivity.start(TopicDetailActivity.this, mEnterMediaEntity);
					}
				});
	}

	protected void reFresh() {
		if (!mIsRefreshing) {
			mIsRefreshing = true;
			// REFRESH keeps showLoading from covering the page, so only the pull header shows
			// progress.
			mState = STATE.REFRESH;			
			loadData();			
		}
	}

	private void loadData() {
		try {
			showLoading(true);
			FSDas.getInstance().get(FSDasReq.PM_MEDIA_TOPIC, FSHttpParams.newParams().put("id", mTopicId), mTopicDetailDashandler);
		} catch (FSDasException e1) {
			FSLogcat.e(TAG, "loadData", e1);
		}
	}
	private void updateGridViewData() {
		// The adapter and column count are fixed on the first successful load. Later loads only
		// notify, because the list is changed in place. For example, CSTILL gives two columns with
		// NormalMediaAdapterStill; any other template gives three with NormalMediaAdapter.
		if (mTopicDetailAdapter==null) {
			if (mTemplate == FSOpen.OpenChannel.Template.CSTILL){
				mGridView.setNumColumns(2);
				mTopicDetailAdapter = new NormalMediaAdapterStill(FSAphoneApp.mFSAphoneApp, mMediaList);
			}else{
				mGridView.setNumColumns(3);
				mTopicDetailAdapter = new NormalMediaAdapter(FSAphoneApp.mFSAphoneApp, mMediaList, true);
			}
			mGridView.setAdapter(mTopicDetailAdapter);
			if (mGridView != null) {
				if (mGridView.getChildAt(0) != null)
					mGridView.getChildAt(0).requestFocus();
			}
		} else {
			mTopicDetailAdapter.notifyDataSetChanged();
		}
	}
	private void initHeader(FSMediaTopicEntity entity){
		if (entity.getBrief()!=null){
			mBriefLayout.setVisibility(View.VISIBLE);
			// The prefix is placed first so that setBriefStyle can colour exactly its characters.
			// For example, a three-character prefix puts the spans on indices 0 to 3.
			defBreif = mPrefix + entity.getBrief();
			setBriefStyle(mBirefTv, defBreif);
			thematic_img.setVisibility(View.GONE);
			// The response name replaces the Intent title only when it is non-empty.
			if(entity.getName()!=null&&!entity.getName().equals("")){
				getSupportActionBar().setTitle(entity.getName());
			}
		}else{
			mBriefLayout.setVisibility(View.GONE);
			defBreif = "";
			mBirefTv.setText(defBreif);
		}
	}
	
	private void setBriefStyle(TextView mBirefTextView, String defBreif) {
		SpannableStringBuilder style = new SpannableStringBuilder(defBreif);
		int defColor = this.getResources().getColor(R.color.thematic_title_color);
		BackgroundColorSpan back = new BackgroundColorSpan(defColor);
		// Both spans cover [0, prefix length). The foreground span is inclusive at its end, so
		// text inserted just after the prefix would also turn white.
		style.setSpan(back, 0, mPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan fore = new ForegroundColorSpan(Color.WHITE);
		style.setSpan(fore, 0, mPrefix.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mBirefTextView.setText(style);
	}
	/**
	 * Never reset once true, so a failed refresh keeps the current content and does not raise the
	 * error view.
	 */
	private boolean isSuccess = false;

	private FSHandler mTopicDetailDashandler = new FSHandler(){

		@Override
		public void onSuccess(FSHandler.SResp sresp) {
			try {
				// Refresh state and the loader are cleared before parsing, so even a null entity
				// stops the spinner.
				isSuccess = true;
				mFSErrorView.hide();
				mIsRefreshing = false;
				mPullToRefreshScrollView.onRefreshComplete();
				showLoading(false);
				FSMediaTopicEntity topics = (FSMediaTopicEntity) sresp.getEntity();
				if (topics == null) {
					// A null entity only shows a toast; the existing list and header are kept.
					Toast.makeText(TopicDetailActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
				} else {
					if(topics.getMedias() != null){
						// The first success takes the response's list object itself. Later ones
						// copy into it so that the adapter's reference stays valid.
						if (mMediaList == null){
							mMediaList = topics.getMedias();
						}else{
							mMediaList.clear();
							mMediaList.addAll(topics.getMedias());
						}
						updateGridViewData();
					}
					
					// The header is updated even when the medias list is null.
					initHeader(topics);
				}
			} catch (Exception e) {
				// On an exception only the refresh flags are reset; the loader may already be
				// hidden.
				setRefreshOrLoadMoreFlag();
			}
		}

		@Override
		public void onFailed(FSHandler.EResp eresp) {
			showLoading(false);
			setRefreshOrLoadMoreFlag();
			// Error code 100 selects show(0) and any other code selects show(1).
			if(!isSuccess)
			    mFSErrorView.show(eresp.getErrCode() == 100 ? 0 : 1);
		}
	};
	/**
	 * 用于设置状态变量
	 */
	private void setRefreshOrLoadMoreFlag() {
		mIsRefreshing = false;
		mPullToRefreshScrollView.onRefreshComplete();
	}

	/**
	 * 
	 * @param flag
	 *            是否显示加载中页面
	 */
	private void showLoading(boolean flag) {
		// Only the LOADING state shows the full-page container, which is the first load or a
		// retry.
		if (mState != STATE.LOADINGMORE && mState != STATE.REFRESH) {
			showLoading(mLoadingContainer, flag);
		}
	}
	private void showLoading(ViewGroup container, boolean flag) {
		if (container != null) {
			// The loading view is inflated only while the container is empty, so it is added once
			// and later calls just toggle visibility.
			if (container.getChildCount() == 0) {
				View viewAdd = getMoreLayout();
				viewAdd.setVisibility(View.VISIBLE);
				container.addView(viewAdd);
			}

			if (flag) {
				container.setVisibility(View.VISIBLE);
			} else {
				container.setVisibility(View.GONE);
			}
		}

	}

	private View getMoreLayout() {
		// Inflates through the application context with no parent, so the view gets no layout
		// params from the container.
		LayoutInflater inflate = (LayoutInflater) FSAphoneApp.mFSAphoneApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflate.inflate(R.layout.view_loading_more, null);
		return convertView;
	}

	@Override
	protected void onDestroy() {
		try {
			// Unregisters the observer so that the monitor no longer notifies this finished
			// activity.
			FSNetMonitor.getInstance().delObserver(mNetObserver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	/**
	 * showLoading checks these states to decide whether the full-page loader is shown.
	 */
	private static enum STATE {
		LOADING, // 首次加载时的状态
		REFRESH, // 刷新数据状态
		LOADINGMORE; // 加载更多状态
	}
}
