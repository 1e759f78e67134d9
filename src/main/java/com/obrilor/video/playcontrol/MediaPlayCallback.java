/*
 * Drives playback for a media detail screen by keeping a cursor made of a play type and an index
 * into either the episode list or the related-video list. The hosting activity injects the entry,
 * media, episode and video entities, the player and an optional handler through setters. The three
 * inner panels are built with this callback so they can call back into it. Each play request
 * builds a VideoParam through PlayUtil, hands it to the player, sends a play report and, if a
 * handler is set, posts the played index. hasNext, playNext and getNextTitleStr share the same
 * rule, so that the last episode rolls over to the first related video.
 */
package com.obrilor.video.playcontrol;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.activity.MediaInfoActivity;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSMediaVideoEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.play.IPlayCallback;
import com.obrilor.video.play.IPlayer;
import com.obrilor.video.play.VideoParam;
import com.obrilor.video.playerinner.PlayerInnerDownload;
import com.obrilor.video.playerinner.PlayerInnerEpisode;
import com.obrilor.video.playerinner.PlayerInnerInterralate;
import com.obrilor.video.utils.StringUtils;

public class MediaPlayCallback implements IPlayCallback{
	private static final String TAG = "MediaPlayCallback";
	private MediaInfoActivity mActivity;
	private IPlayer mPlayer;
	private PlayerInnerEpisode mInnerEpisode;
	private PlayerInnerInterralate mInnerInterralate;
	private PlayerInnerDownload mInnerDownload;
	
	private PlayType mCurPlayType = PlayType.MEDIA;
	/**
	 * -1 means nothing is selected; otherwise this indexes the episode list for MEDIA or the video
	 * list for VIDEO.
	 */
	private int mCurPosition = -1;	
	/**
	 * Only stored and read back here; clear() sets it to -1, while a new instance starts at 0.
	 */
	private int mDefinitionPosition;
	private FSEnterMediaEntity mEnterEntity;
	private FSMediaEntity mMediaEntity;
	private FSMediaEpisodeEntity mFSMediaEpisodeEntity;
	private FSMediaVideoEntity mVideoEntity;
	/**
	 * Receives what=1 after a MEDIA item plays or what=2 after a VIDEO item plays, with arg1 set
	 * to the played index.
	 */
	private Handler mPlayedHandler;
	
	public int getmDefinitionPosition() {
		return mDefinitionPosition;
	}
	public void setmDefinitionPosition(int mDefinitionPosition) {
		this.mDefinitionPosition = mDefinitionPosition;
	}
	/**
	 * Each panel gets this callback, so the panels and this class depend on each other from
	 * construction on.
	 */
	public MediaPlayCallback(MediaInfoActivity activity){
		mActivity = activity;
		mInnerEpisode = new PlayerInnerEpisode(mActivity, this);
		mInnerInterralate = new PlayerInnerInterralate(mActivity, this);
		mInnerDownload = new PlayerInnerDownload(activity, this);
	}	
	@Override
	public void setParentView(ViewGroup view, ParentType type) {
		// A type that matches none of the three branches is ignored.
		if(type == ParentType.TYPE_EPISODE)
			mInnerEpisode.addViewToParend(view);
		else if(type == ParentType.TYPE_RELATION)
			mInnerInterralate.addViewToParend(view);
		else if(type == ParentType.TYPE_DOWNLOAD)
			mInnerDownload.addViewToParend(view);
	}
	@Override
	public boolean hasNext() {
		// Example: with 3 episodes and 2 videos, MEDIA at index 2 fails the first test (2 < 2) but
		// passes the second, so it returns true; VIDEO at index 1 fails both, because the second
		// test needs MEDIA. With no episodes and index -1, the second test still holds (-1 == 0 -
		// 1), so playback can start on the first video.
		return (mCurPosition >= 0 && mCurPosition < size() - 1)? true : 
			(mCurPosition == mediaSize() - 1 && 
			mCurPlayType == PlayType.MEDIA && 
			vedioSize() > 0) ? true : false; 
	}
	@Override
	public void playNext(boolean isAuto) {
		if(hasNext()){
			// after the last episode, continue with the related videos
			if(mCurPlayType == PlayType.MEDIA && 
					mCurPosition == mediaSize() - 1 && 
					vedioSize() > 0){
				// Switching type also switches which list size() measures.
				mCurPlayType = PlayType.VIDEO;
				mCurPosition = 0;
			}else
				mCurPosition++;
			// An automatic advance is passed on as a non-click, which later sets isAuto and the
			// "lian" report action.
			play(isAuto? false : true);
		}
	}
	@Override
	public void displaySmallScrnMode() {
		mActivity.setPortraitMode();
	}
	@Override
	public void displayFullScrnMode() {
		mActivity.setLandscapeMode(false);
	}
	@Override
	public void share() {		
		if(mMediaEntity != null)
			PlayUtil.share(mActivity, mMediaEntity.getName(), mMediaEntity.getShare());
	}
	@Override
	public void addCollection() {
		if(mFSMediaEpisodeEntity != null){
			// Toggles the favorite: it removes it if present and adds it otherwise.
			if(FSLocal.getInstance().hasMediaFavorite(mFSMediaEpisodeEntity.getMedia()))
				FSLocal.getInstance().delMediaFavorite(mFSMediaEpisodeEntity.getMedia());
			else
				FSLocal.getInstance().addMediaFavorite(mFSMediaEpisodeEntity.getMedia(), 
					mFSMediaEpisodeEntity.getName());
		}
	}
	@Override
	public boolean hasCollected() {
		// Returns false when there is no episode entity or its media id is empty, without querying
		// local storage.
		return (mFSMediaEpisodeEntity != null && 
			StringUtils.isNotEmpty(mFSMediaEpisodeEntity.getMedia()))?
			FSLocal.getInstance().hasMediaFavorite(mFSMediaEpisodeEntity.getMedia()) : false;
	}
	@Override
	public void praise() {
		try{
			// Without an entry id nothing is sent; uid and token are added only for a logged-in
			// user.
			if(mEnterEntity == null || StringUtils.isEmpty(mEnterEntity.getId()))
				return;			
			FSHttpParams params = FSHttpParams.newParams();
			params.put("id", mEnterEntity.getId());
			params.put("fudid", FSUdid.getInstance().get());
			boolean isLogin = FSPreference.getInstance()
					.getBoolean(FSPreference.PrefID.PREF_USER_IS_LOGINED);
			if(isLogin){
				params.put("uid", FSPreference.getInstance()
						.getString(FSPreference.PrefID.PREF_USER_ID));
				params.put("token", FSPreference.getInstance()
						.getString(FSPreference.PrefID.PREF_USER_TOKEN));
			}	
			// The response and any failure are both ignored.
			FSDas.getInstance().get(FSDasReq.PU_LIKE_MEDIA, params, new FSHandler() {
				
				@Override
				public void onSuccess(SResp response) {
					
				}
				
				@Override
				public void onFailed(EResp e) {
					
				}
			});
		}catch (FSDasException e) {
			FSLogcat.e(TAG, e.getMessage());
		}
	}
	@Override
	public void lockScreen(boolean locked) {
		// Unlike displayFullScrnMode, which always passes false, this passes the lock state
		// through.
		mActivity.setLandscapeMode(locked);
	}	
	@Override
	public void finishActivity() {
		mActivity.closeActivity();
	}
	@Override
	public String getNextTitleStr() {	
		// Works out the next item the same way as playNext but does not move the cursor; it
		// returns "" when there is no next item or any lookup throws.
		String titleStr = "";
		try{
			if(hasNext()){
				PlayType type = PlayType.MEDIA;
				int position = 0;
				if(mCurPlayType == PlayType.MEDIA && 
						mCurPosition == mediaSize() - 1 && 
						vedioSize() > 0){
					type = PlayType.VIDEO;
					position = 0;
				}else{
					type = mCurPlayType;
					position = mCurPosition + 1;
				}
				if(type == PlayType.MEDIA){
					FSMediaEpisodeEntity.Episode episode = 
							mFSMediaEpisodeEntity.getEpisodes().get(position);
					// A preview title uses the episode name alone, without the media name in
					// front.
					if(!episode.isPreview())
						titleStr = mFSMediaEpisodeEntity.getName() + " " + episode.getName();
					else
						titleStr = episode.getName();
				}else{
					FSBaseEntity.Video video = mVideoEntity.getVideos().get(position);
					titleStr = video.getName();
				}
			}
		}catch(Exception e){
			FSLogcat.e(TAG, "getNextTitleStr", e);
		}
		return titleStr;
	}
	
	/**
	 * Measures only the list chosen by mCurPlayType; missing entities or lists count as 0.
	 */
	private int size(){
		int size = 0;
		if(mCurPlayType == PlayType.MEDIA){
			if(mFSMediaEpisodeEntity != null && 
				mFSMediaEpisodeEntity.getEpisodes() != null)
				size = mFSMediaEpisodeEntity.getEpisodes().size();
		}else{
			if(mVideoEntity != null && 
					mVideoEntity.getVideos() != null)
					size = mVideoEntity.getVideos().size();
		}
		return size;
	}
	private int mediaSize(){
		return (mFSMediaEpisodeEntity != null && 
				mFSMediaEpisodeEntity.getEpisodes() != null)?
						mFSMediaEpisodeEntity.getEpisodes().size() : 0;
	}
	private int vedioSize(){
		return (mVideoEntity != null && mVideoEntity.getVideos() != null)?
				mVideoEntity.getVideos().size() : 0;
	}	
	public void play(boolean isClick){
		// Does nothing when the index is out of range for the current list. mEnterEntity and
		// mPlayer must be set, or the exception is caught and logged and nothing plays.
		if(mCurPosition >= 0 && mCurPosition < size())
			try{
				if(mCurPlayType == PlayType.MEDIA){
					FSMediaEpisodeEntity.Episode episode = 
							mFSMediaEpisodeEntity.getEpisodes().get(mCurPosition);					
					if(!episode.isPreview()){
						VideoParam param = PlayUtil.episodeToVideoParam(episode, 
								mFSMediaEpisodeEntity.getName(), mFSMediaEpisodeEntity.getMedia(), 
								0, mEnterEntity.getcCode());
						play(isClick, param);
					}else{
						// previews are played as standalone videos
						FSBaseEntity.Video video = new FSBaseEntity.Video();
						video.setId(episode.getId());
						video.setName(episode.getName());
						video.setNum(episode.getNum());							
						VideoParam param = PlayUtil.videoToVideoParam(video, 
								0, mEnterEntity.getcCode());
						play(isClick, param);
					}
				}else{
					FSBaseEntity.Video video = mVideoEntity.getVideos().get(mCurPosition);
					VideoParam param = PlayUtil.videoToVideoParam(
							video, 0, mEnterEntity.getcCode());
					play(isClick, param);
				}				
			}catch(Exception e){
				FSLogcat.e(TAG, e.getMessage());
			}
	}
	/**
	 * Moves the cursor first, so the bounds check and the handler message use the new type and
	 * index.
	 */
	public void play(boolean isClick, PlayType type, int position){
		mCurPlayType = type;
		mCurPosition = position;
		play(isClick);
	}
	public void play(boolean isClick, PlayType type, int position, VideoParam param){
		mCurPlayType = type;
		mCurPosition = position;
		play(isClick, param);
	}
	/**
	 * A null param returns early, so nothing is reported and no message is sent.
	 */
	public void play(boolean isClick, VideoParam param){
		if(param == null) return;
		// Exceptions from the player are caught and logged; reporting and the handler message
		// still follow.
		param.isAuto = !isClick;
		try{
			if(param.isMedia) mPlayer.playMedia(param);
			else mPlayer.playVideo(param);
		}catch(Exception e){
			FSLogcat.e(TAG, e.getMessage());
		}
		if(param.isMedia)
			PlayUtil.reportMedia(param, isClick);
		else
			PlayUtil.reportVideo(param, isClick);
		if(mPlayedHandler != null){
			Message msg = null;
			// The message reports the cursor as it stands, so the overload without a type and
			// index reports whatever cursor was left by the last call.
			if(mCurPlayType == PlayType.MEDIA)
				msg = mPlayedHandler.obtainMessage(1);
			else
				msg = mPlayedHandler.obtainMessage(2);
			msg.arg1 = mCurPosition;
			mPlayedHandler.sendMessage(msg);
		}
	}
	
	public PlayType getmCurPlayType() {
		return mCurPlayType;
	}

	public void setmCurPlayType(PlayType mCurPlayType) {
		this.mCurPlayType = mCurPlayType;
	}

	public int getmCurPosition() {
		return mCurPosition;
	}

	public void setmCurPosition(int mCurPosition) {
		this.mCurPosition = mCurPosition;
	}

	public void setmPlayEntity(FSEnterMediaEntity entity){
		mEnterEntity = entity;
	}
	
	public FSMediaEpisodeEntity getmFSMediaEpisodeEntity() {
		return mFSMediaEpisodeEntity;
	}
	public void setmFSMediaEpisodeEntity(FSMediaEpisodeEntity fsMediaEpisodeEntity) {
		this.mFSMediaEpisodeEntity = fsMediaEpisodeEntity;
	}
	public FSMediaVideoEntity getmVideoEntity() {
		return mVideoEntity;
	}
	public void setmVideoEntity(FSMediaVideoEntity mVideoEntity) {
		this.mVideoEntity = mVideoEntity;
	}
	public IPlayer getmPlayer() {
		return mPlayer;
	}
	public void setmPlayer(IPlayer mPlayer) {
		this.mPlayer = mPlayer;
	}
	
	public void setmMediaEntity(FSMediaEntity entity){
		mMediaEntity = entity;
	}
	public void setmPlayedHandler(Handler handler){
		mPlayedHandler = handler;
	}
	
	public PlayerInnerEpisode getmInnerEpisode() {
		return mInnerEpisode;
	}
	public PlayerInnerInterralate getmInnerInterralate() {
		return mInnerInterralate;
	}
	public PlayerInnerDownload getmInnerDownload() {
		return mInnerDownload;
	}
	/**
	 * True for a missing entity, a missing list or an empty list.
	 */
	public boolean isEpisodesNull(){
		return (mFSMediaEpisodeEntity == null || 
				mFSMediaEpisodeEntity.getEpisodes() == null ||
				mFSMediaEpisodeEntity.getEpisodes().size() <= 0)? 
						true : false;
	}
	public boolean isVideosNull(){
		return (mVideoEntity == null || 
				mVideoEntity.getVideos() == null ||
				mVideoEntity.getVideos().size() <= 0)? 
						true : false;
	}
	/**
	 * Returns null instead of throwing for negative or too-large positions.
	 */
	public FSMediaEpisodeEntity.Episode getEipsodeByPosition(int position){
		return (isEpisodesNull() || position < 0 || 
				position >= mFSMediaEpisodeEntity.getEpisodes().size())?
				null : mFSMediaEpisodeEntity.getEpisodes().get(position);
	}
	public FSMediaEpisodeEntity.Definition getDefinitionByPosition(int position){
		return (mFSMediaEpisodeEntity == null || 
					mFSMediaEpisodeEntity.getDefinition() == null ||
					position < 0 || 
					position >= mFSMediaEpisodeEntity.getDefinition().size())?
					null : mFSMediaEpisodeEntity.getDefinition().get(position);
	}
	/**
	 * Resets the cursor and the entry, media and definition state; the episode and video entities,
	 * the player and the handler are kept.
	 */
	public void clear(){
		mCurPlayType = PlayType.MEDIA;
		mCurPosition = -1;	
		mEnterEntity = null;
		mMediaEntity = null;
		mDefinitionPosition  = -1;
	}
	public static enum PlayType{
		MEDIA, VIDEO;
	}
}
