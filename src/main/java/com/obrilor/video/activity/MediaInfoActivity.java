/*
 * Runs a media detail page with a player view on top, a four-page ViewPager of fragments (intro,
 * episodes, comments, related) and a footer with collect, share and download buttons. The entry
 * entity comes from the intent extra "enterEntity". It is handed to the shared MediaPlayCallback
 * and given to every fragment as arguments. The intro fragment returns the full media entity
 * through a callback, and sharing uses that entity. Tab clicks only move the pager; the pager's
 * page-selected listener then moves the underline, recolors the tabs and updates mCurrentFragment,
 * which fragments read through the activity listener. A network observer is registered in onCreate
 * and removed in onDestroy.
 */
package com.obrilor.video.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.adapter.MediainfoFragmentAdapter;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.fragment.MediaInfoBaseFragment;
import com.obrilor.video.fragment.MediaInfoCommentFragment;
import com.obrilor.video.fragment.MediaInfoEpisodeFragment;
import com.obrilor.video.fragment.MediaInfoIntroFragment;
import com.obrilor.video.fragment.MediaInfoRelatedFragment;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.logger.FSLogger.LT;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.play.FSPlayerView;
import com.obrilor.video.playcontrol.MediaPlayCallback;
import com.obrilor.video.playcontrol.PlayUtil;
import com.obrilor.video.utils.FSIRMonitor;
import com.obrilor.video.utils.FSMediaConstant;
import com.obrilor.video.utils.FSMediaScreen;
import com.obrilor.video.utils.StringUtils;
import com.obrilor.video.widget.DownLoadPopuWindow;
import com.zhadui.jl.R;

import java.util.ArrayList;

public class MediaInfoActivity extends MediaBaseFragmentActivity implements
        View.OnClickListener, View.OnTouchListener {
    /**
     * Passed as the duration argument of onPageSelectedChanged for every tab.
     */
    private static final int DURATION = 1;

    public static final String TAG = "MediaInfoActivity";

    private Button mIntroductionBtn;
    private Button mEpisodeBtn;
    private Button mCommentBtn;
    private Button mInterrelateBtn;
    private ImageView mUnderlineImgView;
    /**
     * Index of the selected page, matching the FRAGMENT_ constants 0 to 3; it starts at 0 although
     * the default page is the episode tab, so the first switch to page 1 is not skipped.
     */
    public int mCurrentFragment = 0;
    /**
     * Width in pixels of one tab, a quarter of the screen width; the underline's left margin is
     * page index times this, e.g. 1080 px wide gives 270, and the comment tab (2) sits at 540.
     */
    private int mAvgLength = 0;

    /**
     * Tab whose text is highlighted; showDefaultPage sets it before the first click, and
     * setBtnTextColor does nothing while it is null.
     */
    private Button mCurrentSelectBtn;

    private FSPlayerView mPlayerView;
    private RelativeLayout mMediaInfoRootView;

    public static final int FRAGMENT_INTRODUCTION = 0;
    public static final int FRAGMENT_EPISODE = 1;
    public static final int FRAGMENT_COMMENT = 2;
    public static final int FRAGMENT_INTERRELATE = 3;
    
    private ArrayList<MediaInfoBaseFragment> mFragments;
    private FSEnterMediaEntity mEnterEntity;

    private View mNetErrorView;
   
    //footbar
    private View mCollectLayout;
    private View mShareLayout;
    private View mDownloadLayout;
   
    private Button mBtnCollect;
    private Button mBtnShare;
    private Button mBtnDownload;
   
    private ViewPager mViewPager;
    
    private DownLoadPopuWindow mDownLoadPopuWindow=null;
    
    /**
     * Set by the first volume key press of either direction, so only that one press is logged for
     * the life of the activity.
     */
    private boolean isRecordVolume = false;
    
    /**
     * Shared by the player, the episode fragment and the download popup; it holds the play entity,
     * the media entity and the current episode read by collect and download.
     */
    private MediaPlayCallback mPlayCallback=new MediaPlayCallback(this);
    
    private FSNetObserver mNetObserver = new FSNetObserver() {

        @Override
        public void notify(FSNetObserver.NetAction action) {
            if (action.isAvailable()) {
                mNetErrorView.setVisibility(View.GONE);
                for (MediaInfoBaseFragment f : mFragments) {
                	FSLogcat.d(TAG, "mNetObserver notify");
                    f.onNetWorkAvailable();
                }
            } else {
                mNetErrorView.setVisibility(View.VISIBLE);
            }
        }

    };
    
    /**
     * Lets fragments ask which page is selected without holding the activity type.
     */
    private MediaInfoBaseFragment.IActivityListener mIActivityListener = new MediaInfoBaseFragment.IActivityListener() {

        @Override
        public int getCurrentFragment() {
            return mCurrentFragment;
        }

    };
    
    private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }

        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        // Maps a page position to its tab button; positions outside 0 to 3 are ignored.
        @Override public void onPageSelected(int position) {
            super.onPageSelected(position);
            switch (position) {
                case 0:
                    onPageSelectedChanged(mIntroductionBtn, position, DURATION);
                    break;
                case 1:
                    onPageSelectedChanged(mEpisodeBtn, position, DURATION);
                    break;
                case 2:
                    onPageSelectedChanged(mCommentBtn, position, DURATION);
                    break;
                case 3:
                    onPageSelectedChanged(mInterrelateBtn, position, DURATION);
                    break;
                default:
                    break;
            }
        }

    };
    
 //简介页面返回媒体实体的回调
  	private MediaInfoIntroFragment.ICallBack mICallBack=new MediaInfoIntroFragment.ICallBack() {
			
			@Override
			public void onBack(FSMediaEntity mediaEntity) {
				mMediaEntity=mediaEntity;
				mPlayCallback.setmMediaEntity(mMediaEntity);
			}
		};
  	private FSMediaEntity mMediaEntity;
   
 	/**
 	 * Time of the last accepted share tap, used to drop taps that come within 1000 ms of it.
 	 */
 	private long lastTime=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the intent is read before init because initFragments puts mEnterEntity
        // into the fragment arguments, and showDefaultPage needs the buttons and pager that init
        // creates. Any exception is logged and swallowed, leaving the page partly built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_info);
        try {
        	FSMediaConstant.setPlayType("media");
        	getDataFromIntent(getIntent());
            init();
            showDefaultPage();
            FSNetMonitor.getInstance().addObserver(mNetObserver);
            FSIRMonitor.getInstance().init(this);
        } catch (Exception e) {
        	FSLogcat.e(TAG, "onCreate", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the collect icon on every return, since the favorite may have changed
        // elsewhere; the lookup is keyed by the entry entity's id.
        if (mEnterEntity != null && !StringUtils.isEmpty(mEnterEntity.getId())) {
            if (FSLocal.getInstance().hasMediaFavorite(mEnterEntity.getId())) {
                mBtnCollect.setBackgroundResource(R.drawable.mediainfo_collect_press);
            } else {
                mBtnCollect.setBackgroundResource(R.drawable.mediainfo_collect_normal);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses the existing fragments: the callback state is cleared, the new entity is read and
        // pushed into each fragment through update, then the episode tab is selected again.
        super.onNewIntent(intent);
        if (intent != null) {
        	try {
            mPlayCallback.clear();
            getDataFromIntent(intent);
            reUpdate();
            mEpisodeBtn.performClick();
        	} catch (Exception e) {
            	FSLogcat.e(TAG, "onNewIntent", e);
            }
        }
    }

    /**
     * The click runs onClick, setCurrentItem(1), onPageSelected and onPageSelectedChanged; because
     * mCurrentFragment starts at 0 the change goes through and highlights the episode tab.
     */
    private void showDefaultPage() {
		FSLogcat.i("jdoe", "showDefaultPage");
    	mCurrentSelectBtn=mEpisodeBtn;
        mCurrentSelectBtn.performClick();
    }

    /**
     * The title bar must come first because it finds the tab buttons and underline, and the
     * fragment list must exist before initViewPager hands it to the adapter.
     */
    private void init() {
    	initTitleBar();
    	initFragments();
    	initViewPager();
    	initFootBar();
    	setPlayerViewSize();
    }
    
    private void initTitleBar() {
    	mPlayerView = (FSPlayerView) findViewById(R.id.media_player_view);
    	// mPlayer is the base-class field that the volume, back-key and full-screen code check.
    	mPlayer=mPlayerView;
    	mPlayer.setSpecialBtnVisible(true, true);
    	
    	mPlayCallback.setmPlayer(mPlayer);
    	mPlayer.setMessager(mPlayCallback);
    	mPlayer.setActivity(this);
    	
    	mMediaInfoRootView = (RelativeLayout) findViewById(R.id.media_info_layout);
        mNetErrorView = findViewById(R.id.net_error_layout);
        ((TextView) findViewById(R.id.net_error_text)).setTextColor(Color.BLACK);
        mUnderlineImgView = (ImageView) findViewById(R.id.mediainfo_titlebar_underline);
        mIntroductionBtn = (Button) findViewById(R.id.btn_introduction);
        mEpisodeBtn = (Button) findViewById(R.id.btn_episode);
        mCommentBtn = (Button) findViewById(R.id.btn_comment);
        mInterrelateBtn = (Button) findViewById(R.id.btn_interrelate);
        mAvgLength = FSMediaScreen.mWidth / 4;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUnderlineImgView
                .getLayoutParams();
        params.width = mAvgLength;
        // A left margin of one tab width puts the underline under the episode tab, the page
        // showDefaultPage selects.
        params.leftMargin = mAvgLength;
        mUnderlineImgView.setLayoutParams(params);
        
        mIntroductionBtn.setOnClickListener(this);
        mEpisodeBtn.setOnClickListener(this);
        mCommentBtn.setOnClickListener(this);
        mInterrelateBtn.setOnClickListener(this);  
        
    }
    

/**
 * 初始化底部
 */
    private void initFootBar() {
    	// The footer uses touch listeners rather than click listeners; the layout and its button
    	// are both registered, so touching either swaps the press image and triggers the action.
    	mCollectLayout = findViewById(R.id.mediainfo_collect_layout);
        mShareLayout = findViewById(R.id.mediainfo_share_layout);
        mDownloadLayout = findViewById(R.id.mediainfo_download_layout);
        mBtnCollect = (Button) findViewById(R.id.btn_collection);
        mBtnShare = (Button) findViewById(R.id.btn_share);
        mBtnDownload = (Button) findViewById(R.id.btn_download);
        
        mBtnDownload.setBackgroundResource(R.drawable.mediainfo_download_normal);
        
        mBtnCollect.setOnTouchListener(this);
        mBtnShare.setOnTouchListener(this);
        mBtnDownload.setOnTouchListener(this);
        mCollectLayout.setOnTouchListener(this);
        mShareLayout.setOnTouchListener(this);
        mDownloadLayout.setOnTouchListener(this);
    }
    
    private void initFragments() {
    	mFragments = new ArrayList<MediaInfoBaseFragment>();
    	//简介页面
		MediaInfoIntroFragment introFragment=new MediaInfoIntroFragment();
		introFragment.setCallBack(mICallBack);
        mFragments.add(introFragment);
        //选集页面:接受播放控制类的调用
        MediaInfoEpisodeFragment episodeFragment=new MediaInfoEpisodeFragment();
        episodeFragment.setmPlayCallback(mPlayCallback);
        mFragments.add(episodeFragment);
        //评论页面
        MediaInfoCommentFragment commentFragment=new MediaInfoCommentFragment();
        mFragments.add(commentFragment);
        //相关媒体页面
        MediaInfoRelatedFragment relatedF = new MediaInfoRelatedFragment();
        mFragments.add(relatedF);
        
        // One Bundle is shared by all four fragments, under the same "enterEntity" key that start
        // uses for the intent extra.
        Bundle b = new Bundle();
        b.putSerializable("enterEntity", mEnterEntity);
        
        for (int i = 0; i < mFragments.size(); i++) {
        	mFragments.get(i).setArguments(b);
        	mFragments.get(i).setIActivityListener(mIActivityListener);
        }
    }
        
    private void initViewPager() {
    	//keep up to 3 offscreen pages loaded
        mViewPager = (ViewPager) findViewById(R.id.mediainfo_viewpager);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setAdapter(new MediainfoFragmentAdapter(getSupportFragmentManager(), mFragments));
        // A limit of 3 with four pages keeps every fragment alive, so switching tabs does not
        // rebuild any of them.
        mViewPager.setOffscreenPageLimit(3);
    }
    
    /**
     * Static launcher; the entity travels as a Serializable extra under the key that
     * getDataFromIntent reads.
     */
    public static void start(Context ctx, FSEnterMediaEntity enterEntity) {
    	Intent intent = new Intent(ctx, MediaInfoActivity.class);
    	intent.putExtra("enterEntity", enterEntity);
    	ctx.startActivity(intent);
    }

    /**
     * Returns early when the page is already selected. Example: moving to page 3 with mAvgLength
     * 270 sets mCurrentFragment to 3 and the underline's left margin to 810.
     */
    private void onPageSelectedChanged(Button btn, int toItem, int duration) {
    	if (mCurrentFragment == toItem) {
			return;
		}
    	int to = toItem * mAvgLength;
    	mCurrentFragment = toItem;
    	
        setBtnTextColor(btn);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUnderlineImgView.getLayoutParams();
        params.leftMargin = to;
        mUnderlineImgView.setLayoutParams(params);
    }

    /**
     * Puts the previous tab back to textcolor_action_tab, then gives the new tab
     * fenleibar_text_normal and makes it the current one.
     */
    private void setBtnTextColor(Button btn) {
        if (mCurrentSelectBtn != null) {
            mCurrentSelectBtn.setTextColor(getResources().getColor(R.color.textcolor_action_tab));
            mCurrentSelectBtn = btn;
            mCurrentSelectBtn.setTextColor(getResources().getColor(R.color.fenleibar_text_normal));
        }
    }

	/**
	 * 得到intent的值,得到播放器的实体
	 * 同时context设置实体
	 * @param intent
	 */
    private void getDataFromIntent(Intent intent) {
    	if(intent != null) {
    		// If the extra is missing, mEnterEntity becomes null and the null-checked paths
    		// (onResume, setPlayerSmallScreen) skip the collect icon refresh.
    		mEnterEntity = (FSEnterMediaEntity)intent.getSerializableExtra("enterEntity");
    		mPlayCallback.setmPlayEntity(mEnterEntity);
    	}
        
    }
    
    private void dismissPopu(){
    	// Clearing the reference as well as dismissing lets onBackClick treat the popup as gone.
    	if(mDownLoadPopuWindow!=null){
    		if(mDownLoadPopuWindow.isShowing()){
    			mDownLoadPopuWindow.dismiss();
    		}
    		mDownLoadPopuWindow=null;
    	}
    }
    @Override
    protected void onDestroy() {
    	// The popup is dismissed first so its window does not outlive the activity; removing the
    	// observer stops callbacks into views that are being destroyed.
    	dismissPopu();
        FSNetMonitor.getInstance().delObserver(mNetObserver);
        super.onDestroy();
    }
    @Override public void onClick(View v) {
    	// Every click is logged with this prefix, followed by the tab name when the id matches.
    	String actionStr = "媒体页->";
    	
        switch (v.getId()) {
            case R.id.btn_introduction:
            	actionStr += getResources().getString(R.string.introduction);
            	onFragmentBtnClick(FRAGMENT_INTRODUCTION);
                break;
            case R.id.btn_episode:
            	actionStr += getResources().getString(R.string.episodeselect);
            	onFragmentBtnClick(FRAGMENT_EPISODE);
                break;
            case R.id.btn_comment:
            	actionStr += getResources().getString(R.string.comment);
            	onFragmentBtnClick(FRAGMENT_COMMENT);
                break;
            case R.id.btn_interrelate:
            	actionStr += getResources().getString(R.string.related);
            	onFragmentBtnClick(FRAGMENT_INTERRELATE);
                break;
            default:
                break;
        }
        
        FSLogger.getInstance().logi(LT.ACTION, actionStr);
    }
    
    private void onFragmentBtnClick(int item) {
		Log.i("jdoe", "onFragmentBtnClick"+item);
        // Only moves the pager; the selection state is updated by the page-change listener that
        // this triggers.
        mViewPager.setCurrentItem(item);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The popup was sized to the root layout at creation, so it is closed before the layout
		// changes on rotation.
		dismissPopu();
		super.onConfigurationChanged(newConfig);
	}
	 
	@Override
    public void setPlayerFullScreen() {
		super.setPlayerFullScreen();
		
        // The cast requires the player's parent to be a LinearLayout; FILL_PARENT on both axes
        // together with the window flag makes the player cover the screen.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPlayerView.getLayoutParams();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        params.width = LinearLayout.LayoutParams.FILL_PARENT;
        params.height = LinearLayout.LayoutParams.FILL_PARENT;
        mPlayerView.setLayoutParams(params);
        isFullScreen = true;
	}
	
	 @Override
	    public void setPlayerSmallScreen() {
		 super.setPlayerSmallScreen();
	        // Restores the player to the screen width and FSMediaScreen.mSmallHeight, then
	        // refreshes the collect icon the same way onResume does.
	        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPlayerView.getLayoutParams();
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        params.width = FSMediaScreen.mWidth;
	        params.height = FSMediaScreen.mSmallHeight;
	        FSLogcat.d(TAG, "small params.width="+params.width +" params.height= "+params.height);
	        mPlayerView.setLayoutParams(params);
	        isFullScreen = false;
	        if (mEnterEntity != null && !StringUtils.isEmpty(mEnterEntity.getId())) {
	            if (FSLocal.getInstance().hasMediaFavorite(mEnterEntity.getId())) {
	                mBtnCollect.setBackgroundResource(R.drawable.mediainfo_collect_press);
	            } else {
	                mBtnCollect.setBackgroundResource(R.drawable.mediainfo_collect_normal);
	            }
	        }
	    }
	

    
	/**
	 * Pushes the current entry entity into each fragment; onNewIntent calls this after reading the
	 * new intent.
	 */
	private void reUpdate() {
		for (MediaInfoBaseFragment f : mFragments) {
			//更新实体
            f.update(mEnterEntity);
        }
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the touched view keep handling the event after the press image is
		// swapped.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onBtnActionDown(v);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
        	onBtnActionUp(v);
        }
		return false;
	}
	
	private void onBtnActionDown(View v) {
		// Only shows the press image; ACTION_UP decides the final state, and for collect that is
		// done by clickCollect.
		switch (v.getId()) {
        case R.id.mediainfo_collect_layout:
        case R.id.btn_collection:
            mBtnCollect.setBackgroundResource(R.drawable.mediainfo_collect_press);
            break;
        case R.id.mediainfo_share_layout:
        case R.id.btn_share:
            mBtnShare.setBackgroundResource(R.drawable.mediainfo_share_press);
            break;
        case R.id.mediainfo_download_layout:
        case R.id.btn_download:
            mBtnDownload.setBackgroundResource(R.drawable.mediainfo_download_press);
            break;
		}

	}
	
	private void onBtnActionUp(View v) {
		String actionStr = "媒体页->";
		switch (v.getId()) {
        case R.id.mediainfo_collect_layout:
        case R.id.btn_collection:
        	actionStr += "收藏";
            clickCollect();
            break;
        case R.id.mediainfo_share_layout:
        case R.id.btn_share:
        	actionStr += "分享";
            mBtnShare.setBackgroundResource(R.drawable.mediainfo_share_normal);
            // Example: taps at 0 ms and 600 ms leave only the first accepted, and a tap at 1200 ms
            // is accepted again (1200 − 0 > 1000); lastTime moves even when no media entity is
            // available yet.
            if(System.currentTimeMillis() - lastTime > 1000) {
            	lastTime = System.currentTimeMillis();
            	if(mMediaEntity != null) {
            		PlayUtil.share(this,mMediaEntity.getName(),mMediaEntity.getShare());
            	}
            }
            break;
        case R.id.mediainfo_download_layout:
        case R.id.btn_download:
        	actionStr += "下载";
            mBtnDownload.setBackgroundResource(R.drawable.mediainfo_download_normal);
            // Download opens only when the play callback already has episodes.
            if(!mPlayCallback.isEpisodesNull()) {
            	loadDownloadView();
            }
            break;
		}
		FSLogger.getInstance().logi(LT.ACTION, actionStr);
	}
	
	/**
	 * 切换收藏状态
	 */
    private void clickCollect() {
    	// Favorites are keyed by the current episode's media id and need both media and name to be
    	// non-empty; otherwise the icon goes back to normal, undoing the press image set on
    	// ACTION_DOWN.
    	FSMediaEpisodeEntity entity = mPlayCallback.getmFSMediaEpisodeEntity();
        if (entity != null && !StringUtils.isEmpty(entity.getMedia())
                && !StringUtils.isEmpty(entity.getName())) {
            if (FSLocal.getInstance().hasMediaFavorite(entity.getMedia())) {
                FSLocal.getInstance().delMediaFavorite(entity.getMedia());
                mBtnCollect.setBackgroundResource(R.drawable.mediainfo_collect_normal);
            } else {
                FSLocal.getInstance().addMediaFavorite(entity.getMedia(), entity.getName());
                mBtnCollect.setBackgroundResource(R.drawable.mediainfo_collect_press);
            }
        } else {
            mBtnCollect.setBackgroundResource(R.drawable.mediainfo_collect_normal);
        }
    }
    
    private void loadDownloadView() {
    	FSMediaEpisodeEntity entity = mPlayCallback.getmFSMediaEpisodeEntity();
        if (entity != null && !StringUtils.isEmpty(entity.getMedia())
                && !StringUtils.isEmpty(entity.getName())) {
            // The popup is sized to the root layout's current width and height and anchored
            // bottom-left; the field keeps the popup even when it is not shown because the
            // activity is finishing.
            mDownLoadPopuWindow = new DownLoadPopuWindow(this, mMediaInfoRootView.getWidth(),
                    mMediaInfoRootView.getHeight(), mPlayCallback);
            if (!this.isFinishing()) {
                mDownLoadPopuWindow.showAtLocation(mMediaInfoRootView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
            }
        } 
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = true;
        // Only the first back event goes to onBackClick; repeated back events from a held key fall
        // through to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	FSLogcat.i("jdoe", "onKeyDown"+event.getRepeatCount());
        	FSLogger.getInstance().logi(LT.ACTION, "媒体页->返回键");
            ret = onBackClick(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
        	if(!isRecordVolume) {
        		FSLogger.getInstance().logi(LT.ACTION, "媒体页->音量键减");
        		isRecordVolume = true;
        	}
        	// Volume keys are consumed here (ret stays true) and change the player's volume.
        	onVolumeClick(false);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if(!isRecordVolume) {
        		FSLogger.getInstance().logi(LT.ACTION, "媒体页->音量键加");
        		isRecordVolume = true;
        	}
			onVolumeClick(true);
		} else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;  
    }
    
    private void onVolumeClick(boolean isUp) {
    	if(mPlayer != null) {
    		if(isUp) {
    			mPlayer.increaceVolume();
    		} else {
    			mPlayer.reduceVolume();
    		}
    	}
    }
    
    public boolean onBackClick(int keyCode, KeyEvent event)
    {	
    	FSLogcat.i("jdoe", "onBackClick");
    	// Priority order: with the popup closed and the screen unlocked, full screen returns to
    	// portrait, otherwise closeActivity runs; a locked screen ignores back. With the popup
    	// open, the definition view is hidden first, and only a second back on ACTION_DOWN
    	// dismisses the popup. The method always returns true, so back is consumed.
    	if(mDownLoadPopuWindow==null||!mDownLoadPopuWindow.isShowing()){
    		if(mPlayer == null || !mPlayer.isLockedScreen()) {
    			if(mPlayer!=null&&isFullScreen){
    				setPortraitMode();
    			}else{
    				closeActivity();
    			}
    		}
    	}else{
    		if(mDownLoadPopuWindow.definitionIsShowning()){
    			mDownLoadPopuWindow.hideDefinitionView();
    		}else{
    			if (event.getAction() == KeyEvent.ACTION_DOWN) {
    				mDownLoadPopuWindow.dismiss();
    			}
    		}
    	}
		return true;
	}
}
