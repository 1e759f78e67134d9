/*
 * Handles events raised from inside the player (next video, screen mode, share, like, close) for a
 * video detail screen and drives playback through a list of related videos. A current index into
 * the related list is kept: -1 means no related item is selected yet. Playing goes from an index
 * to play(boolean), which builds a VideoParam from the related video and the entry entity's code.
 * It then goes to play(boolean, VideoParam), which starts the player, reports the play and posts
 * the index to an optional handler. The player, related list and entry entity must be set through
 * their setters before playing.
 */
package com.obrilor.video.playcontrol;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.activity.VideoInfoActivity;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity.Video;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSVideoEntity;
import com.obrilor.video.entity.FSVideoRelateEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.play.IPlayCallback;
import com.obrilor.video.play.IPlayer;
import com.obrilor.video.play.VideoParam;
import com.obrilor.video.playerinner.PlayerInnerVideoralate;
import com.obrilor.video.utils.StringUtils;

/**
 * 播放器内部事件处理（点赞、分享等）
 */
public class VideoPlayCallback implements IPlayCallback{
	
	private final static String TAG = "VideoPlayCallback" ;
	
	private FSVideoRelateEntity mEntity; 
	/**
	 * Index into mEntity's video list; -1 means none selected, and valid values are 0 to size()-1.
	 */
	private int mCurPosition = -1;
	
	private IPlayer mPlayer;
	
	//有播放下标记为
	private Handler mPlayedHandler ;

	
	private VideoInfoActivity mActivity;
	
	private PlayerInnerVideoralate mInnerInterralate;
	
	/**
	 * 入口媒体信息
	 */
	private FSEnterMediaEntity mEnterEntity;
	
	/**
	 * 视频信息
	 */
	private FSVideoEntity mVideoEntity;
	
	public VideoPlayCallback(VideoInfoActivity activity) {
		
		this.mActivity = activity;
		
		mInnerInterralate = new PlayerInnerVideoralate(mActivity, this);
		
	}
	
	@Override
	public void setParentView(ViewGroup parent, ParentType type) {
		// Only relation-type parents get the related-list view; any other parent type is ignored.
		if (type == ParentType.TYPE_RELATION) {
			
			mInnerInterralate.addViewToParend(parent);
		}
		
	}

	@Override
	public boolean hasNext() {
		// With 3 videos, -1 gives true (next is 0), 1 gives true, and 2 gives false; an empty or
		// missing list always gives false.
		return (mCurPosition == -1 && size() > 0) || (mCurPosition >= 0 && mCurPosition < size() - 1);
	}

	@Override
	public void playNext(boolean isAuto) {
		if(hasNext()){
			// The index is advanced before play reads it; an automatic advance is passed on as not
			// by click.
			mCurPosition ++;
			play(!isAuto);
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
		
		if(mVideoEntity!=null){
			String name = "";
			String url = "";
			// When a related item is selected its name and share link are used, and an
			// out-of-range index leaves both as empty strings; otherwise the main video's values
			// are used.
			if(getmCurPosition()>-1){
				Video mEntity = getVideoByPosition(getmCurPosition());
				if(mEntity!=null){
					name = mEntity.getName();
					url = mEntity.getShare();
				}
			}else{
				name = mVideoEntity.getName();
				url = mVideoEntity.getShare();
			}
			PlayUtil.share(mActivity, name, url);
		}

		
	}
   
	@Override
	public boolean hasCollected() {
		return false;
	}

	@Override
	public void addCollection() {
	}

	
	/**
	 * 点赞当前视频
	 */
	@Override
	public void praise() {
		try {
			// The like request goes out only with a non-empty entry id; uid and token are added
			// only for a logged-in user. Both response handlers ignore the result.
			if(mEnterEntity!=null&&!StringUtils.isEmpty(mEnterEntity.getId())){
				FSHttpParams params = FSHttpParams.newParams();
				params.put("id", mEnterEntity.getId());
				params.put("fudid", FSUdid.getInstance().get());
				boolean isLogin = FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_USER_IS_LOGINED);
				if(isLogin){
					params.put("uid", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_ID));
					params.put("token",FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_TOKEN));
				}
				FSDas.getInstance().get(FSDasReq.PU_LIKE_VIDEO, params, new FSHandler() {

					@Override
					public void onSuccess(SResp sresp) {
					}
					@Override
					public void onFailed(EResp eresp) {
					}
				});
			}
			
		} catch (FSDasException e) {
			FSLogcat.e(TAG, e.getMessage());
		}
	}

	@Override
	public void lockScreen(boolean isLocked) {
		mActivity.setLandscapeMode(isLocked);
	}
	
	@Override
	public void finishActivity() {
		mActivity.closeActivity();
	}

	@Override
	public String getNextTitleStr() {
		String titleStr = "";
		try {
			if(hasNext()){
				// The next title is the item after the current one, so from -1 it is item 0; any
				// exception is logged and an empty title returned.
				int index = mCurPosition+1;
				Video video = mEntity.getVideos().get(index);
				titleStr = video.getName();
			}
			
		} catch (Exception e) {
			FSLogcat.e(TAG, "getNextTitleStr()", e);
		}
		
		return titleStr;
	}
	
	
	private int size(){
		// A missing entity or list counts as size 0, so hasNext and play need no null checks of
		// their own.
		return (this.mEntity==null || this.mEntity.getVideos()==null) ? 0 : this.mEntity.getVideos().size();
	}

	public FSVideoRelateEntity getmEntity() {
		return mEntity;
	}

	public void setmEntity(FSVideoRelateEntity mEntity) {
		this.mEntity = mEntity;
	}

	public int getmCurPosition() {
		return mCurPosition;
	}

	public void setmCurPosition(int mCurPosition) {
		this.mCurPosition = mCurPosition;
	}
	
	/**
	 * 确保播放mCurPosition的数据
	 * @param isByClick 是否是点击，true是，false否
	 */
	public void play(boolean isByClick){
		// Indices outside the list, including -1, are ignored. If the entry entity is unset, the
		// exception is logged and nothing plays.
		if(mCurPosition < 0 || mCurPosition >= this.size()) return ;
		try {
			Video video = mEntity.getVideos().get(mCurPosition);
			VideoParam vParam = PlayUtil.videoToVideoParam(video, 0, mEnterEntity.getcCode());
			play(isByClick, vParam);
		} catch (Exception e) {
			FSLogcat.e(TAG, e.getMessage());
		}
		
	}
	
	/**
	 * 播放position下标的视频
	 * @param isByClick 是否是点击，true是，false否
	 */
	public void play(boolean isByClick, int position){
		// The position is stored even if out of range, in which case play(boolean) does nothing.
		this.mCurPosition = position;
		this.play(isByClick);
	}
	
	/**
	 * 播放position下标的视频
	 * @param isByClick 是否是点击，true是，false否
	 */
	public void play(boolean isByClick, int position, VideoParam vParam){
		this.mCurPosition = position;
		play(isByClick, vParam);
	}
	
	/**
	 * 判断 vParam 是否为 null
	 * @param isByClick 是否是点击，true是，false否
	 */
	public void play(boolean isByClick, VideoParam vParam){
		
		if(vParam == null) return ;
		// The auto flag on the parameter is the opposite of isByClick.
		vParam.isAuto = !isByClick;
		
		try {
			// A player exception is only logged; the report and handler message below still run.
			mPlayer.playVideo(vParam);
		} catch (Exception e) {
			e.printStackTrace();
			FSLogcat.e(TAG, e.getMessage());
		}
		
		PlayUtil.reportVideo(vParam,isByClick);
		if (mPlayedHandler != null) {
		    Message message = mPlayedHandler.obtainMessage(2);
		    // When this overload is reached directly, the index sent may still be -1.
		    message.arg1 = mCurPosition;
		    mPlayedHandler.sendMessage(message);
		}
		
	}

	public IPlayer getmPlayer() {
		return mPlayer;
	}

	public void setmPlayer(IPlayer mPlayer) {
		this.mPlayer = mPlayer;
	}

	public void setmPlayedHandler(Handler mPlayedHandler) {
		this.mPlayedHandler = mPlayedHandler;
	}
	
	
	public FSEnterMediaEntity getmPlayEntity() {
		return mEnterEntity;
	}

	public void setmPlayEntity(FSEnterMediaEntity mPlayEntity) {
		this.mEnterEntity = mPlayEntity;
	}


	public void setmVideoEntity(FSVideoEntity mVideoEntity) {
		this.mVideoEntity = mVideoEntity;
	}

	public PlayerInnerVideoralate getmInnerInterralate() {
		return mInnerInterralate;
	}

	public boolean isVideosNull(){
		return mEntity == null
				|| mEntity.getVideos() == null
				|| mEntity.getVideos().size() <= 0;
	}
	
	/**
	 * 获取 position 下标的Entity
	 */
	public Video getVideoByPosition(int position) {
		Video mEntity = null;
		// The local variable shadows the field; the result is null for any index outside the list.
		if(!isVideosNull() && position >=0 && position < this.mEntity.getVideos().size()){
			mEntity = this.mEntity.getVideos().get(position);
		}
		return mEntity;
	}
	
	public void clear(){
		// Only the selection and entry entity are reset; the related list, player and video entity
		// are kept.
		this.mCurPosition = -1;
		this.mEnterEntity = null;
	}
}
