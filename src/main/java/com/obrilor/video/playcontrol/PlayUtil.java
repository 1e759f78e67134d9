/*
 * Static helpers that turn episodes, videos and stored history rows into VideoParam objects for
 * the player, find an episode index by id or number, open a system share chooser, and send play
 * reports. Media params carry a media id and name plus episode data with the media flag set, while
 * video params carry only the subject video and clear the flag. History conversions restart
 * playback from 0 when the stored position is within the configured completion range of the end.
 */
package com.obrilor.video.playcontrol;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.play.VideoParam;
import com.obrilor.video.report.FSReporter;
import com.zhadui.jl.R;

import java.util.List;

public class PlayUtil {	
	/**
	 * Returns null for a null episode; position becomes the history start offset.
	 */
	public static VideoParam episodeToVideoParam(FSMediaEpisodeEntity.Episode episode,
			String mediaName, String mediaId, int position, String cCode){
		VideoParam param = null;
		if(episode == null) return param;
		param = new VideoParam();
		param.setMediaId(mediaId);
		param.setMediaName(mediaName);
		param.setSubjectVideoId(episode.getId());
		param.setSubjectVideoName(episode.getName());
		param.setEpisodeNum(episode.getNum());
		param.setChannelCode(cCode);
		param.setMediaFlag(true);
		param.setHistoryPosition(position);
		return param;
	}
	/**
	 * Returns null for a null video; no media id, name or episode number is set.
	 */
	public static VideoParam videoToVideoParam(FSBaseEntity.Video video, int position, String cCode){
		VideoParam param = null;
		if(video == null) return param;		
		param = new VideoParam();
		param.setSubjectVideoId(video.getId());
		param.setSubjectVideoName(video.getName());
		param.setChannelCode(cCode);
		param.setMediaFlag(false);
		param.setHistoryPosition(position);
		return param;
	}
	public static VideoParam MediaHistoryToVideoParam(FSDbHistoryEntity historyEntity){
		VideoParam param = null;
		if(historyEntity == null) return param;
		param = new VideoParam();
		param.setMediaId(historyEntity.getMediaID());
		param.setMediaName(historyEntity.getMediaName());
		param.setSubjectVideoId(historyEntity.getEpisodeID());
		param.setSubjectVideoName(historyEntity.getEpisodeName());
		param.setEpisodeNum(historyEntity.getEpisodeNum());
		param.setChannelCode(historyEntity.getChannel());
		param.setMediaFlag(true);
		// nearly finished playback restarts from the beginning
		int complateMs = Integer.parseInt(FSConfig.ConfigID.LOCALIZE_HISTORY_COMPLETE_TIME_RANGE_SECONDS.getDefaultValue()) * 1000;
		if(historyEntity.getMediaTime() - historyEntity.getPlayPos() <= complateMs){
			param.setHistoryPosition(0);
		} else {
			param.setHistoryPosition(historyEntity.getPlayPos());
		}
		
		return param;
	}
	public static VideoParam videoHistoryToVideoParam(FSDbHistoryEntity historyEntity){
		VideoParam param = null;
		if(historyEntity == null) return param;
		param = new VideoParam();
		// For video history rows the stored media id and name are the video's own id and name.
		param.setSubjectVideoId(historyEntity.getMediaID());
		param.setSubjectVideoName(historyEntity.getMediaName());
		param.setChannelCode(historyEntity.getChannel());
		param.setMediaFlag(false);
		int complateMs = Integer.parseInt(FSConfig.ConfigID.LOCALIZE_HISTORY_COMPLETE_TIME_RANGE_SECONDS.getDefaultValue()) * 1000;
		if(historyEntity.getMediaTime() - historyEntity.getPlayPos() <= complateMs){
			param.setHistoryPosition(0);
		} else {
			param.setHistoryPosition(historyEntity.getPlayPos());
		}
		
		return param;
	}
	public static int getPositionByEpisodes(String eId, 
			List<FSMediaEpisodeEntity.Episode> episodes){
		// Returns 0 both for the first episode and when nothing matches, so callers cannot tell
		// the two apart.
		if(episodes == null || eId == null) return 0;
		int size = episodes.size();
		for(int i = 0; i < size; i++){
			if(eId.equals(episodes.get(i).getId()))
					return i;
		}
		return 0;
	}
	public static int getPositionByNum(String num,
			List<FSMediaEpisodeEntity.Episode> episodes){
		if(episodes == null || num == null) return 0;
		int size = episodes.size();
		for(int i = 0; i < size; i++){
			if(num.equals(episodes.get(i).getNum()))
					return i;
		}
		return 0;
	}
	public static void share(Activity activity, String name, String url){
		// A null name or url aborts the share, while an empty one only drops its part of the text.
		if(name == null || url == null) return;
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(activity.getString(R.string.program_share));
		if (!TextUtils.isEmpty(name)) {
			sBuilder.append("《").append(name).append("》！");
		}
		if (!TextUtils.isEmpty(url)) {
			sBuilder.append(activity.getString(R.string.program_watch_address)).append(url).append("。");
		}
		sBuilder.append(activity.getString(R.string.app_download_address));
		// The text always ends with the app download address taken from config.
		sBuilder.append(FSConfig.getInstance().getString(FSConfig.ConfigID.APK_OBRILOR_VIDEO_PHONE_URL));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.program_share_title));
		intent.putExtra(Intent.EXTRA_TEXT, sBuilder.toString());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(Intent.createChooser(intent, activity.getTitle()));
	}
	public static void reportVideo(VideoParam param, boolean isClick){
		if(param == null) return;
		try{
			// Video reports send vt "2" with only vid filled in; action is "click" for user clicks
			// and "lian" otherwise.
			FSReporter.getInstance().report(FSReporter.Type.PLAY, FSHttpParams.newParams()
				.put("mid", "").put("eid", "")
				.put("vid", param.subjectVideoId).put("vt", "2")
				.put("action", isClick? "click" : "lian"));
		}catch(Exception e){
			FSLogcat.e("PlayUtil", "reportVideo", e);
		}
	}
	public static void reportMedia(VideoParam param, boolean isClick){
		if(param == null) return;
		try{
			// Media reports send vt "1" with mid and eid filled in and vid left empty.
			FSReporter.getInstance().report(FSReporter.Type.PLAY, FSHttpParams.newParams()
				.put("mid", param.mediaId)
				.put("eid", param.subjectVideoId).put("vid", "")
				.put("vt", "1")
				.put("action", isClick? "click" : "lian"));
		}catch(Exception e){
			FSLogcat.e("PlayUtil", "reportMedia", e);
		}
	}
}
