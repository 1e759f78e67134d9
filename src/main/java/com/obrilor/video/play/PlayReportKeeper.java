package com.obrilor.video.play;

import com.obrilor.video.logger.FSLogcat;

/**
 * Keeps the facts of the current play (source, hash, ad wait, definition switches, where it was
 * left) and logs them when a play ends. The reporter has no type for them: the play itself is
 * reported by PlayUtil.
 */
public class PlayReportKeeper {

	private static final String TAG = "PlayReportKeeper";

	private boolean mIsReported;

	private boolean mIsAuto;

	private long mBeginTime = -1;

	private long mAdEndTime = -1;

	private String mInfohash;

	private String mMediaId;

	private String mEpisodeId;

	private String mVideoId;

	private int mSwitchCount;

	/**
	 * Starts a new play; the play before it, if any, ends at position.
	 */
	public void initForEveryPlay(boolean isReported, boolean isAuto, int position, String playerType) {
		if (-1 != mBeginTime) {
			exit(position, playerType);
		}
		mIsReported = isReported;
		mIsAuto = isAuto;
		mBeginTime = System.currentTimeMillis();
		mAdEndTime = -1;
		mInfohash = mMediaId = mEpisodeId = mVideoId = null;
		mSwitchCount = 0;
	}

	public void videoUrlBack(String infohash, String mediaId, String episodeId, String videoId, boolean isMedia) {
		mInfohash = infohash;
		if (isMedia) {
			mMediaId = mediaId;
			mEpisodeId = episodeId;
		} else {
			mVideoId = videoId;
		}
	}

	/** Only the first end of the ad wait counts. */
	public void adFinish() {
		if (-1 == mAdEndTime) {
			mAdEndTime = System.currentTimeMillis();
		}
	}

	public void switchDefinition(int position, String playerType) {
		mSwitchCount++;
		FSLogcat.d(TAG, "switchDefinition() at " + position + " player=" + playerType);
	}

	/** Ends the current play; nothing happens when no play was started. */
	public void exit(int position, String playerType) {
		if (-1 == mBeginTime) {
			return;
		}
		FSLogcat.d(TAG, "play ended: reported=" + mIsReported + " auto=" + mIsAuto + " ih=" + mInfohash
				+ " mid=" + mMediaId + " eid=" + mEpisodeId + " vid=" + mVideoId
				+ " adWait=" + (-1 == mAdEndTime ? -1 : mAdEndTime - mBeginTime)
				+ " switches=" + mSwitchCount + " position=" + position + " player=" + playerType);
		mBeginTime = -1;
	}
}
