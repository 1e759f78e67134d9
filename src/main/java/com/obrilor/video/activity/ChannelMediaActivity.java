/*
 * Shows a channel as four swipeable pages (recommend, album, rank, filter) in a ViewPager, with a
 * top tab bar whose underline image slides under the selected tab. onCreate reads the channel id,
 * code and template from the launching Intent, builds the four fragments with one shared argument
 * Bundle, then sets up views and touch listeners, in that order, because each step uses objects
 * the previous one created. A tab touch only calls setCurrentItem; the pager's page-selected
 * callback then updates tab colours, mCurrentFragment and the underline. mFromX carries the
 * underline's last target so each slide starts where the previous one ended.
 */
package com.obrilor.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.adapter.ChannelMediaFragmentAdapter;
import com.obrilor.video.fragment.ChannelAlbumFragment;
import com.obrilor.video.fragment.ChannelRankFragment;
import com.obrilor.video.fragment.ChannelRecommendFragment;
import com.obrilor.video.fragment.ChannelSearchFragment;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSScreen;
import com.obrilor.video.utils.FSOpen;
import com.zhadui.jl.R;

import java.util.ArrayList;

public class ChannelMediaActivity extends ChannelBaseActivity implements View.OnTouchListener {

	public static final String TAG = "ChannelMediaActivity";
	private static final int DURATION = 300;// 下划线动画时间

	/**
	 * Page indexes; they must match the order fragments are added in initFragments, since the
	 * adapter, the tab handlers and notifyFragment all address pages by position.
	 */
	public static final int FRAGMENT_RECOMMEND = 0;
	public static final int FRAGMENT_TOPIC = 1;
	public static final int FRAGMENT_RANK = 2;
	public static final int FRAGMENT_SEARCH = 3;
	public static final String TEMPLATE = "TEMPLATE";

	/**
	 * Written by both onFragmentBtnClick and onPageSelectedChanged; onFragmentBtnClick skips
	 * setCurrentItem when the requested page already equals it.
	 */
	public int mCurrentFragment = FRAGMENT_RECOMMEND;
	private ViewPager mViewPager = null;

	private ArrayList<Fragment> mFragments;

	/**
	 * Width of one tab slot, a quarter of the screen width, applied as the underline's width.
	 */
	private int mAvgLength = 0;

	private String mChannelId;
	private String mChannelCode;
	private TextView mRecommendBtn;
	private TextView mTopicBtn;
	private TextView mRankBtn;
	private TextView mSearchTextBtn;
	private RelativeLayout mSearchBtn;
	private ImageView mUnderlineImgView;

	/**
	 * Horizontal offset the underline was last translated to, starting at 0 (the left edge);
	 * showAnimation uses it as the start of the next slide and then overwrites it.
	 */
	private int mFromX = 0;
	private String mTemplateName = null;
	private TextView mCurrentSelectBtn;
	private ChannelSearchFragment mChannelSearchFragment;

	/**
	 * Only onPageSelected adds work: it logs the tab and forwards the matching tab text view;
	 * positions outside 0..3 fall to default and change nothing.
	 */
	private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			super.onPageScrollStateChanged(state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			switch (position) {

			case FRAGMENT_RECOMMEND:
				FSLogger.getInstance().logi(FSLogger.LT.ACTION,getChannelName()+"->推荐");
				onPageSelectedChanged(mRecommendBtn, FRAGMENT_RECOMMEND);
				break;

			case FRAGMENT_TOPIC:
				FSLogger.getInstance().logi(FSLogger.LT.ACTION,getChannelName()+"—>专辑");
				onPageSelectedChanged(mTopicBtn, FRAGMENT_TOPIC);
				break;

			case FRAGMENT_RANK:
				FSLogger.getInstance().logi(FSLogger.LT.ACTION,getChannelName()+"—>排行");
				onPageSelectedChanged(mRankBtn, FRAGMENT_RANK);
				break;

			case FRAGMENT_SEARCH:
				FSLogger.getInstance().logi(FSLogger.LT.ACTION,getChannelName()+"—>筛选");
				onPageSelectedChanged(mSearchTextBtn, FRAGMENT_SEARCH);
				break;
			default:
				break;
			}

		}
	};
	private boolean isFirstLoadSearchPage = true;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_channel_media);
	}
	
	/**
	 * 外部打开频道页接口
	 * 
	 * @param ctx
	 * @param cid
	 * @param channelId
	 * @param channelName
	 * @param templateName
	 */
	public static void start(Context ctx, String cid, String channelId,
			String channelName, FSOpen.OpenChannel.Template templateName) {
		// The extra keys match those read back in getDataFromIntage; templateName must be non-null
		// because its name field is read here.
		Intent intent = new Intent(ctx, ChannelMediaActivity.class);
		intent.putExtra("CHANNEL_CODE", cid);
		intent.putExtra("CHANNEL_ID", channelId);
		intent.putExtra("CHANNEL_NAME", channelName);
		intent.putExtra(TEMPLATE, templateName.name);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is logged and swallowed, leaving the activity open with
		// whatever was built before the failure.
		try {
			
			getDataFromIntage();
			FSLogcat.d(TAG, "template=" + mTemplateName);
			initFragments();
			initView();
			setBtnListener();
			mRecommendBtn.performClick();
			// Must be set before the first page change, because setBtnTextColor dereferences
			// mCurrentSelectBtn to reset the previous tab's colour.
			mCurrentSelectBtn = mRecommendBtn;

		} catch (Exception e) {
			FSLogcat.e(TAG, "onCreate", e);
		}

	}

	/**
	 * 获取推荐过来的数据
	 */
	private void getDataFromIntage() {
		Intent intent = this.getIntent();
		// With no Intent the three fields stay null and reach the fragments as null arguments.
		if (intent != null) {
			mChannelId = intent.getStringExtra("CHANNEL_ID");
			mChannelCode = intent.getStringExtra("CHANNEL_CODE");
			mTemplateName = intent.getStringExtra(TEMPLATE);
			FSLogcat.d(TAG, "template=" + mTemplateName + "   mChannelId="
					+ mChannelId + "  mChannelCode=" + mChannelCode);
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

	@Override
	protected void init() {
		super.init();
	}

	public int getCurrentFragment() {
		return mCurrentFragment;
	}

	private void initFragments() {
		// Insertion order defines pager positions: 0 recommend, 1 album, 2 rank, 3 filter,
		// matching the FRAGMENT_* constants and the casts in notifyFragment.
		mFragments = new ArrayList<Fragment>();
		mFragments.add(new ChannelRecommendFragment());
		mFragments.add(new ChannelAlbumFragment());
		mFragments.add(new ChannelRankFragment());
		mChannelSearchFragment = new ChannelSearchFragment();
		mFragments.add(mChannelSearchFragment);
		
		// One Bundle instance is given to all four fragments; if getChannelName returns null,
		// toString throws and onCreate's catch ends setup.
		Bundle b = new Bundle();
		b.putString("CHANNEL_ID", mChannelId);
		b.putString("CHANNEL_CODE", mChannelCode);
		b.putString(TEMPLATE, mTemplateName);
		b.putString("CHANNEL_NAME", getChannelName().toString());
		
		for (int i = 0; i < mFragments.size(); i++) {
			mFragments.get(i).setArguments(b);
		}

		mCurrentFragment = FRAGMENT_RECOMMEND;

	}

	private void initView() {
		// viewpager
		if (mViewPager == null) {
			mViewPager = (ViewPager) findViewById(R.id.channel_viewpager);
		}
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mViewPager.setAdapter(new ChannelMediaFragmentAdapter(
				getSupportFragmentManager(), mFragments));
		// With four pages, a limit of 3 keeps every page within reach of the current one, so no
		// fragment's view is torn down when switching tabs.
		mViewPager.setOffscreenPageLimit(3);

		mRecommendBtn = (TextView) findViewById(R.id.channel_media_recommend_btn);
		mTopicBtn = (TextView) findViewById(R.id.channel_media_topic_btn);
		mRankBtn = (TextView) findViewById(R.id.channel_media_rank_btn);
		mSearchBtn = (RelativeLayout) findViewById(R.id.channel_media_search_btn);
		mSearchTextBtn = (TextView) findViewById(R.id.channel_media_search_textview);

		// 上边工具栏的下划线
		mUnderlineImgView = (ImageView) findViewById(R.id.channel_media_bar_underline);
		int screenWidth = FSScreen.getScreenWidth(this);
		// 计算动画位移的x轴增量长度
		mAvgLength = screenWidth / 4;
		mUnderlineImgView.getLayoutParams().width = mAvgLength;

		mSearchTextBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.icon_more_down_arrow, 0);
	}

	/**
	 * 设置监听事件
	 */
	private void setBtnListener() {
		mRecommendBtn.setOnTouchListener(this);
		mTopicBtn.setOnTouchListener(this);
		mRankBtn.setOnTouchListener(this);
		mSearchBtn.setOnTouchListener(this);
		mSearchTextBtn.setOnTouchListener(this);

	}

	/**
	 * Filter-page underline targets the left edge of the mSearchBtn container; other pages target
	 * the tab's own left edge and restore the down-arrow icon on the filter text.
	 */
	private void onPageSelectedChanged(TextView textview, int toItem) {
		mCurrentFragment = toItem;
		setBtnTextColor(textview);
		if (toItem == FRAGMENT_SEARCH) {
			
			showAnimation(mUnderlineImgView, DURATION, mFromX,
					mSearchBtn.getLeft());
			// Only flips the flag to false the first time the filter page is shown.
			if (isFirstLoadSearchPage) {
				isFirstLoadSearchPage = false;
			}
		} else {
			mSearchTextBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_more_down_arrow, 0);
			showAnimation(mUnderlineImgView, DURATION, mFromX,
					textview.getLeft());
		}
	}

	/**
	 * 设置当前选中按钮的颜色
	 * 
	 * @param btn
	 */
	private void setBtnTextColor(TextView btn) {
		// 原来的焦点按钮恢复原始颜色
		mCurrentSelectBtn.setTextColor(getResources().getColor(
				R.color.textcolor_action_tab));
		// 设置当前按钮
		mCurrentSelectBtn = btn;
		// 设置新焦点按钮颜色
		mCurrentSelectBtn.setTextColor(getResources().getColor(
				R.color.fenleibar_text_normal));
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 工具条下边滑动条展示的动画
	 * 
	 * @param view
	 * @param mDuration
	 * @param fromX
	 * @param toX
	 */
	private void showAnimation(final View view, long mDuration,
			final int fromX, final int toX) {
		// 不需要位移时直接返回
		if (fromX == toX)
			return;

		view.setVisibility(View.VISIBLE);
		final AnimationSet as = new AnimationSet(false);
		Animation myAnimation_Translate = new TranslateAnimation(fromX, toX,
				0.0f, 0.0f);
		as.addAnimation(myAnimation_Translate);
		as.setFillAfter(true);
		as.setDuration(mDuration);
		as.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// Updated before the animation runs, so a slide started mid-animation begins from this
		// target rather than the visible position.
		mFromX = toX;
		view.setAnimation(as);
		view.startAnimation(as);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts only on ACTION_UP; returning false lets the touched view still handle the event
		// itself.
		if (event.getAction() == MotionEvent.ACTION_UP) {

			switch (v.getId()) {
			case R.id.channel_media_recommend_btn:
				onFragmentBtnClick(FRAGMENT_RECOMMEND);
				break;
			case R.id.channel_media_topic_btn:
				onFragmentBtnClick(FRAGMENT_TOPIC);
				break;
			case R.id.channel_media_rank_btn:
				onFragmentBtnClick(FRAGMENT_RANK);
				break;
			case R.id.channel_media_search_btn:
				onFragmentBtnClick(FRAGMENT_SEARCH);
				break;
			// Touching the filter text also calls onFilterBtnClick on the filter fragment, even
			// when that page is already shown; touching the surrounding container only switches
			// pages.
			case R.id.channel_media_search_textview:
				onFragmentBtnClick(FRAGMENT_SEARCH);
				mChannelSearchFragment.onFilterBtnClick();
				break;

			default:
				break;
			}
		}
		return false;
	}

	/**
	 * Requests for the page already recorded as current are ignored; otherwise the pager's
	 * onPageSelected callback performs the colour and underline update.
	 */
	private void onFragmentBtnClick(int item) {

		if (item != mCurrentFragment) {
			mViewPager.setCurrentItem(item);
			mCurrentFragment = item;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNetWorkAvailable() {
		notifyFragment();
	}

	/**
	 * Only the first three fragments are told the network is back; the filter fragment is not
	 * called. The size check guards indexes 0 to 2, and the casts rely on initFragments' order.
	 */
	private void notifyFragment() {
		if (mFragments != null && mFragments.size() > 2) {
			ChannelRecommendFragment rcf = (ChannelRecommendFragment) mFragments
					.get(0);
			rcf.onNetAvailable();
			ChannelAlbumFragment tf = (ChannelAlbumFragment) mFragments.get(1);
			tf.onNetAvailable();
			ChannelRankFragment rf = (ChannelRankFragment) mFragments.get(2);
			rf.onNetAvailable();
		}
	}
}
