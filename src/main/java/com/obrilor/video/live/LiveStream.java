/*
 * Turns a live media id into a playable URL. requestURL asks the data service for the live play
 * entity, and mDasHandler picks one stream entry from it and hands that entry's infohash to the
 * transfer manager. The transfer manager's play callback then reports the URL, or a failure, to
 * the LiveStreamCallback. mCurrentPlay holds the chosen entry and is the key for the pause,
 * resume, seek, rate and teardown calls. mIsActived is set by requestURL and cleared by destroy,
 * so a response that arrives after destroy is dropped.
 */
package com.obrilor.video.live;

import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSLivePlayEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferCallBack;
import com.obrilor.video.mobile.manage.TransferConstants;

import java.util.List;

public class LiveStream {
	
	private static final boolean ISPLAYER = true;
	private static final String TAG = "LiveStream";
	private LiveStreamCallback mCallback;
	/**
	 * Starts true and is set again by each requestURL, so an instance can be reused after destroy.
	 */
	private boolean mIsActived = true;
	private FSLivePlayEntity.TS mCurrentPlay;
	
	public void setCallback(LiveStreamCallback callback) {
		this.mCallback = callback;
	}
	
	public interface LiveStreamCallback {
		public void onFailed(Exception e);
		public void onRecievePlayURL(String infoHash,String url);
	}
	
	public void requestURL(LiveView.LiveParam param) {
		// Set before the request goes out, so its own response is not dropped as belonging to a
		// destroyed stream.
		mIsActived = true;
		if(param == null) {
			FSLogcat.e(TAG, "err:request() param is null");
			return;
		}
		try {
			// The request is asynchronous and the result arrives in mDasHandler; this catch covers
			// only exceptions thrown while issuing it.
			FSDas.getInstance().get(FSDasReq.PL_LIVE_PlAY, 
					FSHttpParams.newParams().put("id", param.liveMediaID), mDasHandler);
		} catch (Exception e) {
			FSLogcat.e(TAG, "requestURL occur exception");
			if (mCallback != null) {
				mCallback.onFailed(e);
			}
		}
	}

	public synchronized void pause() {
		if(mCurrentPlay != null && mCurrentPlay.getInfohash() != null) {
			Transfer.getInstance().stop(mCurrentPlay.getInfohash(),ISPLAYER, TransferConstants.TaskState.PAUSE);
		}
	}
	
	public synchronized void resume() {
		if(mCurrentPlay != null && mCurrentPlay.getInfohash() != null) {
			Transfer.getInstance().start(mCurrentPlay.getInfohash(), true, ISPLAYER);
		}
	}
	
	/**
	 * Runs under the same lock as the success handler, so a response is handled either fully
	 * before teardown or not at all.
	 */
	public synchronized void destroy() {
		deleteCurrTaskAndFile();
		mCurrentPlay = null;
		mIsActived = false;
	}
	
	public int getBufferingRate() {
		// Returns 0 until a stream entry has been chosen, so callers can poll it before playback
		// starts.
		return mCurrentPlay != null && mCurrentPlay.getInfohash() != null ? 
				Transfer.getInstance().get(mCurrentPlay.getInfohash()).getRate() : 0;
	}
	
	public synchronized void seekTo(int msec) {
		if(mCurrentPlay != null && mCurrentPlay.getInfohash() != null) {
			Transfer.getInstance().setPlayPosition(mCurrentPlay.getInfohash(), msec);
		}
	}
	
	private void deleteCurrTaskAndFile() {
		if(mCurrentPlay != null && mCurrentPlay.getInfohash() != null) {
			// The task is stopped before it is deleted.
			Transfer.getInstance().stop(mCurrentPlay.getInfohash(), true, TransferConstants.TaskState.PAUSE);
			Transfer.getInstance().delete(mCurrentPlay.getInfohash(),ISPLAYER);
		}
	}
	
	private FSHandler mDasHandler = new FSHandler() {

		@Override
		public void onSuccess(SResp sResp) {
    		try {
    			
    			// Checking mIsActived and assigning mCurrentPlay under the instance lock keeps
    			// destroy from running between the check and the playLive call.
    			synchronized (LiveStream.this) {
    				if(!mIsActived) {
    					FSLogcat.d(TAG,"when mDasHandler onSuccess,LiveStream has been destructed");
    					return;
    				}
    				FSLivePlayEntity entity = (FSLivePlayEntity) sResp.getEntity();
    				// An empty stream list throws here; the catch below turns that into onFailed.
    				mCurrentPlay = obtainSelectedPlay(entity);
    				Transfer.getInstance().playLive(mCurrentPlay.getInfohash(), entity.getName(), 
    						mCurrentPlay.getName(), mTransferCallback);
				}
    			
    		} catch(Exception e) {
    			FSLogcat.e(TAG, "when handle DasHandler onSuccess, happen exception");
    			if (mCallback != null) {
    				mCallback.onFailed(e);
    			}
    		}
		}

		@Override
		public void onFailed(EResp eResp) {
			FSLogcat.e(TAG,"FSHandler onFailed");
			// Without this check a stream that has already been destroyed would still report the
			// error to its callback.
			if(!mIsActived) {
				FSLogcat.d(TAG,"when mDasHandler onFailed, LiveStream has been destroyed");
				return;
			}
			if(mCallback != null) {
				mCallback.onFailed(new Exception("network return failed !"));
			}
		}
		
	};
	
	// Picks the stream matching the selected definition, falling back to the first one
	private FSLivePlayEntity.TS obtainSelectedPlay(FSLivePlayEntity entity) {
		// For example, with selected "hd" and entries [sd, hd] the hd entry is returned; with no
		// match the first entry is returned. TextUtils.equals treats two nulls as equal.
		List<FSLivePlayEntity.TS> playList = entity.getTs();
		String df = entity.getSelected();
		for(FSLivePlayEntity.TS play : playList) {
			if(TextUtils.equals(df, play.getDefinition())) {
				return play;
			}
		}
		return playList.get(0);
	}
	
	private TransferCallBack.PlayCallback mTransferCallback 
	= new TransferCallBack.PlayCallback(){

		@Override
		public void onRecievePlayURL(String infoHash, String url) {
			// Expects setCallback to have been called before the transfer layer reports; an empty
			// or null value on either argument is reported as a failure.
			if(TextUtils.isEmpty(url) || TextUtils.isEmpty(infoHash))  {
				FSLogcat.e(TAG, "onRecievePlayURL url||infohash cannot be null:url(" + 
						url + ") mInfoHash(" + infoHash + ")");
				mCallback.onFailed(new Exception("url or infohash is null !"));
			}else {
				mCallback.onRecievePlayURL(infoHash, url);
			}
		}
	};

}
