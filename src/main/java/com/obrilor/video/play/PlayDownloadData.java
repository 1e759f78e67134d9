/*
 * Serializable record of one downloaded episode, filled field by field and passed to
 * IPlayer.playDownload; isLegal checks the fields needed to play it and printSelf logs the main
 * ones.
 */
package com.obrilor.video.play;

import android.text.TextUtils;

import com.obrilor.video.logger.FSLogcat;

import java.io.Serializable;

/**
 * 离线（下载）剧集的播放参数
 */
public class PlayDownloadData implements Serializable {

	/**
	 * Kept fixed so serialized records stay readable while the field set does not change.
	 */
	private static final long serialVersionUID = 1L;

	public String mediaId;

	public String mediaName;

	public String episodeId;

	public String episodeName;

	public String episodeNumber;

	public String channelId;

	public String channelCode;

	public String definitionCode;

	public String definitionName;

	/** 下载进度，100 为下载完成 */
	public int downloadProgress;

	public String infoHash;

	public boolean existPre;

	public boolean existNext;

	public boolean isOnline;

	public String localPath;

	public long fileSize;

	/**
	 * A download is played by its media, its episode number and its local file.
	 */
	public boolean isLegal() {
		// TextUtils.isEmpty treats null and "" alike, so a record with any of the three unset is
		// rejected even when downloadProgress is 100; for example, localPath null with progress
		// 100 still fails.
		return !TextUtils.isEmpty(mediaId) && !TextUtils.isEmpty(episodeNumber)
				&& !TextUtils.isEmpty(localPath);
	}

	public void printSelf() {
		// Channel, definition name, fileSize, existPre and isOnline are not part of the logged
		// line.
		FSLogcat.d("PlayDownloadData", "mediaId=" + mediaId + ", mediaName=" + mediaName
				+ ", episodeId=" + episodeId + ", episodeNumber=" + episodeNumber
				+ ", definition=" + definitionCode + ", progress=" + downloadProgress
				+ ", infoHash=" + infoHash + ", localPath=" + localPath + ", existNext=" + existNext);
	}
}
