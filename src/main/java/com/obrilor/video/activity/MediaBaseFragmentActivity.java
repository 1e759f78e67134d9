/*
 * Base for player screens that keeps the player's size in step with screen orientation. A
 * configuration change resizes the player to the small or full-screen layout unless the player is
 * locked. setLandscapeMode and setPortraitMode force an orientation and set isPlayerClick, so the
 * orientation listener is turned back on after the change lands. The listener watches the device's
 * physical angle and, once the device reaches the matching position, hands orientation back to the
 * sensor and switches itself off. onResume enables the listener unless the sensor already controls
 * orientation; onPause and onDestroy disable it.
 */
package com.obrilor.video.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.play.IPlayer;
import com.obrilor.video.utils.FSIRMonitor;
import com.obrilor.video.utils.FSMediaConstant;
import com.obrilor.video.utils.FSMediaScreen;

public abstract class MediaBaseFragmentActivity extends FragmentActivity {
	/**
	 * Set by subclasses; the lifecycle methods check it for null, but setPlayerSmallScreen and
	 * setPlayerFullScreen require it to be set.
	 */
	protected IPlayer mPlayer;

	/**
	 * Not assigned in this class; the listener reads it to choose which device angles return
	 * control to the sensor.
	 */
	protected boolean isFullScreen = false;
	// 手机方向监听对象
	protected PlayerOrientationEventListener mPlayerOrientationEventListener;
	// 播放器点击事件，用于屏蔽此时手机重力感应
	protected boolean isPlayerClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FSMediaScreen.initScreenSize(this);
		// Starting in landscape hides the status bar at once.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		mPlayerOrientationEventListener = new PlayerOrientationEventListener(
				this, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		FSLogcat.i("playerlog", "newconfig--------" + newConfig.orientation);
		super.onConfigurationChanged(newConfig);
		// A locked player keeps its current size whatever the rotation.
		if (mPlayer != null && !mPlayer.isLockedScreen()) {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				setPlayerSmallScreen();
			} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setPlayerFullScreen();
			}
			if (isPlayerClick) {
				// 播放器点击切换模式后重新开启手机重力感应
				FSLogcat.i("playerlog", "mPlayerOrientationEventListener.enable()");
				mPlayerOrientationEventListener.enable();
				synchronized (this) {
					isPlayerClick = false;
				}
			}
		}
	}

	// 设置播放器小窗口模式
	public void setPlayerSmallScreen() {
		// Screen size is measured again because width and height swap after rotation.
		FSMediaScreen.initScreenSize(this);
		mPlayer.setSmallScrnSize(FSMediaScreen.mWidth,
				FSMediaScreen.mSmallHeight);
		mPlayer.setScreenMode(false);
	}

	// 设置全屏模式
	public void setPlayerFullScreen() {
		FSMediaScreen.initFullScreenWidth(this);
		mPlayer.setScreenMode(true);
	}

	public void setLandscapeMode(boolean isLockScreen) {
		synchronized (this) {
			// A locked screen leaves isPlayerClick false, so the listener is not turned back on
			// afterward.
			isPlayerClick = !isLockScreen;
		}
		// The SENSOR_LANDSCAPE and SENSOR_PORTRAIT constants exist only from API 9, so older
		// devices get the fixed orientations.
		if (android.os.Build.VERSION.SDK_INT > 8) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
				// The new orientation arrives in onConfigurationChanged, which re-enables the
				// listener there.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else if (isPlayerClick) {
				// 播放器点击切换模式后重新开启手机重力感应
				FSLogcat.i("playerlog", "mPlayerOrientationEventListener.enable()");
				// Orientation is already landscape, so no configuration change will follow; the
				// listener is re-enabled here instead.
				mPlayerOrientationEventListener.enable();
				synchronized (this) {
					isPlayerClick = false;
				}
			}
		} else {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (isPlayerClick) {
				// 播放器点击切换模式后重新开启手机重力感应
				FSLogcat.i("playerlog", "mPlayerOrientationEventListener.enable()");
				mPlayerOrientationEventListener.enable();
				synchronized (this) {
					isPlayerClick = false;
				}
			}
		}
		FSLogcat.i("playerlog", "setLandscapeMode()");
	}

	public void setPortraitMode() {
		synchronized (this) {
			isPlayerClick = true;
		}
		if (android.os.Build.VERSION.SDK_INT > 8) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		} else {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		FSLogcat.i("playerlog", "setPortraitMode()");
	}

	// 开启手机重力感应

	public void setSensorMode(OrientationEventListener orientEvtLtn) {
		// The check makes repeated calls from the listener no-ops after the first switch.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			// Stays disabled until onResume or a forced mode turns it back on.
			orientEvtLtn.disable();
		}
	}

	protected void setPlayerViewSize() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setPlayerFullScreen();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setPlayerSmallScreen();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Under SENSOR orientation the system rotates by itself, so the listener stays off.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			mPlayerOrientationEventListener.enable();
		}
		if (mPlayer != null) {
			mPlayer.onResume();
		}
		FSIRMonitor.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		mPlayerOrientationEventListener.disable();
		if (mPlayer != null) {
			mPlayer.onPause();
		}
		FSIRMonitor.getInstance().onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mPlayerOrientationEventListener.disable();
		// After this, any call on the listener throws, so nothing may reach it past onDestroy.
		mPlayerOrientationEventListener = null;
		FSMediaConstant.setPlayType(null);
		if (mPlayer != null) {
			mPlayer.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * 关闭当前界面，主页未启动时先打开主页
	 */
	public void closeActivity() {
		// When the player screen was opened without the home screen, it is started so finishing
		// does not leave the app with no screen.
		if (!FSApp.getInstance().isMainStartted()) {
			MainActivity.start(this);
		}
		finish();
	}

	protected class PlayerOrientationEventListener extends
			OrientationEventListener {

		public PlayerOrientationEventListener(Context context) {
			super(context);
		}

		public PlayerOrientationEventListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// 播放器已经打开并且未锁屏时开启传感器重新设定屏幕方向
			if (mPlayer != null && !mPlayer.isLockedScreen()) {
				// 手机摆正
				if (orientation >= 0 && orientation <= 30 || orientation >= 330) {
					if (!isFullScreen) {
						setSensorMode(this);
					}
					// 如果手机转180度
				} else if (orientation >= 150 && orientation <= 210) {
					if (!isFullScreen) {
						setSensorMode(this);
					}
					// 如果手机逆时针转90度
				} else if (orientation >= 240 && orientation <= 300) {
					// Full screen held while the device is turned sideways: the device now matches
					// landscape, so the sensor takes over.
					if (isFullScreen) {
						setSensorMode(this);
					}
					// 如果手机顺时针转90度
				} else if (orientation >= 60 && orientation <= 120) {
					if (isFullScreen) {
						setSensorMode(this);
					}
				}
			}
		}
	}
}
