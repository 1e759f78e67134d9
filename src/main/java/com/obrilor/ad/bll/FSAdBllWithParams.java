package com.obrilor.ad.bll;

import com.obrilor.video.ad.FSAd.Ad;

import java.util.HashMap;
import java.util.Map;

/**
 * A place whose delivery also names what plays: the media or video and its channel.
 */
public class FSAdBllWithParams extends FSAdBllBase {

	public void requestDeliver(Ad ad, FSAdParams params, RequestDeliverCallBack callBack) {
		requestDeliver(ad, params == null ? null : params.mParams, callBack);
	}

	/**
	 * The delivery's parameters: "title" is the id of what plays (the video's, else the media's)
	 * and "channel" its channel.
	 */
	public static class FSAdParams {
		private final Map<String, String> mParams = new HashMap<String, String>();

		public void putMediaIdentityParam(String mediaId, String mediaChannel, String videoId, String videoChannel) {
			mParams.put("title", videoId != null ? videoId : mediaId);
			mParams.put("channel", mediaChannel != null ? mediaChannel : videoChannel);
		}

		public String getStr(String key) {
			return mParams.get(key);
		}

		public void clear() {
			mParams.clear();
		}
	}
}
