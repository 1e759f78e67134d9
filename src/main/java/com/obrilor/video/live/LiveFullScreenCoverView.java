/*
 * Full-screen overlay that stacks a top bar and a bottom bar in a RelativeLayout. The lock state
 * lives only in the bottom bar. While locked, the top bar is hidden and the bottom bar is shown;
 * while unlocked, both bars are shown, and each change is forwarded to the outer
 * OnChangeScreenLockedStateCallback. One full-to-small callback is shared by both bars. When the
 * window gains focus while shown, a gesture guide popup appears once, gated by a stored
 * preference.
 */
package com.obrilor.video.live;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.obrilor.video.config.FSPreference;

/** 
 * @Description SmallCoverView大屏上的"标题栏·解锁锁屏按钮"
 *
 */
public class LiveFullScreenCoverView extends RelativeLayout {
	
	private Context mContext;
	
	private LiveFullScreenTopCoverView mTopView;
	
	private LiveFullScreenBottomCoverView mBottomView;
	
	private OnChangeScreenLockedStateCallback mOnChangeScreenLockedStateCallback;
	
	private LivePopupDisplayer mGestureGuiderPopupDisplayer;
	
	/**
	 * Set by show() and hide() and read in onWindowFocusChanged, so the guide appears only while
	 * the cover is shown.
	 */
	private boolean isShown = false;

	/** implements OnLockCallback */
	private LiveFullScreenBottomCoverView.OnLockCallback mOnLockCallback = new LiveFullScreenBottomCoverView.OnLockCallback() {

		// The outer callback is called without a null check, so
		// setOnChangeScreenLockedStateCallback must be called before the user can press lock or
		// unlock.
		@Override
		public void OnLocked() {
			showScreenLockedView();
			mOnChangeScreenLockedStateCallback.onUnlockToLocked();
		}

		@Override
		public void OnUnlocked() {
			// Unlocking brings the top bar back and refreshes its clock through its show().
			showScreenUnlockedView();
			mOnChangeScreenLockedStateCallback.onLockedToUnlock();
		}

	};

	public LiveFullScreenCoverView(Context context) {
		super(context);	

		mContext = context;
		
		// The top bar spans the full width and is pinned to the top.
		mTopView = new LiveFullScreenTopCoverView(context);
		
		RelativeLayout.LayoutParams topViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		topViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(mTopView, topViewParams);
		
		mBottomView = new LiveFullScreenBottomCoverView(context);
		
		RelativeLayout.LayoutParams bottomViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The bottom bar is pinned to the bottom-right corner.
		bottomViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(mBottomView, bottomViewParams);
		
		// Links the bottom bar's lock and unlock clicks to the layout switching above.
		mBottomView.setOnLockCallback(mOnLockCallback);
	}
	
	public void show() {
		
		isShown = true;
		
		// The bottom bar's flag decides which layout to show, so a locked screen stays locked
		// across hide and show.
		if (isScreenLocked()) {
			showScreenLockedView();
		}else {
			showScreenUnlockedView();
		}
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides both bars and the guide popup; the container's own visibility is left as it is, and
	 * show() sets it to visible again.
	 */
	public void hide() {

		isShown = false;
		
		if (mTopView!=null) {
			mTopView.hide();
		}
		
		if (mBottomView!=null) {
			mBottomView.hide();
		}
		dissmissGestureGuide();
	}
	
	public void setLivePlayer(LiveCoverView.LivePlayerControl liveCurPalyerControl) {
		if (mBottomView!=null) {
			mBottomView.setLivePlayer(liveCurPalyerControl);
		}
	}
	
	/**
	 * The same callback is handed to the top bar's back button and to the bottom bar's to-small
	 * button.
	 */
	public void setOnFullToSmallCallback(OnFullToSmallCallback callBack){
		if (mTopView!=null) {
			mTopView.setOnFullToSmallCallback(callBack);
		}
		
		if (mBottomView!=null) {
			mBottomView.setOnFullToSmallCallback(callBack);
		}
	}
	
	public void setOnChangeScreenLockedStateCallback(OnChangeScreenLockedStateCallback callBack){
		this.mOnChangeScreenLockedStateCallback = callBack;
	}
	
	public void setTitle(String liveTitle) {
		if (mTopView!=null) {
			mTopView.setTitle(liveTitle);
		}
	}
	
	public boolean isScreenLocked() {
		// Reports unlocked when there is no bottom bar.
		return mBottomView!=null?mBottomView.isScreenLocked():false;
	}
	
	/**
	 * The top bar stops battery monitoring, and the bottom bar restores system brightness and
	 * releases its popup.
	 */
	public void destroy() {
		if (mTopView!=null) {
			mTopView.destroy();
		}
		
		if (mBottomView!=null) {
			mBottomView.destroy();
		}
		dissmissGestureGuide();
	}
	
	public void pause() {
		if (mBottomView!=null) {
			mBottomView.pause();
		}
	}
	
	/** 判断大屏状态时的调节音量/亮度浮动提示框是否已经显示 */
	public boolean isVolumeBrightPopupShowing() {
		return mBottomView!=null?mBottomView.isVolumeBrightPopupShowing():false;
	}
	
	private void showScreenLockedView() {
		if (mTopView!=null) {
			mTopView.hide();
		}
		
		if (mBottomView!=null) {
			mBottomView.show();
		}
	}
	
	private void showScreenUnlockedView() {
		
		// The container is made visible here as well, because this path also runs from the lock
		// callback, not only from show().
		setVisibility(View.VISIBLE);
		
		if (mTopView!=null) {
			mTopView.show();
		}
		
		if (mBottomView!=null) {
			mBottomView.show();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		
		if (hasWindowFocus) {
			// The guide popup is shown once: when the window gains focus, the cover is shown and
			// this preference is still false.
			if (!FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_PLAYER_FL_SCRN_GUIDER)) {//whether to show GestureGuide
				// If the cover is hidden, the preference stays false, so the guide still appears
				// on a later focus gain while shown.
				if (isShown) {
					mGestureGuiderPopupDisplayer = new LivePopupDisplayer(LivePopupDisplayer.PopupType.GESTUREGUIDER,(Activity) mContext);
					mGestureGuiderPopupDisplayer.showPopupWindow(this, Gravity.CENTER, 0, 0);
					FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_PLAYER_FL_SCRN_GUIDER, true);
				}
			}
		}
	}

	private void dissmissGestureGuide() {
		// The displayer is dismissed but kept, and it stays non-null after this call.
		if (mGestureGuiderPopupDisplayer!=null) {
			mGestureGuiderPopupDisplayer.dissmissPopupWindow();
		}
	}
	
	public interface OnChangeScreenLockedStateCallback {
		
		/** 从锁屏状态变成解锁 */
		public void onLockedToUnlock();
		
		/** 从解锁屏变成闭合 */
		public void onUnlockToLocked();
		
	}

	public interface OnFullToSmallCallback{
		
		public void onFullToSmallScreen();
	}
}
