/*
 * Commands and queries the player face sends out: button actions, completion and seeks are
 * forwarded here, and it asks for titles, next-item state, online and collect status, and
 * buffering rate. FSAppPlayer calls them on the main thread.
 */
package com.obrilor.video.play;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 播放器界面（FSAppPlayer）向播放器（FSPlayerView）发出的操作与查询。
 */
public interface IController {

	/**
	 * Receives the millisecond position the decoder seeks to.
	 */
	public void seek(int position);

	public boolean hasNext();

	/**
	 * Called with true after playback completes and with false from the next button.
	 */
	public void playNext(boolean isAuto);

	public void complete();

	public boolean isKeyLockedState();

	public void clickLayout(ViewGroup parent, IPlayCallback.ParentType type);

	public void back2SmallMode();

	public void requestPausedAd();

	public void cancelPauseAd();

	public void praise();

	public void share();

	public void collect();

	public Activity getActivity();

	public boolean isFullScreen();

	public void expand2FullMode();

	public void finish();

	/**
	 * May return null, which leaves the title blank.
	 */
	public VideoParam getVideoName();

	public void switchDefinition(String code);

	public boolean isNetworkSuccess();

	public boolean isOnlinePlaying();

	public int getBufferingRate();

	public void savePlayHistory();

	public void agree2useMobileData();

	public boolean isOnline();

	public boolean isCollectable();

	public boolean hasCollected();

	public void lockScreen(boolean isLocked);

	public boolean isAdFinished();

	public String getNextTitleStr();

	public boolean isAvailMobileData();
}
