/*
 * Mutable parameters for an online play, either an episode of a media (isMedia true) or a
 * standalone video, set through setters or public fields; isLegal uses the same flag to decide
 * which IDs are required.
 */
package com.obrilor.video.play;

import android.text.TextUtils;

/**
 * 在线播放参数：剧集（isMedia）或视频
 */
public class VideoParam {

	public String mediaId;

	public String mediaName;

	/** 剧集ID或视频ID */
	public String subjectVideoId;

	public String subjectVideoName;

	public String episodeNum;

	public String channelCode;

	/** 历史播放位置（毫秒） */
	public int historyPosition;

	public boolean isMedia;

	/** 是否为自动连播 */
	public boolean isAuto;

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	public void setSubjectVideoId(String subjectVideoId) {
		this.subjectVideoId = subjectVideoId;
	}

	public void setSubjectVideoName(String subjectVideoName) {
		this.subjectVideoName = subjectVideoName;
	}

	public void setEpisodeNum(String episodeNum) {
		this.episodeNum = episodeNum;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public void setMediaFlag(boolean isMedia) {
		this.isMedia = isMedia;
	}

	/**
	 * Unlike the other setters it returns this, so it can be chained, as in new
	 * VideoParam().setHistoryPosition(30000).
	 */
	public VideoParam setHistoryPosition(int historyPosition) {
		this.historyPosition = historyPosition;
		return this;
	}

	/**
	 * A media episode needs the media ID and the episode ID; a video needs its ID.
	 */
	public boolean isLegal() {
		// For example, isMedia true with an empty mediaId fails even when subjectVideoId is set,
		// while isMedia false ignores mediaId entirely.
		if (isMedia) {
			return !TextUtils.isEmpty(mediaId) && !TextUtils.isEmpty(subjectVideoId);
		}
		return !TextUtils.isEmpty(subjectVideoId);
	}
}
