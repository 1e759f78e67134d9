/*
 * Implements the local store on top of the per-table DAOs that FSDb opens. init must run before
 * any other method, because every method goes through a DAO field that stays null until then. Each
 * public method wraps one or two DAO calls in a try block, so FSDbException never reaches the
 * caller. History and favourite rows tell long media from short videos by a type string taken from
 * FSDbType. The push, cookie, channel, local-video, live-order and app-download methods map almost
 * one to one onto their DAOs.
 */
package com.obrilor.video.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obrilor.video.db.FSAppDownloadDao;
import com.obrilor.video.db.FSChannelDao;
import com.obrilor.video.db.FSCookieDao;
import com.obrilor.video.db.FSDao;
import com.obrilor.video.db.FSDb;
import com.obrilor.video.db.FSDbAppDownloadEntity;
import com.obrilor.video.db.FSDbChannelEntity;
import com.obrilor.video.db.FSDbCookieEntity;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbFavoriteEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.db.FSDownloadDao;
import com.obrilor.video.db.FSFavoriteDao;
import com.obrilor.video.db.FSHistoryDao;
import com.obrilor.video.db.FSLiveOrderDao;
import com.obrilor.video.db.FSLocalVideoDao;
import com.obrilor.video.db.FSPushDao;
import com.obrilor.video.exception.FSDbException;
import com.obrilor.video.logger.FSLogcat;

import java.util.ArrayList;
import java.util.List;

/**
 * FSLocal over the DAOs of FSDb. A failed database operation is logged; it then leaves the data
 * as it was, and a query gives an empty list, null, false or 0.
 */
public class FSLocalImpl extends FSLocal {

	/**
	 * Log tag used by log below for every failure.
	 */
	private static final String TAG = "FSLocalImpl";

	/**
	 * The type strings written into history and favourite rows; getViewHistories and
	 * clearViewHistory pass null to the history DAO in place of either one.
	 */
	private static final String MEDIA = FSDbType.MediaType.MEDIA.getName();
	private static final String VIDEO = FSDbType.MediaType.VIDEO.getName();

	/**
	 * Set by init and shared by every method below; all are null until init runs, so any earlier
	 * call throws NullPointerException, which the catch blocks do not handle.
	 */
	private FSPushDao mPushDao;
	private FSDownloadDao mDownloadDao;
	private FSFavoriteDao mFavoriteDao;
	private FSHistoryDao mHistoryDao;
	private FSAppDownloadDao mAppDownloadDao;
	private FSCookieDao mCookieDao;
	private FSLocalVideoDao mLocalVideoDao;
	private FSLiveOrderDao mLiveOrderDao;
	private FSChannelDao mChannelDao;

	/**
	 * Opens the database and its DAOs. Calling it again closes the database it opened before and
	 * reopens them on the given context.
	 */
	@Override
	public void init(Context context) {
		FSDb db = FSDb.getInstance();
		db.destroy();
		db.init(context);
		// Each open result is cast to the DAO class of its table, so a wrong pairing of enum
		// constant and class would throw ClassCastException here.
		mPushDao = (FSPushDao) db.open(FSDao.Dao.PUSH);
		mDownloadDao = (FSDownloadDao) db.open(FSDao.Dao.DOWNLOAD);
		mFavoriteDao = (FSFavoriteDao) db.open(FSDao.Dao.FAVORITE);
		mHistoryDao = (FSHistoryDao) db.open(FSDao.Dao.HISTORY);
		mAppDownloadDao = (FSAppDownloadDao) db.open(FSDao.Dao.APP_DOWNLOAD);
		mCookieDao = (FSCookieDao) db.open(FSDao.Dao.COOKIE);
		mLocalVideoDao = (FSLocalVideoDao) db.open(FSDao.Dao.LOCAL_VIDEO);
		mLiveOrderDao = (FSLiveOrderDao) db.open(FSDao.Dao.LIVE_ORDER);
		mChannelDao = (FSChannelDao) db.open(FSDao.Dao.CHANNEL);
	}

	@Override
	public void initi(Context context) {
		// Does exactly what init does, including closing and reopening the database.
		init(context);
	}

	@Override
	public void destroy() {
		// Only the database is closed; the DAO fields keep their references until init runs again.
		FSDb.getInstance().destroy();
	}

	private static void log(String method, Exception e) {
		// Passes the exception itself, so its stack trace is logged along with the method name and
		// message.
		FSLogcat.e(TAG, method + " failed: " + e.getMessage(), e);
	}

	/************************************************************/
	//观看历史: one row per media and per video
	/************************************************************/

	/**
	 * Keeps one row per media: playing another episode moves the row to that episode and starts
	 * its position at 0; playing the same episode again keeps the saved position.
	 */
	@Override
	public void addMediaHistory(FSLocalType.VHistory history) {
		try {
			// A history without its own media type is stored as long media, so it is later found
			// under MEDIA.
			String type = history.getMediaType() != null ? history.getMediaType() : MEDIA;
			// The null episode ID finds an earlier row of this media whatever episode it holds, so
			// that row is updated instead of a second one being added.
			FSDbHistoryEntity old = mHistoryDao.find(type, history.getMediaID(), null);
			FSDbHistoryEntity entity = new FSDbHistoryEntity();
			entity.setType(type);
			entity.setMediaID(history.getMediaID());
			entity.setMediaName(history.getMediaName());
			entity.setEpisodeID(history.getEpisodeID());
			entity.setEpisodeNum(history.getEpisodeNum());
			entity.setEpisodeName(history.getEpisodeName());
			// Play time is stored in seconds; for example 12345678 ms becomes 12345.
			entity.setPlayTM(System.currentTimeMillis() / 1000);
			// First play of this media: the new row is inserted with position and media time left
			// unset.
			if (old == null) {
				mHistoryDao.insert(entity);
				return;
			}
			// Reusing the record ID makes update overwrite the earlier row; the channel is copied
			// from that row because it is not taken from the history passed in.
			entity.setRecordID(old.getRecordID());
			entity.setChannel(old.getChannel());
			// A null episode ID is compared as an empty string.
			String episodeID = history.getEpisodeID() == null ? "" : history.getEpisodeID();
			// Only here are the saved position and media time copied: an old episode "e1" replayed
			// as "e1" keeps them, while "e2" leaves them unset.
			if (old.getEpisodeID().equals(episodeID)) {
				entity.setPlayPos(old.getPlayPos());
				entity.setMediaTime(old.getMediaTime());
			}
			mHistoryDao.update(entity);
		} catch (FSDbException e) {
			log("addMediaHistory", e);
		}
	}

	@Override
	public List<FSDbHistoryEntity> getMediaHistories() {
		return histories(MEDIA);
	}

	/**
	 * A null episodeID gives the media's row whatever its episode.
	 */
	@Override
	public FSDbHistoryEntity getMediaHistory(String mediaID, String episodeID) {
		return history(MEDIA, mediaID, episodeID);
	}

	@Override
	public boolean hasMediaHistory(String mediaID) {
		// Asks with a null episode ID, so a row for any episode of the media counts.
		return getMediaHistory(mediaID, null) != null;
	}

	/**
	 * The player passes the episode's number, so the row is found by media ID and episode number;
	 * a null number matches the media's row whatever its episode.
	 */
	@Override
	public void updateMediaHistory(String mediaID, String episodeNum, int position, int duration) {
		try {
			mHistoryDao.updatePlayPos(MEDIA, mediaID, episodeNum, position, duration);
		} catch (FSDbException e) {
			log("updateMediaHistory", e);
		}
	}

	@Override
	public List<FSDbHistoryEntity> getVideoHistories() {
		return histories(VIDEO);
	}

	@Override
	public void clearMediaHistory() {
		clearHistory(MEDIA);
	}

	/**
	 * The video's ID and name are kept in the media fields. Playing it again keeps the saved
	 * position.
	 */
	@Override
	public void addVideoHistory(String videoID, String videoName) {
		try {
			// Unlike addMediaHistory, the row that was found is itself modified, so its record ID,
			// position and duration stay as stored.
			FSDbHistoryEntity entity = mHistoryDao.find(VIDEO, videoID, null);
			if (entity == null) {
				entity = new FSDbHistoryEntity();
				entity.setType(VIDEO);
				entity.setMediaID(videoID);
			}
			entity.setMediaName(videoName);
			entity.setPlayTM(System.currentTimeMillis() / 1000);
			// A record ID of 0 tells the entity just built above apart from a row read from the
			// table.
			if (entity.getRecordID() == 0) {
				mHistoryDao.insert(entity);
			} else {
				mHistoryDao.update(entity);
			}
		} catch (FSDbException e) {
			log("addVideoHistory", e);
		}
	}

	@Override
	public void clearVideoHistory() {
		clearHistory(VIDEO);
	}

	@Override
	public FSDbHistoryEntity getVideoHistory(String videoID) {
		return history(VIDEO, videoID, null);
	}

	@Override
	public boolean hasVideoHistory(String videoID) {
		return getVideoHistory(videoID) != null;
	}

	@Override
	public void updateVideoHistory(String videoID, int position, int duration) {
		try {
			// Videos have no episodes, so the episode number is null and the row is matched by the
			// video ID alone.
			mHistoryDao.updatePlayPos(VIDEO, videoID, null, position, duration);
		} catch (FSDbException e) {
			log("updateVideoHistory", e);
		}
	}

	@Override
	public void delViewHistory(int id) {
		try {
			// Deletes by record ID, so it removes a media row and a video row alike.
			mHistoryDao.delete(id);
		} catch (FSDbException e) {
			log("delViewHistory", e);
		}
	}

	@Override
	public List<FSDbHistoryEntity> getViewHistories() {
		return histories(null);
	}

	@Override
	public void clearViewHistory() {
		clearHistory(null);
	}

	/**
	 * Shared by getMediaHistories, getVideoHistories and getViewHistories, which differ only in
	 * the type they pass.
	 */
	private List<FSDbHistoryEntity> histories(String type) {
		try {
			return mHistoryDao.select(type);
		} catch (FSDbException e) {
			log("histories", e);
			return new ArrayList<FSDbHistoryEntity>();
		}
	}

	/**
	 * Shared lookup behind getMediaHistory and getVideoHistory, and through them hasMediaHistory
	 * and hasVideoHistory.
	 */
	private FSDbHistoryEntity history(String type, String mediaID, String episodeID) {
		try {
			return mHistoryDao.find(type, mediaID, episodeID);
		} catch (FSDbException e) {
			log("history", e);
			return null;
		}
	}

	/**
	 * Shared by the three clear methods; clearViewHistory is the one that passes a null type.
	 */
	private void clearHistory(String type) {
		try {
			mHistoryDao.deleteAll(type);
		} catch (FSDbException e) {
			log("clearHistory", e);
		}
	}

	/************************************************************/
	//下载
	/************************************************************/

	@Override
	public void addMediaDownload(FSLocalType.DTask task, FSLocalCallback.AddDTaskCallBack callback) {
		// Copies every task field into a new row; status and download path are not set here and
		// are written later through the two updateMediaDownload overloads.
		FSDbDownloadEntity entity = new FSDbDownloadEntity();
		entity.setMediaID(task.getMediaID());
		entity.setMediaName(task.getMediaName());
		entity.setEpisodeID(task.getEpisodeID());
		entity.setEpisodeNum(task.getEpisodeNum());
		entity.setEpisodeName(task.getEpisodeName());
		entity.setChannel(task.getChannel());
		entity.setDefinitionCode(task.getDefinitionCode());
		entity.setDefinitionName(task.getDefinitionName());
		entity.setInfohash(task.getInfohash());
		try {
			// The value insert returns becomes the record ID, so the entity handed to onSuccess
			// can then be passed to updateMediaDownload and delMediaDownloads.
			entity.setRecordID(mDownloadDao.insert(entity));
		} catch (FSDbException e) {
			log("addMediaDownload", e);
			// The callback may be null; on failure the caller gets the exception message, and
			// onSuccess is not called.
			if (callback != null) {
				callback.onFailed(e.getMessage());
			}
			return;
		}
		// Called synchronously, only after the insert has returned.
		if (callback != null) {
			callback.onSuccess(entity);
		}
	}

	@Override
	public List<FSDbDownloadEntity> getMediaDownloads() {
		return getMediaDownloads(null);
	}

	/**
	 * The downloads of the media with the given ID; all downloads for null.
	 */
	@Override
	public List<FSDbDownloadEntity> getMediaDownloads(String videoID) {
		try {
			return mDownloadDao.select(videoID);
		} catch (FSDbException e) {
			log("getMediaDownloads", e);
			return new ArrayList<FSDbDownloadEntity>();
		}
	}

	/**
	 * Status and path are written by separate overloads, each keyed on the record ID that
	 * addMediaDownload set on its entity.
	 */
	@Override
	public void updateMediaDownload(int id, int status) {
		try {
			mDownloadDao.updateState(id, status);
		} catch (FSDbException e) {
			log("updateMediaDownload", e);
		}
	}

	@Override
	public void updateMediaDownload(int id, String downloadPath) {
		try {
			mDownloadDao.updatePath(id, downloadPath);
		} catch (FSDbException e) {
			log("updateMediaDownload", e);
		}
	}

	@Override
	public void clearMediaDownloads() {
		try {
			mDownloadDao.deleteAll();
		} catch (FSDbException e) {
			log("clearMediaDownloads", e);
		}
	}

	@Override
	public void delMediaDownloads(int id) {
		try {
			mDownloadDao.delete(id);
		} catch (FSDbException e) {
			log("delMediaDownloads", e);
		}
	}

	/************************************************************/
	//频道, by channel code
	/************************************************************/

	@Override
	public void saveChannel(FSDbChannelEntity channel) {
		try {
			// Channels are keyed by code: a stored code is overwritten with this entity, and an
			// unknown one is inserted.
			if (mChannelDao.exist(channel.getChannel_code())) {
				mChannelDao.update(channel);
			} else {
				mChannelDao.insert(channel);
			}
		} catch (FSDbException e) {
			log("saveChannel", e);
		}
	}

	@Override
	public boolean existChannel(FSDbChannelEntity channel) {
		try {
			return mChannelDao.exist(channel.getChannel_code());
		} catch (FSDbException e) {
			log("existChannel", e);
			return false;
		}
	}

	@Override
	public void saveChannels(List<FSDbChannelEntity> channels) {
		// Each channel is saved on its own, so a failure on one is logged and the rest are still
		// saved; a null list throws NullPointerException.
		for (FSDbChannelEntity channel : channels) {
			saveChannel(channel);
		}
	}

	@Override
	public void deleteChannel(FSDbChannelEntity channel) {
		try {
			// Deletes by the entity's channel code only; its other fields are ignored.
			mChannelDao.delete(channel.getChannel_code());
		} catch (FSDbException e) {
			log("deleteChannel", e);
		}
	}

	/************************************************************/
	//收藏
	/************************************************************/

	@Override
	public boolean hasMediaFavorite(String relId) {
		return hasFavorite(MEDIA, relId);
	}

	@Override
	public boolean hasVideoFavorite(String relId) {
		return hasFavorite(VIDEO, relId);
	}

	@Override
	public void addMediaFavorite(String relID, String relName) {
		addFavorite(MEDIA, relID, relName);
	}

	@Override
	public void addVideoFavorite(String relID, String relName) {
		addFavorite(VIDEO, relID, relName);
	}

	@Override
	public void delMediaFavorite(String relId) {
		delFavorite(MEDIA, relId);
	}

	@Override
	public void delVideoFavorite(String relId) {
		delFavorite(VIDEO, relId);
	}

	/**
	 * Shared by hasMediaFavorite and hasVideoFavorite; the type is part of the lookup, so the same
	 * ID is checked separately for media and for video.
	 */
	private boolean hasFavorite(String type, String relId) {
		try {
			return mFavoriteDao.exist(type, relId);
		} catch (FSDbException e) {
			log("hasFavorite", e);
			return false;
		}
	}

	/**
	 * A media or video already among the favourites is not added twice.
	 */
	private void addFavorite(String type, String relID, String relName) {
		try {
			// Checks and then inserts: adding media "42" twice inserts on the first call and finds
			// the row on the second.
			if (!mFavoriteDao.exist(type, relID)) {
				mFavoriteDao.insert(type, relID, relName);
			}
		} catch (FSDbException e) {
			log("addFavorite", e);
		}
	}

	/**
	 * Deletes by type and ID, while delFavorite(int) below deletes by record ID.
	 */
	private void delFavorite(String type, String relId) {
		try {
			mFavoriteDao.delete(type, relId);
		} catch (FSDbException e) {
			log("delFavorite", e);
		}
	}

	@Override
	public List<FSDbFavoriteEntity> getFavorites() {
		try {
			return mFavoriteDao.select();
		} catch (FSDbException e) {
			log("getFavorites", e);
			return new ArrayList<FSDbFavoriteEntity>();
		}
	}

	@Override
	public int getFavoriteNewUpdateNum() {
		try {
			// The count comes from countUpdated; updateFavoriteRecordCheckked marks one row
			// checked by its record ID.
			return mFavoriteDao.countUpdated();
		} catch (FSDbException e) {
			log("getFavoriteNewUpdateNum", e);
			return 0;
		}
	}

	@Override
	public void updateFavoriteRecordCheckked(int id) {
		try {
			mFavoriteDao.setChecked(id);
		} catch (FSDbException e) {
			log("updateFavoriteRecordCheckked", e);
		}
	}

	@Override
	public void delFavorite(int id) {
		try {
			// Deletes by record ID, whatever the favourite's type.
			mFavoriteDao.delete(id);
		} catch (FSDbException e) {
			log("delFavorite", e);
		}
	}

	@Override
	public void clearFavorites() {
		try {
			mFavoriteDao.deleteAll();
		} catch (FSDbException e) {
			log("clearFavorites", e);
		}
	}

	/************************************************************/
	//本地视频, by path
	/************************************************************/

	@Override
	public List<FSDbLocalVideoEntity> getAllLocalVideos() {
		try {
			return mLocalVideoDao.select();
		} catch (FSDbException e) {
			log("getAllLocalVideos", e);
			return new ArrayList<FSDbLocalVideoEntity>();
		}
	}

	@Override
	public void addLocalVideos(List<FSDbLocalVideoEntity> localvideos) {
		try {
			// The whole list goes to the DAO in one call, so a failure is logged once for the
			// list.
			mLocalVideoDao.insert(localvideos);
		} catch (FSDbException e) {
			log("addLocalVideos", e);
		}
	}

	@Override
	public void deleteLocalVideos(List<FSDbLocalVideoEntity> localvideos) {
		try {
			mLocalVideoDao.delete(localvideos);
		} catch (FSDbException e) {
			log("deleteLocalVideos", e);
		}
	}

	@Override
	public void deleteAllVideos() {
		try {
			mLocalVideoDao.deleteAll();
		} catch (FSDbException e) {
			log("deleteAllVideos", e);
		}
	}

	/************************************************************/
	//预约的信息, by epg id
	/************************************************************/

	@Override
	public void addLiveOrder(final FSDbLiveOrderEntity object) {
		try {
			// Inserted as given, with no check for an existing booking, unlike addFavorite.
			mLiveOrderDao.insert(object);
		} catch (FSDbException e) {
			log("addLiveOrder", e);
		}
	}

	@Override
	public List<FSDbLiveOrderEntity> getAllLiveOrder() {
		return getAllLiveOrder(-1);
	}

	/**
	 * The bookings whose programme has not ended at the given time in seconds.
	 */
	@Override
	public List<FSDbLiveOrderEntity> getAllLiveOrder(long time) {
		try {
			return mLiveOrderDao.select(time);
		} catch (FSDbException e) {
			log("getAllLiveOrder", e);
			return new ArrayList<FSDbLiveOrderEntity>();
		}
	}

	@Override
	public void delLiveOrder(final FSDbLiveOrderEntity object) {
		// Uses only the booking's EPG ID, the same key as delLiveOrder(String).
		delLiveOrder(object.getEpgId());
	}

	@Override
	public void delLiveOrder(final String epgId) {
		try {
			mLiveOrderDao.deleteByEpgId(epgId);
		} catch (FSDbException e) {
			log("delLiveOrder", e);
		}
	}

	@Override
	public void delAllLiveOrder() {
		try {
			mLiveOrderDao.deleteAll();
		} catch (FSDbException e) {
			log("delAllLiveOrder", e);
		}
	}

	/************************************************************/
	//cookies信息
	/************************************************************/

	@Override
	public List<FSDbCookieEntity> getCookies() {
		try {
			return mCookieDao.select();
		} catch (FSDbException e) {
			log("getCookies", e);
			return new ArrayList<FSDbCookieEntity>();
		}
	}

	@Override
	public void addCookie(final FSDbCookieEntity cookie) {
		try {
			// Inserted as given, with no check for an existing cookie; clearCookies removes rows
			// by expiry.
			mCookieDao.insert(cookie);
		} catch (FSDbException e) {
			log("addCookie", e);
		}
	}

	/**
	 * Deletes the cookies that expire before the given time.
	 */
	@Override
	public void clearCookies(final long time) {
		try {
			mCookieDao.deleteExpired(time);
		} catch (FSDbException e) {
			log("clearCookies", e);
		}
	}

	/************************************************************/
	//推送记录
	/************************************************************/

	@Override
	public boolean addPushRecord(String id) {
		try {
			// A DAO result of -1 becomes false, and any other value becomes true.
			return mPushDao.insert(id) != -1;
		} catch (FSDbException e) {
			log("addPushRecord", e);
			return false;
		}
	}

	@Override
	public Cursor queryPushRecord(String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		try {
			// The Cursor is handed over open, so the caller owns it and must close it.
			return mPushDao.query(projection, selection, selectionArgs, sortOrder);
		} catch (FSDbException e) {
			log("queryPushRecord", e);
			return null;
		}
	}

	@Override
	public boolean existPushRecord(String id) {
		try {
			return mPushDao.exist(id);
		} catch (FSDbException e) {
			log("existPushRecord", e);
			return false;
		}
	}

	@Override
	public int updatePushRecord(ContentValues values, String selection, String[] selectionArgs) {
		try {
			// The values and selection are passed straight through, and the row count the DAO
			// reports is returned.
			return mPushDao.update(values, selection, selectionArgs);
		} catch (FSDbException e) {
			log("updatePushRecord", e);
			return 0;
		}
	}

	/**
	 * Deletes the records received before the given time in seconds.
	 */
	@Override
	public void clearPushRecord(final long time) {
		try {
			mPushDao.deleteBefore(time);
		} catch (FSDbException e) {
			log("clearPushRecord", e);
		}
	}

	@Override
	public long insertPushRecord(ContentValues values) {
		try {
			// Returns -1 on failure, the same value that addPushRecord reads from the DAO as
			// failure.
			return mPushDao.insert(values);
		} catch (FSDbException e) {
			log("insertPushRecord", e);
			return -1;
		}
	}

	@Override
	public int deletePushRecord(String selection, String[] selectionArgs) {
		try {
			return mPushDao.delete(selection, selectionArgs);
		} catch (FSDbException e) {
			log("deletePushRecord", e);
			return 0;
		}
	}

	/************************************************************/
	//应用下载. A row is found by the app's id and version, which is what
	//AppTaskEntity.onProgress passes to updateAppSize; the first parameter
	//is the id wherever FSLocal names it packageName or appname.
	/************************************************************/

	@Override
	public void addAppDownloadRecord(final FSDbAppDownloadEntity object) {
		try {
			// Inserted as given, with no check for an existing row with the same id and version.
			mAppDownloadDao.insert(object);
		} catch (FSDbException e) {
			log("addAppDownloadRecord", e);
		}
	}

	@Override
	public void deleteAppDownloadRecord(String id, String version) {
		try {
			// Both id and version must match for a row to be deleted.
			mAppDownloadDao.delete(id, version);
		} catch (FSDbException e) {
			log("deleteAppDownloadRecord", e);
		}
	}

	@Override
	public List<FSDbAppDownloadEntity> getAppDownloads() {
		try {
			return mAppDownloadDao.select();
		} catch (FSDbException e) {
			log("getAppDownloads", e);
			return new ArrayList<FSDbAppDownloadEntity>();
		}
	}

	/**
	 * The URL, state and size are updated by separate calls, each matched on id and version.
	 */
	@Override
	public void updateAppDownload(String id, String version, String url) {
		try {
			mAppDownloadDao.updateDownloadURL(id, version, url);
		} catch (FSDbException e) {
			log("updateAppDownload", e);
		}
	}

	@Override
	public void updateAppDownload(String id, String version, int status) {
		try {
			mAppDownloadDao.updateState(id, version, status);
		} catch (FSDbException e) {
			log("updateAppDownload", e);
		}
	}

	@Override
	public void updateAppSize(String id, String version, int totalsize) {
		try {
			// totalsize is an int, so a size above 2147483647 cannot be passed here.
			mAppDownloadDao.updateSize(id, version, totalsize);
		} catch (FSDbException e) {
			log("updateAppSize", e);
		}
	}
}
