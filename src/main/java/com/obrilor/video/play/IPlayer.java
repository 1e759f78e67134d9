/*
 * Interface the playing screen drives. It registers an IPlayCallback through setMessager and
 * starts one of four kinds of play: an online media episode, an online video, a downloaded episode
 * or a local file URL. It also forwards lifecycle events, volume keys, screen mode, small-screen
 * size and the visibility of panels and special buttons. Each play entry point may throw.
 */
package com.obrilor.video.play;

import android.app.Activity;

/**
 * 播放器对外接口：播放页面通过它播放在线剧集、视频、离线与本地文件，并转交生命周期与按键事件。
 */
public interface IPlayer {

	public void setMessager(IPlayCallback msger);

	public void playMedia(VideoParam param) throws Exception;

	public void playVideo(VideoParam param) throws Exception;

	public void playDownload(PlayDownloadData data) throws Exception;

	public void playLocal(String url) throws Exception;

	public void pause();

	public boolean isLockedScreen();

	public void reduceVolume();

	public void increaceVolume();

	/** 显示或隐藏全屏时某类内容（剧集、相关、下载）的入口 */
	public void setParentViewVisible(IPlayCallback.ParentType type, boolean isVisible);

	/** 关闭某类内容的面板 */
	public void dismissParentView(IPlayCallback.ParentType type);

	public void setSmallScrnSize(int width, int height);

	public void setScreenMode(boolean isFullScrn);

	public void setActivity(Activity activity);

	/** isOnline：显示分享、赞；isCollect：显示收藏 */
	public void setSpecialBtnVisible(boolean isOnline, boolean isCollect);

	public void onResume();

	public void onPause();

	public void onDestroy();
}
