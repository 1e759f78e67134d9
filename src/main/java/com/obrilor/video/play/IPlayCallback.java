/*
 * Callbacks from the player to the playing screen. The player hands over a content panel tagged by
 * ParentType, asks whether a next episode exists and what it is called, requests playback of it,
 * switches screen mode, and passes on share, collect, praise, lock and close actions.
 */
package com.obrilor.video.play;

import android.view.ViewGroup;

/**
 * 播放器回调给播放页面的事件：内容面板、下一集、横竖屏、分享、收藏、赞、锁屏与关闭。
 */
public interface IPlayCallback {

	/** 全屏时播放器内的内容面板 */
	public enum ParentType {
		TYPE_EPISODE, TYPE_RELATION, TYPE_DOWNLOAD
	}

	public void setParentView(ViewGroup viewGroup, ParentType type);

	public boolean hasNext();

	public void playNext(boolean isAuto);

	public void displayFullScrnMode();

	public void displaySmallScrnMode();

	public void share();

	public void addCollection();

	public void praise();

	public boolean hasCollected();

	public void lockScreen(boolean locked);

	public void finishActivity();

	public String getNextTitleStr();
}
