/*
 * Callbacks from the stream fetcher: the play-information request succeeded or failed, the current
 * and available resolutions, and a play URL for an infohash.
 */
package com.obrilor.video.play;

import java.util.List;

/**
 * FSStreamer 的回调：播放信息请求成功或失败、清晰度列表、p2p 任务给出的播放地址。
 */
public interface StreamCallback {

	public void onRecievePlayURL(String infohash, String url);

	public void onNtwkSuc();

	public void onFail(Exception e);

	public void onResolution(FSResolution definition, List<FSResolution> definitions);
}
