/*
 * Overlays live playback with three stacked layers: small-screen controls, full-screen controls,
 * and a universal status layer for loading, error, buffering and complete states. One touch
 * listener on the whole cover toggles the controls on each press and turns vertical drags into a
 * volume popup. A handler drives two timers: FADE_OUT auto-hides the controls, and
 * UPDATE_BUFFERING_RATE refreshes the buffering view every second until it is removed.
 * mIsFullScreen picks which control layer showScreenCoverView brings up. The screen-mode callback
 * is wrapped so that the cover switches its own layers before the caller hears of the change.
 * Player, title and callback setters fan out to the matching layers.
 */
package com.obrilor.video.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obrilor.video.logger.FSLogcat;

public class LiveCoverView extends FrameLayout {
	private static final String TAG = "LiveCoverView";
	private static final int FADE_OUT = 1;
	private static final int UPDATE_BUFFERING_RATE = 2;
	/**
	 * Delay before the controls auto-hide after showScreenCoverView().
	 */
	private static final int DefaultTimeoutInMills = 3000;
	/**
	 * Period of the buffering-view refresh loop.
	 */
	private static final int UpdateGapInMills = 1000;
	private Context mContext;
	private LiveSmallScreenCoverView mSmallScreenCoverView;
	private LiveFullScreenCoverView mFullScreenCoverView;
	private LiveUniversalCoverView mLiveUniversalCoverView;
	private GestureSlideTouchListener mSlideListener;
	private boolean mIsFullScreen = false;
	/**
	 * Tracks whether the controls are treated as visible, so a tap knows whether to hide or show
	 * them. It starts as true.
	 */
	private boolean isShowning = true;
	private CoverScreenModeChangedCallback mScreenModeChangedCallback;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				// While the full-screen volume or brightness popup is open, hiding is postponed by
				// another 3000 ms. Removing the message first keeps a single fade-out pending.
				if (mFullScreenCoverView != null	&& mFullScreenCoverView.isVolumeBrightPopupShowing()) {
					removeMessages(FADE_OUT);
					sendEmptyMessageDelayed(FADE_OUT,DefaultTimeoutInMills);
				} else {
					hideScreenCoverView();
					// Reset so that the next tap shows the controls again.
					isShowning = false;
				}
				break;
			case UPDATE_BUFFERING_RATE:
				// Each run reposts this message, so the buffering view refreshes every 1000 ms
				// until hideBufferingView or destroy removes it.
				updateBufferingRateView();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("ClickableViewAccessibility")
	public LiveCoverView(Context context) {
		super(context);
		mContext = context;
		mSmallScreenCoverView = new LiveSmallScreenCoverView(context);
		mFullScreenCoverView = new LiveFullScreenCoverView(context);
		mLiveUniversalCoverView = new LiveUniversalCoverView(context);
		// Children stack in the order they are added, so the universal status layer, added last,
		// draws over both control layers.
		addView(mSmallScreenCoverView, new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, 17.0f));
		addView(mFullScreenCoverView, new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, 17.0f));
		addView(mLiveUniversalCoverView, new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, 17.0f));
		mSlideListener = new GestureSlideTouchListener();
		// The cover starts in small-screen mode, matching mIsFullScreen being false.
		mFullScreenCoverView.setVisibility(GONE);
		setOnTouchListener(mSlideListener);
	}

	/**
	 * register callback function
	 * 
	 * @param cb
	 * @return void
	 */
	public void setOnChangeScreenModeCallback(OnChangeScreenModeCallback cb) {
		FSLogcat.d(TAG, "setOnChangeScreenModeCallBack");
		// The caller's callback is wrapped so the cover switches its own layers before forwarding.
		// Both control layers share the same wrapper.
		mScreenModeChangedCallback = new CoverScreenModeChangedCallback(cb);
		if (mSmallScreenCoverView != null) {
			mSmallScreenCoverView.setOnSmallToFullScreenCallback(mScreenModeChangedCallback);
		}
		if (mFullScreenCoverView != null) {
			mFullScreenCoverView.setOnFullToSmallCallback(mScreenModeChangedCallback);
		}
	}

	/**
	 * when screen change, register callback function which locked or autorotate  
	 * @param cb
	 * @return void
	 */
	public void setOnChangeScreenLockedStateCallback(
			LiveFullScreenCoverView.OnChangeScreenLockedStateCallback cb) {
		if (mFullScreenCoverView != null) {
			mFullScreenCoverView
					.setOnChangeScreenLockedStateCallback(cb);
		}
	}

	/**
	 * when press back ,register callback function 
	 * @param cb
	 * @return void
	 */
	public void setOnBackCallback(LiveSmallScreenCoverView.OnBackCallback cb) {
		if (mSmallScreenCoverView != null) {
			mSmallScreenCoverView.setOnBackCallback(cb);
		}
	}

	/**
	 * register live player interface 
	 * @param player
	 * @return void
	 */
	public void setLivePlayer(LivePlayerControl player) {
		if (mSmallScreenCoverView != null) {
			mSmallScreenCoverView.setLivePlayer(player);
		}
		if (mFullScreenCoverView != null) {
			mFullScreenCoverView.setLivePlayer(player);
		}
		if (mLiveUniversalCoverView != null) {
			mLiveUniversalCoverView.setLivePlayer(player);
		}
	}

	/**
	 * set screen mode. full screen or small screen
	 * @param isFullScreen
	 * @return void
	 */
	public void setScreenMode(boolean isFullScreen) {
		FSLogcat.d(TAG, "entry setScreenMode isFullScreen=" + isFullScreen);
		mIsFullScreen = isFullScreen;
		// Swaps which control layer is shown, but does not change isShowning or schedule a
		// fade-out.
		if (isFullScreen) {
			mSmallScreenCoverView.hide(false);
			mFullScreenCoverView.show();
		} else {
			mFullScreenCoverView.hide();
			mSmallScreenCoverView.show();
		}
	}

	/**
	 * set live title
	 * @param title
	 * @return void
	 */
	public void setTitle(String title) {
		if (mSmallScreenCoverView != null) {
			mSmallScreenCoverView.setTitle(title);
		}
		if (mFullScreenCoverView != null) {
			mFullScreenCoverView.setTitle(title);
		}
	}

	/**
	 *  return screenlocked property
	 * @return
	 * @return boolean
	 */
	public boolean isScreenLocked() {
		if (mFullScreenCoverView != null) {
			return mFullScreenCoverView.isScreenLocked();
		}
		// Without a full-screen layer, the screen counts as unlocked.
		return false;
	}
	
	/**
	 *  release the full screen cover view
	 * @return void
	 */
	public void destroy(){
		// Cancels both the pending fade-out and the buffering refresh loop. Only the full-screen
		// layer is destroyed here.
		mHandler.removeCallbacksAndMessages(null);
		if (mFullScreenCoverView != null) {
			mFullScreenCoverView.destroy();
		}

	}
	
	/**
	 *  deal something related live when live's lifetime should be paused. 
	 * @return void
	 */
	public void pause(){
		if (mFullScreenCoverView != null) {
			mFullScreenCoverView.pause();
		}
	}
	
	/**
	 *  deal something related live when live's lifetime should be resumed. 
	 * @return void
	 */
	public void resume(){
		// Resuming only puts the loading view up over the player.
		showLoadingView();
	}
	
	/**
	 *  show error view
	 * @return void
	 */
	public void showErrorView(){
		if (mLiveUniversalCoverView != null){
			mLiveUniversalCoverView.showCorrespondView(LiveUniversalCoverView.ViewType.ERRORTIP);
		}
	}
	
	/**
	 * hide error view
	 * @return void
	 */
	public void hideErrorView(){
		if (mLiveUniversalCoverView != null){
			mLiveUniversalCoverView.hideErrorView();
		}
	}
	
	/**
	 *  show loading view
	 * @return void
	 */
	public void showLoadingView(){
		if (mLiveUniversalCoverView != null){
			mLiveUniversalCoverView.showCorrespondView(LiveUniversalCoverView.ViewType.LOADING);
		}
	}
	
	/**
	 *  when loading solved ,hide it
	 * @return void
	 */
	public void hideLoadingView(){
		if (mLiveUniversalCoverView != null){
			mLiveUniversalCoverView.hideLoadingView();
		}
	}
	
	/**
	 *  when buffer problem solved, hide the view
	 * @return void
	 */
	public void hideBufferingView(){
		if (mLiveUniversalCoverView != null){
			// The refresh message is removed first, because otherwise its next run would show the
			// buffering view again.
			mHandler.removeMessages(UPDATE_BUFFERING_RATE);
			mLiveUniversalCoverView.hideBufferingView();
		}
	}
	
	/**
	 *  update  buffer rate view
	 * @return void
	 */
	public void updateBufferingRateView(){
		showBufferingView();
		// Example: a call at 0 ms shows the view and schedules the next run at 1000 ms, which
		// schedules one at 2000 ms, and so on.
		Message msg = mHandler.obtainMessage(UPDATE_BUFFERING_RATE);
		mHandler.sendMessageDelayed(msg,UpdateGapInMills);
	}
	
	/**
	 *  display complete view 
	 * @return void
	 */
	public void showCompleteView(){
		if (mLiveUniversalCoverView != null){
			mLiveUniversalCoverView.showCorrespondView(LiveUniversalCoverView.ViewType.COMPLETE);
		}
	}
	
	/**
	 *  show buffering view
	 * @return void
	 */
	private void showBufferingView(){
		if (mLiveUniversalCoverView != null){
			mLiveUniversalCoverView.showCorrespondView(LiveUniversalCoverView.ViewType.BUFFERING);
		}
	}
	
	/**
	 *  toggle screen cover view visiblity 
	 * @return void
	 */
	public void toggleScreenCoverViewVisiblity() {
		// Flips between hiding the controls and showing them with the default 3000 ms timeout.
		if (isShowning) {
			hideScreenCoverView();
			isShowning = false;
		} else {
			showScreenCoverView();
			isShowning = true;
		}
	}
	
	/**
	 *  show screen cover view or localtion screen cover view and	show time control gap in mills
	 * @return void
	 */
	public void showScreenCoverView() {
		showScreenCoverView(DefaultTimeoutInMills);
	}

	/**
	 *  show screen cover view or localtion screen cover view and	show time control gap in mills
	 * @param timeout
	 * @return void
	 */
	public void showScreenCoverView(int timeout) {
		// Only the layer for the current mode is shown.
		if (mIsFullScreen && mFullScreenCoverView != null) {
			mFullScreenCoverView.show();
		}
		if (!mIsFullScreen && mSmallScreenCoverView != null) {
			mSmallScreenCoverView.show();
		}
		// A timeout of 0 keeps the controls up with no new auto-hide, though a fade-out already
		// pending still fires. Otherwise the old timer is replaced: showing at 0 ms and again at
		// 2000 ms hides the controls at 5000 ms, not at 3000 ms.
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendEmptyMessageDelayed(FADE_OUT, timeout);
		}
	}
	
	/**
	 *  hidescreen cover view or localtion screen cover view 
	 * @return void
	 */
	public void hideScreenCoverView() {
		// Hides both layers whatever the current mode.
		if (mFullScreenCoverView != null) {
			mFullScreenCoverView.hide();
		}
		if (mSmallScreenCoverView != null) {
			mSmallScreenCoverView.hide(true);
		}
	}

	

	/**
	 * Keeps the cover's layers and mIsFullScreen in step with a mode change before passing it to
	 * the outer callback.
	 */
	private class CoverScreenModeChangedCallback implements
			OnChangeScreenModeCallback {
		private OnChangeScreenModeCallback mCallback;

		public CoverScreenModeChangedCallback(OnChangeScreenModeCallback cb) {
			mCallback = cb;
		}

		@Override
		public void onSmallToFullScreen() {
			LiveCoverView.this.setScreenMode(true);
			if (mCallback != null) {
				mCallback.onSmallToFullScreen();
			}
		}

		@Override
		public void onFullToSmallScreen() {
			LiveCoverView.this.setScreenMode(false);
			if (mCallback != null) {
				mCallback.onFullToSmallScreen();
			}
		}
	};

	private class GestureSlideTouchListener implements OnTouchListener {
		private float mXStart, mYStart;
		/**
		 * Built when the cover constructs this listener, so the cover's context must be an
		 * Activity.
		 */
		private LivePopupDisplayer mLivePopupDisplayer = new LivePopupDisplayer(
				LivePopupDisplayer.PopupType.GESTURESLIDE, (Activity) mContext);

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Every press toggles the controls and records the start point that later moves
				// are measured from.
				toggleScreenCoverViewVisiblity();
				mXStart = event.getX();
				mYStart = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				ShowCorrespondPopup(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				dissmissCorrespondPopup();
				break;
			}

			// Consuming every event keeps the MOVE and UP events of the same gesture coming to
			// this listener.
			return true;
		}

		private void ShowCorrespondPopup(MotionEvent event) {
			if (event != null && mLivePopupDisplayer != null) {
				int xOffsetAbs = Math.abs((int) (event.getX() - mXStart));
				int yOffsetAbs = Math.abs((int) (event.getY() - mYStart));
				// Moves under 15 px on both axes are ignored.
				if (isSlideLessThanMinThreshold(xOffsetAbs, yOffsetAbs)) {
					return;
				}
				// only vertical slides adjust the volume
				if (!isHorizontalSlide(xOffsetAbs, yOffsetAbs)) {
					// The signed offset is passed on, so an upward drag arrives as a negative
					// value.
					ShowVolumePopup(event.getY() - mYStart);
				}
			}
		}

		private boolean isSlideLessThanMinThreshold(int xOffsetAbs,
				int yOffsetAbs) {
			// For example, a move of 14 by 10 px is below the threshold, while 15 by 0 px is not.
			return xOffsetAbs < 15 && yOffsetAbs < 15;
		}

		private boolean isHorizontalSlide(int xOffsetAbs, int yOffsetAbs) {
			// Equal offsets count as vertical, so a 20 by 20 px diagonal drag adjusts the volume.
			return xOffsetAbs > yOffsetAbs;
		}

		private void ShowVolumePopup(float yOffset) {
			int maxHeight = LiveCoverView.this.getHeight();
			// Drag distance as a percentage of the cover's height, with the sign flipped so upward
			// is positive, truncated toward zero. With a 600 px height, dragging up 150 px gives
			// 25 and dragging down 301 px gives -50.
			int increment = (int) (-yOffset / maxHeight * 100);
			mLivePopupDisplayer.showPopupWindow(LiveCoverView.this,
					Gravity.CENTER, 0, 0, increment);
		}

		private void dissmissCorrespondPopup() {
			if (mLivePopupDisplayer != null) {
				// Reached on UP, CANCEL and OUTSIDE, so the popup closes when the gesture ends or
				// is cancelled.
				mLivePopupDisplayer.dissmissPopupWindow();
			}
		}
	};

	/**
	 * OnChangeScreenModeCallback
	 * 
	 */
	public interface OnChangeScreenModeCallback extends
			LiveSmallScreenCoverView.OnSmallToFullCallBack, LiveFullScreenCoverView.OnFullToSmallCallback {
	}

	/**
	 * LivePlayerControl contain play,restart,pause
	 */
	public interface LivePlayerControl {
		/**
		 * Implementations reach all three overlay layers through setLivePlayer.
		 */
		void play();

		void restart();

		void pause();
		
		void resume();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		int getBufferingRate();

	}
}
