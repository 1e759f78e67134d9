/*
 * Play-information request fields, copied once from a VideoParam when constructed; later
 * reassignments in that VideoParam are not seen, and isMedia is not carried over.
 */
package com.obrilor.video.play;

/**
 * 播放信息请求参数，取自 VideoParam
 */
public class PlayParam {

	public String mediaId;

	public String mediaName;

	/** 剧集ID或视频ID */
	public String videoId;

	public String videoName;

	public PlayParam(VideoParam param) {
		mediaId = param.mediaId;
		mediaName = param.mediaName;
		videoId = param.subjectVideoId;
		videoName = param.subjectVideoName;
	}
}
