/*
 * Helpers for the live player screen. Static controllers map screen brightness and music-stream
 * volume onto a 0–100 progress scale. Three monitors wrap broadcast receivers for screen, battery
 * and volume changes, and LiveDimens derives text sizes from the screen size. Each monitor builds
 * its receiver in the constructor, registers it in startMonitor, and in stopMonitor unregisters it
 * and clears both receiver and listener, so a second stop does nothing. The brightness controller
 * keeps one static flag shared by all callers, and LiveDimens keeps static defaults that init
 * overwrites.
 */
package com.obrilor.video.live;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSScreen;

import java.lang.reflect.Method;

public final class LiveUtils {
	
	public static class LiveBrightnessController {
		
		/** 为true时读取系统屏幕亮度,为false时读取当前Activity窗口的亮度;设置窗口亮度后会置为false*/
		private static boolean isNeedSystemScreenBrightness = true;
		/**
		 * Lowest brightness percentage the window is set to, and the level at or below which a
		 * read reports 0.
		 */
		private static final int MinValueThreshold = 15;
		
		/**
		 * Input outside 0–100 is ignored, and values at or below 15 are raised to 15. For example,
		 * 10 becomes a window brightness of 0.15 and 60 becomes 0.60. The flag is then cleared, so
		 * later reads come from this window instead of the system setting.
		 */
		public static void setCurrentWindowBrightness(Activity currentActivity,int windowBrightnessProgress) {
		
			if(currentActivity == null || windowBrightnessProgress < 0 || windowBrightnessProgress > 100) {
				return;
			}
			if(windowBrightnessProgress <= MinValueThreshold) {
				windowBrightnessProgress = MinValueThreshold;
			}
			WindowManager.LayoutParams lParam = currentActivity.getWindow().getAttributes();
			lParam.screenBrightness = windowBrightnessProgress / 100f;
			currentActivity.getWindow().setAttributes(lParam);
			isNeedSystemScreenBrightness = false;
			
		}
		
		
		public static int getCurrentWindowBrightness(Activity currentActivity) {
			int value = 0;
			if(isNeedSystemScreenBrightness) {
				// The system setting runs 0–255 and defaults to 255 (100%) when it is missing; 128
				// scales to 128*100/255f = 50.19, which truncates to 50.
				value = Settings.System.getInt(currentActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
				value = (int)(value * 100/ 255f);
			}else {
				float b = currentActivity.getWindow().getAttributes().screenBrightness;
				// A window brightness of 0.6 reads back as 60.
				value = (int)(b*100);
			}
			// Anything at or below the threshold reads as 0, so the floor of 15 set above is
			// reported back as 0.
			if(value <= MinValueThreshold) {
				value = 0;
			}
			return  value;
		}
		
		/**
		 * Lets a caller switch reads back to the system setting, for example after the window
		 * override is dropped.
		 */
		public static void setIsNeedSystemScreenBrightness(boolean isNeed) { 
			isNeedSystemScreenBrightness = isNeed; 
		}

	}
	
	public static class LiveVolumeController {

		/**
		 * Maps progress 0–100 to a music-stream index. With a maximum of 15, progress 5 gives
		 * 75/100 = 0, which is raised to 1 so any nonzero progress stays audible; progress 0
		 * mutes. Flags 0 means no system volume UI or sound is shown.
		 */
		public static void setVolume(Context context,int moveHorizontalIncrement) {
			if(context == null || moveHorizontalIncrement < 0 || moveHorizontalIncrement > 100) {
				return;
			}
			AudioManager ams = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int maxVoluem = ams.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int destProgressVolume = (maxVoluem *moveHorizontalIncrement) / 100;
			if(moveHorizontalIncrement > 0 && destProgressVolume == 0) {
				destProgressVolume = 1;
			}
			ams.setStreamVolume(AudioManager.STREAM_MUSIC, destProgressVolume, 0);
		}
		
		/**
		 * Returns 50 for a null context; otherwise the percentage is truncated, so index 7 of 15
		 * gives 46.
		 */
		public static int getCurrentVolume(Context context) {
			if(context == null) {
				return 50;
			}
			AudioManager ams = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			int maxCurrent = ams.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int curVolume = ams.getStreamVolume(AudioManager.STREAM_MUSIC);
			int curProgress = (curVolume *100) / maxCurrent;	
			return curProgress;
		}
		
		/**
		 * Adds a percentage of the maximum to the current index: with a maximum of 15 and index
		 * 10, +20 gives 10+3 = 13 and -20 gives 7. Integer division truncates toward zero, so +5
		 * gives 75/100 = 0 and the volume does not move.
		 */
		public static void increaseVolume(Context context, int orientationVlue) {
			if(context == null ||orientationVlue < -100 || orientationVlue > 100) {
				return;
			}
			AudioManager ams = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			int maxCurrent = ams.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int curVolume = ams.getStreamVolume(AudioManager.STREAM_MUSIC);
			int destVolume = curVolume + ((orientationVlue *maxCurrent) / 100);
			ams.setStreamVolume(AudioManager.STREAM_MUSIC, destVolume, 0);
		}
		
		/**
		 * Works from the caller's progress value instead of reading the current index. Progress 40
		 * with +10 and a maximum of 15 gives 50*15/100 = 7; progress 3 with +2 gives 0, which is
		 * raised to 1 because the summed progress is positive.
		 */
		public static void increaseVolume(Context context, int orientationVlue,int curProgress) {
			if(context == null ||orientationVlue < -100 || orientationVlue > 100) {
				return;
			}
			AudioManager ams = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			int maxCurrent = ams.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int destVolume = (curProgress + orientationVlue)*maxCurrent / 100;
			int curAddition = curProgress + orientationVlue;	
			if(curAddition > 0 && destVolume == 0) {
				destVolume = 1;
			}
			ams.setStreamVolume(AudioManager.STREAM_MUSIC, destVolume, 0);
		}
		
	}
	
	public static class LiveScreenStateMonitor {
		
		private static String TAG = "LiveScreenMonitor";
		private Context mContext;
		private ScreenStateReceiver mScreenReceiver;
		private ScreenStateListener mScreenStateListener;
		
		/**
		 * The receiver is created here but only receives broadcasts after startMonitor.
		 */
		public LiveScreenStateMonitor(Context context,ScreenStateListener listener) {
			mContext = context;
			mScreenStateListener = listener;
			mScreenReceiver = new ScreenStateReceiver();
		}
		
		public void startMonitor() {
			FSLogcat.d(TAG,"entry startMonitor");
			registerReceiver();
		}
		
		public void stopMonitor() {
			if(mScreenReceiver != null) {
				FSLogcat.d(TAG,"entry stopMonitor,mScreenReceiver != null");
				mContext.unregisterReceiver(mScreenReceiver);
				mScreenReceiver = null;
				mScreenStateListener = null;
			}
		}
		
		private void registerReceiver() {
			final IntentFilter filter = new IntentFilter();
			// Screen on, screen off and unlock are the three states the listener distinguishes.
			filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            mContext.registerReceiver(mScreenReceiver, filter);
		}		
		
		private class ScreenStateReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				
				if(mScreenStateListener != null) {
					// Screen on is reported only when the keyguard is not engaged; on a locked
					// device the listener instead gets onUserPresent once the device is unlocked.
					if(Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && 
							!ScreenStateUtils.isScreenLocked(context)) {
						
						mScreenStateListener.onScreenOn();
					}else if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
						mScreenStateListener.onScreenOff();
					}else if(Intent.ACTION_USER_PRESENT.equals(intent.getAction()) &&
							!ScreenStateUtils.isScreenLocked(context)) {   //解锁
						
						mScreenStateListener.onUserPresent();
					}
				}
			}
			
		}
		
		public static class ScreenStateUtils {
			
			/**
			 * 通过反射调用PowerManager.isScreenOn
			 */
			public static boolean isScreenOn(PowerManager pm) {
				boolean ret = false;
				try {
					Method mReflectScreenState = PowerManager.class.getMethod("isScreenOn");
					ret = (Boolean) mReflectScreenState.invoke(pm);
				} catch (Exception e) {
					FSLogcat.e(TAG,"error:",e);
				}
				return ret;
			}
			
			public static boolean isScreenOn(Context context) {
				boolean ret = false;
				try {
					PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
					// Any exception, including a missing power service, is logged and reported as
					// false.
					ret = pm.isScreenOn();
				} catch (Exception e) {
					FSLogcat.e(TAG, "error:", e);
				}
				return ret;
			}
			
			public static boolean isScreenLocked(Context context) {
				KeyguardManager mKeyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
				// True while the keyguard restricts input, that is, while the lock screen is
				// showing.
				return mKeyguardManager.inKeyguardRestrictedInputMode();
			}
		}
		
		/**
		 *@Discription 有三种状态Screen On ,Screen Off ,User present
		 */
		public static interface ScreenStateListener {
			/**
			 * 亮屏且屏幕开锁
			 */
			public void onScreenOn();
			
			public void onUserPresent();
			
			public void onScreenOff();
		}
	}
	
	public static class LiveBatteryMonitor {
		
		private static String TAG = "LiveBatteryMonitor";
		
		private Context mContext;
		private BatteryChangedReceiver mBatteryChangedReceiver;
		private BatteryChangedListener mBatteryChangedListener;	
		
		/**
		 * The listener receives the raw intent and reads the battery extras itself.
		 */
		public LiveBatteryMonitor(Context context,BatteryChangedListener listener) {
			mContext = context;
			mBatteryChangedListener = listener;
			mBatteryChangedReceiver = new BatteryChangedReceiver();
		}
		
		public void startMonitor() {
			FSLogcat.d(TAG,"entry startMonitor");
			registerReceiver();
		}
		
		public void stopMonitor() {
			if(mBatteryChangedReceiver != null) {
				FSLogcat.d(TAG,"entry stopMonitor,mBatteryChangedReceiver != null");
				mContext.unregisterReceiver(mBatteryChangedReceiver);
				mBatteryChangedReceiver = null;
				mBatteryChangedListener = null;
			}
		}
		
		private void registerReceiver() {
			IntentFilter filter = new IntentFilter();
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the last
			// battery state right away, followed by later changes.
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			mContext.registerReceiver(mBatteryChangedReceiver, filter);
		}
		
		private class BatteryChangedReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				
				// The receiver is registered only for this action, but it checks the action again
				// and ignores null or other intents.
				if(mBatteryChangedListener != null && intent != null &&
						!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
					mBatteryChangedListener.onBatteryChanged(intent);
				}
				
			}
		}
		
		public interface BatteryChangedListener {
			public void onBatteryChanged(Intent intent);
		}
	}
	
	public static class LiveVolumeMonitor {
		
		private static String TAG = "LiveVolumeMonitor";
		/**
		 * Action the framework broadcasts when a stream's volume changes; the full intent is
		 * passed to the listener.
		 */
		public static final String ACTION_VOLUMN_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
		
		private Context mContext;
		private VolumeChangedReceiver mVolumeChangedReceiver;
		private VolumeChangedListener mVolumeChangedListener;
		
		public LiveVolumeMonitor(Context context,VolumeChangedListener listener) {
			mContext = context;
			mVolumeChangedListener = listener;
			mVolumeChangedReceiver = new VolumeChangedReceiver();
		}
		
		public void startMonitor() {
			FSLogcat.d(TAG,"entry startMonitor");
			registerReceiver();
		}
		
		public void stopMonitor() {
			if(mVolumeChangedReceiver != null) {
				FSLogcat.d(TAG,"entry stopMonitor,mVolumeChangedReceiver != null");
				mContext.unregisterReceiver(mVolumeChangedReceiver);
				mVolumeChangedReceiver = null;
				mVolumeChangedListener = null;
			}
		}
		
		private void registerReceiver() {
			final IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_VOLUMN_CHANGED);
			mContext.registerReceiver(mVolumeChangedReceiver, filter);
		}		
		
		private class VolumeChangedReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				
				// Drops callbacks after stopMonitor has cleared the listener, as well as null or
				// unrelated intents.
				if(mVolumeChangedListener != null && intent != null && 
						!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(ACTION_VOLUMN_CHANGED)) {
					
					mVolumeChangedListener.onVolumeChanged(intent);
					
				}
			}
		}
		
		public interface VolumeChangedListener {
			public void onVolumeChanged(Intent intent);
		}

	}
	
	/**
	 * Defaults are tuned for a 1280x800 landscape reference screen and apply until init runs.
	 */
	public static class LiveDimens {
		
		public static int DEFAULT_SCREEN_WIDTH = 1280;
		
		public static int DEFAULT_SCREEN_HEIGHT = 800;
		
		public static float TEXT_SIZE_MAX_SMALL = 11;
		
		public static float TEXT_SIZE_SMALL =  16;
		
		public static float TEXT_SIZE_NORMAL = 18;
		
		public static float TEXT_SIZE_BIG = 20;
		
		public static float TEXT_SIZE_MAX_BIG = 24;
		
		public static int SMALL_COVER_BOTTOM_HEIGHT = 50;
		
		public static void init(Context context) {
			if(context == null) {
				return;
			}
			int width = FSScreen.getScreenWidth(context);
			int height = FSScreen.getScreenHeight(context);
			// The longer side is always treated as width, so the result does not depend on the
			// current orientation.
			if(width < height) {
				int tmp = width;
				width = height;
				height = tmp;
			}
			// Each size is scaled from the reference width in pixels, converted to dip and held at
			// a minimum. For a 1920-wide screen, 1920*11/1280 truncates to 16 px before
			// conversion; the floors are 7, 10, 12, 14 and 16.
			TEXT_SIZE_MAX_SMALL = Math.max(FSScreen.px2dip(context, width * 11 / DEFAULT_SCREEN_WIDTH), 7);
			TEXT_SIZE_SMALL = Math.max(FSScreen.px2dip(context, width * 16 / DEFAULT_SCREEN_WIDTH), 10);
			TEXT_SIZE_NORMAL = Math.max(FSScreen.px2dip(context, width * 18 / DEFAULT_SCREEN_WIDTH), 12);
			TEXT_SIZE_BIG = Math.max(FSScreen.px2dip(context, width * 20 / DEFAULT_SCREEN_WIDTH), 14);
			TEXT_SIZE_MAX_BIG = Math.max(FSScreen.px2dip(context, width * 24 / DEFAULT_SCREEN_WIDTH), 16);
			// Stays in pixels; for a height of 1080 this gives 1080*50/800 = 67.
			SMALL_COVER_BOTTOM_HEIGHT = height * 50 / DEFAULT_SCREEN_HEIGHT;
		} 
	}
	
}
