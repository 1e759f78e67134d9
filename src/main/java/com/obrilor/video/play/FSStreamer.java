package com.obrilor.video.play;

import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSPlayEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.Task;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferCallBack;
import com.obrilor.video.mobile.manage.TransferConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a media episode or a video into a play URL, as LiveStream does for live: it asks the data
 * service for the play info, reports its definitions, starts a p2p play task for the chosen one
 * and passes the task's URL on through StreamCallback.
 */
public class FSStreamer {

	private static final String TAG = "FSStreamer";

	private static final boolean ISPLAYER = true;

	private StreamCallback mCallback;

	/** 当前请求参数 */
	private PlayParam mParam;

	private boolean mIsMedia;

	/** 最近一次播放信息 */
	private FSPlayEntity mEntity;

	/** 当前播放任务的hash */
	private String mCurrHash;

	/**
	 * Counts requests: an answer that comes back after a newer request, a pause or a delete is
	 * dropped.
	 */
	private int mRequestSeq = 0;

	/** A request was dropped by pause() before its answer came: reStart() sends it again. */
	private boolean mIsRequestPending = false;

	public FSStreamer(StreamCallback callback) {
		mCallback = callback;
	}

	public synchronized void requestMedia(PlayParam param) {
		request(param, true);
	}

	public synchronized void requestVideo(PlayParam param) {
		request(param, false);
	}

	/**
	 * A download not yet complete plays through its own p2p task, which the engine shares with
	 * the download.
	 */
	public synchronized void requestDownloadMedia(PlayDownloadData data) {
		mRequestSeq++;
		mIsRequestPending = false;
		mParam = null;
		mEntity = null;
		startTask(data.infoHash, data.fileSize, data.definitionName, true, data.mediaId, data.mediaName,
				data.episodeName);
	}

	private void request(PlayParam param, boolean isMedia) {
		mParam = param;
		mIsMedia = isMedia;
		mEntity = null;
		final int seq = ++mRequestSeq;
		mIsRequestPending = true;
		try {
			FSHttpParams params = FSHttpParams.newParams().put("id", isMedia ? param.mediaId : param.videoId);
			if (isMedia) {
				params.put("eid", param.videoId);
			}
			FSDas.getInstance().get(isMedia ? FSDasReq.PP_MEDIA_PLAY : FSDasReq.PP_VIDEO_PLAY, params,
					new FSHandler() {

						@Override
						public void onSuccess(SResp sResp) {
							onPlayInfo(seq, (FSPlayEntity) sResp.getEntity());
						}

						@Override
						public void onFailed(EResp eResp) {
							onPlayInfoFailed(seq, new Exception("play info failed: " + eResp.getErrMsg()));
						}
					});
		} catch (Exception e) {
			FSLogcat.e(TAG, "request()", e);
			mIsRequestPending = false;
			mCallback.onFail(e);
		}
	}

	/** The callbacks run outside this object's lock, since the player calls in under its own. */
	private void onPlayInfo(int seq, FSPlayEntity entity) {
		FSPlayEntity.Stream stream;
		List<FSResolution> resolutions;
		synchronized (this) {
			if (seq != mRequestSeq) {
				FSLogcat.d(TAG, "onPlayInfo() answer of an old request");
				return;
			}
			mIsRequestPending = false;
			stream = select(entity, entity == null ? null : entity.getSelected());
			if (null != stream) {
				mEntity = entity;
			}
		}
		if (null == stream) {
			mCallback.onFail(new Exception("play info holds no stream"));
			return;
		}
		resolutions = resolutions(entity);
		mCallback.onResolution(toResolution(stream), resolutions);
		mCallback.onNtwkSuc();
		synchronized (this) {
			if (seq == mRequestSeq) {
				startCurrent(stream);
			}
		}
	}

	private void onPlayInfoFailed(int seq, Exception e) {
		synchronized (this) {
			if (seq != mRequestSeq) {
				return;
			}
			mIsRequestPending = false;
		}
		mCallback.onFail(e);
	}

	/** The stream of this definition code, else the first one; null when there is none. */
	private FSPlayEntity.Stream select(FSPlayEntity entity, String code) {
		if (null == entity || null == entity.getStreams() || entity.getStreams().isEmpty()) {
			return null;
		}
		for (FSPlayEntity.Stream stream : entity.getStreams()) {
			if (TextUtils.equals(code, stream.getCode())) {
				return stream;
			}
		}
		return entity.getStreams().get(0);
	}

	private static List<FSResolution> resolutions(FSPlayEntity entity) {
		List<FSResolution> list = new ArrayList<FSResolution>();
		for (FSPlayEntity.Stream stream : entity.getStreams()) {
			list.add(toResolution(stream));
		}
		return list;
	}

	private static FSResolution toResolution(FSPlayEntity.Stream stream) {
		return new FSResolution(stream.getName(), stream.getCode());
	}

	private void startCurrent(FSPlayEntity.Stream stream) {
		String name = mIsMedia ? mParam.mediaName : mParam.videoName;
		startTask(stream.getInfohash(), stream.getSize(), stream.getName(), mIsMedia,
				mIsMedia ? mParam.mediaId : mParam.videoId, name, mParam.videoName);
	}

	/**
	 * The play task of the stream replaces the one before it, even of the same hash, so a paused
	 * task is never taken over.
	 */
	private void startTask(String hash, long size, String definitionName, boolean isMedia, String id,
			String name, String taskName) {
		deleteCurrTask();
		mCurrHash = hash;
		if (isMedia) {
			Transfer.getInstance().playMedia(hash, id, name, size, definitionName, mTransferCallback);
		} else {
			Transfer.getInstance().playVideo(hash, id, name, size, definitionName, taskName, mTransferCallback);
		}
	}

	/**
	 * Plays the stream of this definition of the current play info, from the current task's
	 * place on.
	 */
	public void switchResolution(String code, boolean isMedia) throws Exception {
		FSPlayEntity entity;
		FSPlayEntity.Stream stream;
		synchronized (this) {
			if (null == mEntity || null == mParam) {
				throw new Exception("no play info to switch definition");
			}
			entity = mEntity;
			stream = select(entity, code);
		}
		mCallback.onResolution(toResolution(stream), resolutions(entity));
		synchronized (this) {
			if (entity == mEntity) {
				mIsMedia = isMedia;
				startCurrent(stream);
			}
		}
	}

	/** Stops the play task and drops the answer still awaited. */
	public synchronized void pause() {
		if (mIsRequestPending) {
			mRequestSeq++;
		}
		if (null != mCurrHash) {
			Transfer.getInstance().stop(mCurrHash, ISPLAYER, TransferConstants.TaskState.PAUSE);
		}
	}

	/** Starts the play task again, or sends again the request that pause() dropped. */
	public synchronized void reStart() {
		if (mIsRequestPending && null != mParam) {
			request(mParam, mIsMedia);
		} else if (null != mCurrHash) {
			Transfer.getInstance().start(mCurrHash, ISPLAYER, true);
		}
	}

	public synchronized void delete() {
		mRequestSeq++;
		mIsRequestPending = false;
		deleteCurrTask();
		mCurrHash = null;
	}

	public synchronized void seekTo(int msec) {
		if (null != mCurrHash) {
			Transfer.getInstance().setPlayPosition(mCurrHash, msec);
		}
	}

	public synchronized Task getCurrTask() {
		return null == mCurrHash ? null : Transfer.getInstance().get(mCurrHash);
	}

	private void deleteCurrTask() {
		if (null != mCurrHash) {
			Transfer.getInstance().stop(mCurrHash, ISPLAYER, TransferConstants.TaskState.PAUSE);
			Transfer.getInstance().delete(mCurrHash, ISPLAYER);
		}
	}

	/** Only the URL of the current task is passed on. */
	private TransferCallBack.PlayCallback mTransferCallback = new TransferCallBack.PlayCallback() {

		@Override
		public void onRecievePlayURL(String infoHash, String url) {
			synchronized (FSStreamer.this) {
				if (null == mCurrHash || TextUtils.isEmpty(infoHash)
						|| !infoHash.equalsIgnoreCase(mCurrHash)) {
					FSLogcat.d(TAG, "onRecievePlayURL() url of another task: " + infoHash);
					return;
				}
			}
			if (TextUtils.isEmpty(url)) {
				mCallback.onFail(new Exception("url is null"));
			} else {
				mCallback.onRecievePlayURL(infoHash, url);
			}
		}
	};
}
