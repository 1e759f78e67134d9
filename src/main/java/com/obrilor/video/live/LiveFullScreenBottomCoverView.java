/*
 * Bottom control bar of the full-screen player. It inflates its layout and switches between two
 * layouts. mLockLayout is visible while unlocked and mUnlockLayout while locked, following the
 * isScreenLocked flag. Lock changes go out through OnLockCallback and full-to-small requests
 * through the shared callback. It owns one volume/brightness popup placed just above the adjust
 * button. The parent drives show(), hide(), pause() and destroy(), and destroy() also restores
 * system brightness and releases the popup.
 */
package com.obrilor.video.live;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zhadui.jl.R;

/** 
 * @Description SmallCoverView大屏的底部控制界面
 *
 */
public class LiveFullScreenBottomCoverView extends LinearLayout {
	
	/**
	 * Used for resources and cast to Activity when the popup is built, so the constructor needs an
	 * Activity context or initView throws ClassCastException.
	 */
	private Context mContext;
	
	private SeekBar mSeekBar;
	
	private ImageView mAdjustVolumeAndBrightnessBtn;
	private ImageView mLockBtn;
	private ImageView mToSmallBtn;
	private ImageView mUnlockBtn;
	
	private LinearLayout mLockLayout;
	private RelativeLayout mUnlockLayout;
	
	/** 亮度和音量浮动提示 **/
	private LivePopupDisplayer mVBPopupDispalyer = null;
	
	private LiveFullScreenCoverView.OnFullToSmallCallback mOnFullToSmallCallBack;
	
	private OnLockCallback mOnLockCallback;
	
	/**
	 * @Description 是否处于屏幕已锁定状态
	 */
	private boolean isScreenLocked = false;


	/**
	 * One listener serves all four buttons and dispatches on the clicked view's id.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.live_full_adjust_btn:{
				// The adjust button toggles the popup; after destroy() the popup is null and the
				// click does nothing.
				if (mVBPopupDispalyer!=null) {
					if (mVBPopupDispalyer.isShowing()) {
						dissmissVolumeBrightPopup();
					}else {
						showVBPopup();
					}
				}
				break;
			}
			case R.id.live_full_lock_btn:
				// The view switches first, then the flag, then the callback, so a callback that
				// reads isScreenLocked() already sees true.
				showUnlockLayout();
				isScreenLocked = true;
				if (mOnLockCallback!=null) {
					mOnLockCallback.OnLocked();
				}
				break;
			case R.id.live_full_to_small_btn:
				if (mOnFullToSmallCallBack!=null) {
					mOnFullToSmallCallBack.onFullToSmallScreen();
				}
				break;
			case R.id.live_full_unlock_btn:{
				// Mirrors the lock case: the callback runs after the flag is cleared and so sees
				// false.
				showLockLayout();
				isScreenLocked = false;
				if (mOnLockCallback!=null) {
					mOnLockCallback.OnUnlocked();
				}
				break;
			}

			}
		}
	};

	
	public LiveFullScreenBottomCoverView(Context context) {
		super(context);
		
		mContext = context;
		
		// initView must run first because initListener uses the buttons it looks up.
		initView();
		initListener();
	}
	
	public void setOnLockCallback(OnLockCallback callBack) {
		this.mOnLockCallback = callBack;
	}
	
	public void setOnFullToSmallCallback(LiveFullScreenCoverView.OnFullToSmallCallback callBack){
		this.mOnFullToSmallCallBack = callBack;
	}
	
	@SuppressWarnings("unused")
	public void setLivePlayer(LiveCoverView.LivePlayerControl liveCurPalyerControl) {
	}
	
	public boolean isScreenLocked(){
		return isScreenLocked;
	}
	
	public void hide() {
		
		dissmissVolumeBrightPopup();//屏幕被隐藏，则相应的音量和屏幕亮度Popup也要隐藏掉
		
		setVisibility(View.GONE);
	}
	
	/**
	 * Restores the layout that matches the lock flag, so a bar shown again keeps its locked or
	 * unlocked look.
	 */
	public void show() {
		if (isScreenLocked()) {
			showUnlockLayout();
		}else {
			showLockLayout();
		}
		setVisibility(View.VISIBLE);
	}

	/**
	 * @Description 销毁
	 */
	public void destroy() {
		
		LiveUtils.LiveBrightnessController.setIsNeedSystemScreenBrightness(true);//这里需要恢复系统的亮度设置，否则会影响手机的正常使用
		
		if (mVBPopupDispalyer!=null) {
			dissmissVolumeBrightPopup();//必须先隐藏Popup，然后再destroy之
			mVBPopupDispalyer.destroy();
			mVBPopupDispalyer = null;
		}
	}
	
	/**
	 * @Description 暂停或者停留在后台的清理
	 */
	public void pause() {
		dissmissVolumeBrightPopup();
	}
	
	private void initView() {
		
		LayoutInflater.from(getContext()).inflate(R.layout.view_live_full_screen_bottom_cover, this, true);
		
		mSeekBar = (SeekBar) findViewById(R.id.live_full_progress);
		
		mAdjustVolumeAndBrightnessBtn = (ImageView) findViewById(R.id.live_full_adjust_btn);
		mLockBtn = (ImageView) findViewById(R.id.live_full_lock_btn);
		mToSmallBtn = (ImageView) findViewById(R.id.live_full_to_small_btn);
		mUnlockBtn = (ImageView) findViewById(R.id.live_full_unlock_btn);
		
		mLockLayout = (LinearLayout) findViewById(R.id.live_full_bottom_lock_layout);
		mUnlockLayout = (RelativeLayout) findViewById(R.id.live_full_unlock_layout);
		
		// Created once per view; after destroy() nulls it, every show, dismiss and query becomes a
		// no-op.
		mVBPopupDispalyer = new LivePopupDisplayer(LivePopupDisplayer.PopupType.VBSET, (Activity)mContext);
		
		// The seek bar is display only, so the user cannot drag it.
		mSeekBar.setEnabled(false);

	}
	

	private void initListener() {

		mAdjustVolumeAndBrightnessBtn.setOnClickListener(mOnClickListener);
		mLockBtn.setOnClickListener(mOnClickListener);
		mToSmallBtn.setOnClickListener(mOnClickListener);
		mUnlockBtn.setOnClickListener(mOnClickListener);

	}
		
	/**
	 * @Description 隐藏亮度/音量弹出框
	 */
	private void dissmissVolumeBrightPopup() {
		// The null check covers calls made after destroy(), and the showing check avoids
		// dismissing a popup that is already hidden.
		if (mVBPopupDispalyer!=null&&mVBPopupDispalyer.isShowing()) {
			mVBPopupDispalyer.dissmissPopupWindow();
		}
	}
	
	/** 亮度/音量弹出框是否正在显示 */
	public boolean isVolumeBrightPopupShowing() {
		
		// Returns false both when the popup is hidden and after destroy().
		boolean isShow = false;
		
		if (mVBPopupDispalyer!=null&&mVBPopupDispalyer.isShowing()) {
			isShow = true;
		}
		return isShow;
	}
	
	/**
	 * Used while unlocked: the normal controls are visible and the unlock row is gone.
	 */
	private void showLockLayout() {
		mLockLayout.setVisibility(View.VISIBLE);
		mUnlockLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Used while locked: only the unlock row stays visible.
	 */
	private void showUnlockLayout() {
		mLockLayout.setVisibility(View.GONE);
		mUnlockLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * @Description 在调节按钮上方、进度条之上显示亮度/音量弹出框
	 */
	private void showVBPopup() {

		if (mVBPopupDispalyer!=null) {
			
			// Both sizes come from dimension resources in pixels and are used only to place the
			// popup.
			int adjustPopupWindowWidth = mContext.getResources().getDimensionPixelSize(R.dimen.player_fs_adjust_win_width);
			int adjustPopupWindowHeight = mContext.getResources().getDimensionPixelSize(R.dimen.player_fs_adjust_win_height);
			int xoff  = 0 ;
			int yoff  = 0 ;
			
			int[] location = new int[2];
			mAdjustVolumeAndBrightnessBtn.getLocationOnScreen(location);
			
			int[] locSeekbar = new int[2];
			mSeekBar.getLocationOnScreen(locSeekbar);
			
			// Centers the popup horizontally over the button. With the button at x=900, button
			// width 60 and popup width 300, xoff = 900 - 150 + 30 = 780.
			xoff = (location[0]-adjustPopupWindowWidth/2+mAdjustVolumeAndBrightnessBtn.getWidth()/2);
			// Puts the popup's bottom edge at the seek bar's top. With the seek bar at y=1000 and
			// popup height 200, yoff = 800.
			yoff = (locSeekbar[1]-adjustPopupWindowHeight);
			
			// The offsets come from getLocationOnScreen, so they are screen coordinates, anchored
			// to this view.
			mVBPopupDispalyer.showPopupWindow(this, Gravity.NO_GRAVITY, xoff, yoff);
		}
		
	}
	
	/**
	 * @ClassName LiveFullScreenBottomCoverView
	 * @Description 大屏的底部"锁定·解锁"的监听回调
	 *
	 */
	public interface OnLockCallback {
		
		/** lock */
		public void OnLocked();
		
		/** unlock */
		public void OnUnlocked();
	}
	
}
