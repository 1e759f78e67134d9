package com.obrilor.video.play;

import android.text.TextUtils;

import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.dld.DownloadFolderJob;
import com.obrilor.video.dld.DownloadJob;
import com.obrilor.video.dld.FSDld;
import com.obrilor.video.local.FSLocal;

import java.util.List;

/**
 * 在线播放参数、下载记录与播放历史之间的转换
 */
public class DataSwapUtil {

	/**
	 * The download of this episode of the media, or null.
	 */
	public static FSDbDownloadEntity checkMediaDownload(String mediaId, String episodeNum) {
		return FSDld.getInstance().queryDownloadJob(mediaId, episodeNum);
	}

	/**
	 * The play data of the download job that holds this entity; null when there is no entity or
	 * no job holds it.
	 */
	public static PlayDownloadData online2Download(FSDbDownloadEntity entity, VideoParam param) {
		if (null == entity) {
			return null;
		}
		for (DownloadFolderJob folder : FSDld.getInstance().getAllDownloads()) {
			for (DownloadJob job : folder.getDownloadJobs()) {
				if (job.getEntity() == entity) {
					return FSDld.getInstance().convertToPlayDownloadData(job);
				}
			}
		}
		return null;
	}

	/**
	 * The episode of a download as an online media param, starting at 0.
	 */
	public static VideoParam download2PlayData(PlayDownloadData data) {
		VideoParam param = new VideoParam();
		param.mediaId = data.mediaId;
		param.mediaName = data.mediaName;
		param.subjectVideoId = data.episodeId;
		param.subjectVideoName = data.episodeName;
		param.episodeNum = data.episodeNumber;
		param.channelCode = data.channelCode;
		param.isMedia = true;
		param.historyPosition = 0;
		return param;
	}

	/**
	 * The saved position of this episode of the media; 0 when it has none.
	 */
	public static int getMediaHistoryPos(String mediaId, String episodeNum) {
		List<FSDbHistoryEntity> histories = FSLocal.getInstance().getMediaHistories();
		for (FSDbHistoryEntity history : histories) {
			if (TextUtils.equals(mediaId, history.getMediaID())
					&& TextUtils.equals(episodeNum, history.getEpisodeNum())) {
				return history.getPlayPos();
			}
		}
		return 0;
	}
}
