/*
 * Maps an ADType to a concrete ad view: PREROLL builds a PrerollADView wrapping an FSAdPlayer, and
 * PAUSE builds a PauseADView wrapping an FSAdInterstitial. Both subclasses take their Activity
 * from the base class, which casts the constructor context. A preroll show starts the ad and a
 * 5000 ms timeout. READY cancels that timeout, while CLOSE, ERROR or the timeout all go through
 * handleFinished, which destroys the player and then notifies the finished listener. The preroll
 * also forwards screen-size changes to a live-view callback and opens clicked ads. The pause view
 * only shows and destroys its interstitial.
 */
package com.obrilor.video.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obrilor.ad.bll.FSAdBllBase;
import com.obrilor.ad.bll.FSAdBllWithParams;
import com.obrilor.ad.bll.FSAdInterstitial;
import com.obrilor.ad.bll.FSAdPlaceFactory;
import com.obrilor.ad.bll.FSAdPlayer;
import com.obrilor.ad.callback.FSOnScreenChangeListener;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.utils.FSOpen;

public class LiveADViewFactory {
	public static enum ADType {
		PREROLL, PAUSE
	}

	/**
	 * 
	 * create special LiveAdView 
	 * @param type
	 * @param activity
	 * @return
	 */
	public static LiveADView createLiveADView(ADType type, Activity activity) {
		// A null type throws NullPointerException at the switch, and the default branch leaves the
		// result null.
		LiveADView view = null;
		switch (type) {
		case PREROLL:
			view = new PrerollADView(activity);
			break;
		case PAUSE:
			view = new PauseADView(activity);
			break;
		default:
			break;
		}
		return view;
	}
	
	/**
	 * 
	 * LiveADView <br> 
	 * base class for the special ad view, like preroll , pause
	 */
	public static abstract class LiveADView extends LinearLayout {
		protected Activity mActivity = null;

		public LiveADView(Context context) {
			super(context);
			// The context must be an Activity or this cast throws ClassCastException. Subclasses
			// pass mActivity to their ad players.
			mActivity = (Activity) context;
		}
		
		@SuppressLint("NewApi")
		public LiveADView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			mActivity = (Activity) context;
		}
		
		public LiveADView(Context context, AttributeSet attrs){
			this(context,attrs, 0);
		}

		/**
		 *  play the special ad
		 * @param adParams
		 */
		public abstract void show(FSAdBllWithParams.FSAdParams adParams);

		/**
		 *  destroy ad view
		 */
		public abstract void destroy();

		/**
		 * pause, resume and the two setters are no-op defaults. PrerollADView overrides all of
		 * them, and PauseADView keeps them.
		 */
		public void pause() {
		}

		public void resume() {
		}

		public void setOnFinishedListener(OnFinishedListener listener) {
		}
		
		public void setOnChangeScreenModeCallback(LiveView.OnLiveViewCallback cb){
			
		}

		public static interface OnFinishedListener {
			/**
			 * 
			 *  on finished callback when ad is finished or interrupted 
			 */
			void OnFinished();
		}
	}

	/**
	 * 
	 * PrerollADView<br>ad view for the special preroll ad
	 */
	public static class PrerollADView extends LiveADView {
		public static final int MSG_AD_TIMEOUT = 0x01;
		/**
		 * Milliseconds the preroll has to report READY before the timeout finishes it.
		 */
		public static final int MSG_AD_TIMEOUT_GAP = 5000;
		private FSAdPlayer mPlayer;
		private static final String TAG = "PrerollADView";
		private LiveADView.OnFinishedListener mOnFinishedListener;
		private LiveView.OnLiveViewCallback mOnLiveViewCallBack;
		FSAdBllBase.OnStateChangeListener mStateChangeListener = new FSAdBllBase.OnStateChangeListener() {
			@Override
			public void onStateChanged(FSAdBllBase.State state) {
				switch (state) {
				case READY:{
					FSLogcat.d(TAG, "onStateChanged READY");
					// The ad loaded in time, so the pending timeout is cancelled and the ad runs
					// until CLOSE or ERROR.
					mHandler.removeMessages(MSG_AD_TIMEOUT);
				}
					break;
				case CLOSE:
				case ERROR:{
					FSLogcat.d(TAG, "onStateChanged CLOSE | ERROR");
					// Closing and failing end the preroll in the same way.
					handleFinished();
				}
					break;
				default:
					break;
				}
			}};
			
			FSOnScreenChangeListener mScreenChangedListener = new FSOnScreenChangeListener(){

				@Override
				public void onStateChanged(FSOnScreenChangeListener.ScreenState toState) {
					// Screen changes are dropped while no live-view callback is set. BIG maps to
					// full screen and SMALL to small screen.
					if (mOnLiveViewCallBack != null){
						switch (toState){
						case BIG:
							mOnLiveViewCallBack.onSmallToFullScreen();
							break;
						case SMALL:
							mOnLiveViewCallBack.onFullToSmallScreen();	
							break;
						default:
							break;
						}
					}		
				}};
				
			FSAdBllBase.OnAdClickListener mOnClickListener = new FSAdBllBase.OnAdClickListener() {	
				@Override
				public void onClick(FSAdEntity.AD ad) {
					FSOpen.OpenAd.getInstance().open(mActivity, ad);
				}
			};

			@SuppressLint("HandlerLeak")
			private Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg != null) {
						switch (msg.what) {
						case MSG_AD_TIMEOUT:
							FSLogcat.d(TAG,"handle MSG_AD_TIMEOUT");
							handleFinished();
							break;
						default:
							break;
						}
						super.handleMessage(msg);
					}
				}
			};

			public PrerollADView(Context context) {
				super(context);
				// mActivity is already set here because the base constructor runs first.
				mPlayer = new FSAdPlayer(mActivity, this);
				mPlayer.setOnStateChangeListener(mStateChangeListener);
				mPlayer.setOnScreenChangedListener(mScreenChangedListener);
				mPlayer.setOnClickListener(mOnClickListener);
			}

			@Override
			public void show(FSAdBllWithParams.FSAdParams adParams) {
				mPlayer.show(FSAdPlaceFactory.createAdPlace(6, true),
						adParams);
				// The timeout starts after show. For example, if READY has not arrived 5000 ms
				// later, handleFinished ends the ad.
				mHandler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT, MSG_AD_TIMEOUT_GAP);
			}

			@Override
			public void destroy() {
				// Clearing mPlayer makes destroy repeatable and tells handleFinished that the ad
				// has already ended.
				if (mPlayer != null) {
					mPlayer.destroy();
					mPlayer = null;
				}
			}

			@Override
			public void pause() {
				if (mPlayer != null) {
					mPlayer.onPause();
				}
			}

			@Override
			public void resume() {
				if (mPlayer != null) {
					// Resuming maps to the player's onRestart.
					mPlayer.onRestart();
				}
			}

			@Override
			public void setOnFinishedListener(LiveADView.OnFinishedListener listener) {
				mOnFinishedListener = listener;
			}
			
			@Override
			public void setOnChangeScreenModeCallback(LiveView.OnLiveViewCallback cb) {
				mOnLiveViewCallBack = cb;
			}
			
			public void handleFinished(){
				// The body runs at most once. Whichever of CLOSE, ERROR or the timeout arrives
				// first destroys the player and notifies the listener, and any later one finds
				// mPlayer null. For example, ERROR at 2000 ms finishes the ad, and the timeout
				// message still queued for 5000 ms then does nothing.
				if (mPlayer != null){
					destroy();
					if (mOnFinishedListener != null){
						mOnFinishedListener.OnFinished();
					}
				}
			}
	}

	/**
	 * 
	 * PauseADView <br> ad view for the special pause ad
	 */
	public static class PauseADView extends LiveADView {
		private FSAdInterstitial mPlayer;
		/**
		 * The pause ad ignores state changes and clicks, and this class reports no finish.
		 */
		FSAdBllBase.OnStateChangeListener mStateChangeListener = new FSAdBllBase.OnStateChangeListener() {
			@Override
			public void onStateChanged(FSAdBllBase.State state) {
			}};
			
		FSAdBllBase.OnAdClickListener mClickListener = new FSAdBllBase.OnAdClickListener() {	
			@Override
			public void onClick(FSAdEntity.AD ad) {
			}};    

		public PauseADView(Context context) {
			super(context);
			mPlayer = new FSAdInterstitial(mActivity, this);
			mPlayer.setOnClickListener(mClickListener);
			mPlayer.setOnStateChangeListener(mStateChangeListener);
		}

		@Override
		public void show(FSAdBllWithParams.FSAdParams adParams) {
			// Shows the interstitial at the online-pause placement with the caller's parameters.
			mPlayer.show(FSAd.Ad.AD_ONLINE_PAUSE, adParams);
		}

		@Override
		public void destroy() {
			if (mPlayer != null) {
				mPlayer.destroy();
				mPlayer = null;
			}
		}
	}
}
