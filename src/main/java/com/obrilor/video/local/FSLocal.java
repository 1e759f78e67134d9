/*
 * Abstract facade for locally stored data: play histories, downloads, channels, favorites, local
 * videos, live reservations, cookies, push records and app download records, mostly typed by FSDb
 * entity classes. Callers share one instance from getInstance(), which lazily creates FSLocalImpl.
 * The contract requires init() before use and destroy() afterwards. Push-record methods take
 * ContentValues, selections and argument arrays and return a Cursor, as Android's database APIs
 * do, rather than entity objects.
 */
package com.obrilor.video.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obrilor.video.db.FSDbAppDownloadEntity;
import com.obrilor.video.db.FSDbChannelEntity;
import com.obrilor.video.db.FSDbCookieEntity;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbFavoriteEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.db.FSDbLocalVideoEntity;

import java.util.List;

/**
 * 本地信息，包括关注，历史信息等等.
 * 可以通过 FSLocal.getInstance() 获取一个实例
 */
public abstract class FSLocal {

	/**
	 * Subclasses cannot reach this private field, so after destroy() getInstance() still returns
	 * the same object.
	 */
	private static FSLocal instance = null;
	
	/**
	 * 初始化，必须在使用前进行.
	 */
	public abstract void init(Context context);


	public abstract void initi(Context context);
	
	/**
	 * 销毁，必须在使用后进行销毁.
	 */
	public abstract void destroy();
	
	/**
	 * 获取本地信息处理的实例.
	 */
	public static FSLocal getInstance() {
		// The first call creates FSLocalImpl; every later call returns that object.
		if (instance == null) {
			instance = new FSLocalImpl();
		}
		return instance;
	}

	/**
	 * Media history is looked up by media ID plus episode ID, and its play position saved by media
	 * ID plus episode number; video history by video ID alone, and view history by integer record ID.
	 */
	public abstract void addMediaHistory(FSLocalType.VHistory history);

	public abstract List<FSDbHistoryEntity> getMediaHistories();

	public abstract FSDbHistoryEntity getMediaHistory(String mediaID, String episodeID);

	public abstract boolean hasMediaHistory(String mediaID);

	/**
	 * Updates by episode number, while getMediaHistory looks up by episode ID, so callers need
	 * both identifiers.
	 */
	public abstract void updateMediaHistory(String mediaID, String episodeNum, int position, int duration);

	public abstract List<FSDbHistoryEntity> getVideoHistories();

	public abstract void clearMediaHistory();

	public abstract void addVideoHistory(String videoID, String videoName);

	public abstract void clearVideoHistory();

	public abstract FSDbHistoryEntity getVideoHistory(String videoID);

	public abstract boolean hasVideoHistory(String videoID);

	public abstract void updateVideoHistory(String videoID, int position, int duration);

	/**
	 * View history is deleted by integer record ID, not by media or video ID.
	 */
	public abstract void delViewHistory(int id);

	public abstract List<FSDbHistoryEntity> getViewHistories();

	public abstract void clearViewHistory();


	/**
	 * The result is reported through AddDTaskCallBack rather than returned.
	 */
	public abstract void addMediaDownload(FSLocalType.DTask task, FSLocalCallback.AddDTaskCallBack callback);

	public abstract List<FSDbDownloadEntity> getMediaDownloads();

	/**
	 * This overload restricts the list to one video ID.
	 */
	public abstract List<FSDbDownloadEntity> getMediaDownloads(String videoID);


	/**
	 * The overloads are told apart by the second argument: an int sets the status, a String sets
	 * the download path.
	 */
	public abstract void updateMediaDownload(int id, int status);


	public abstract void updateMediaDownload(int id, String downloadPath);


	public abstract void clearMediaDownloads();

	/**
	 * Deletes the single record with this id.
	 */
	public abstract void delMediaDownloads(int id);

	public abstract void saveChannel(FSDbChannelEntity channel);

	public abstract boolean existChannel(FSDbChannelEntity channel);
	
	public abstract void saveChannels(List<FSDbChannelEntity> channels);

	public abstract void deleteChannel(FSDbChannelEntity channel);
	
	/**
	 * 检查是否存在收藏记录
	 * @param relId 频道ID
	 * @return 是否存在
	 */
	public abstract boolean hasMediaFavorite(String relId);

	/**
	 * Media and video favorites are checked, added and deleted by relation ID. delFavorite and
	 * updateFavoriteRecordCheckked use the integer record ID.
	 */
	public abstract boolean hasVideoFavorite(String relId);

	public abstract void addMediaFavorite(String relID, String relName);

	public abstract void addVideoFavorite(String relID, String relName);

	public abstract void delMediaFavorite(String relId);

	public abstract void delVideoFavorite(String relId);

	/**
	 * 获取所有收藏记录列表
	 * @return 所有收藏的结果
	 */
	public abstract List<FSDbFavoriteEntity> getFavorites();
	
	/**
	 * 获取收藏的更新频道的数目
	 */
	public abstract int getFavoriteNewUpdateNum();
	
	/**
	 * 更新收藏记录为已查看
	 * @param id 记录ID
	 */
	public abstract void updateFavoriteRecordCheckked(int id);

	/**
	 * 删除收藏记录
	 * @param id 记录ID
	 */
	public abstract void delFavorite(int id);

	/**
	 * 清空收藏记录
	 */
	public abstract void clearFavorites();

		/**
		 * 获取本地所有视频。
		 * @return 所有本地视频集合。
		 */
	public abstract List<FSDbLocalVideoEntity> getAllLocalVideos();
	
	/**
	 * 批量添加本地视频。
	 */
	public abstract void addLocalVideos(List<FSDbLocalVideoEntity> localvideos);
	
	/**
	 * 删除指定的本地视频。
	 */
	public abstract void deleteLocalVideos(List<FSDbLocalVideoEntity> localvideos);
	
	/**
	 * 删除所有本地视频。
	 */
	public abstract void deleteAllVideos();


		/************************************************************/
		//预约的信息
		/************************************************************/

	public abstract void addLiveOrder(final FSDbLiveOrderEntity object);

	public abstract List<FSDbLiveOrderEntity> getAllLiveOrder();

	/**
	 * This overload filters by a long time argument.
	 */
	public abstract List<FSDbLiveOrderEntity> getAllLiveOrder(long time);

	public abstract void delLiveOrder(final FSDbLiveOrderEntity object);


	/**
	 * Deletes by the epgId string instead of a whole entity.
	 */
	public abstract void delLiveOrder(final String epgId);

	public abstract void delAllLiveOrder();

	/************************************************************/
	//cookies信息
	/************************************************************/
	public abstract List<FSDbCookieEntity> getCookies();

	public abstract void addCookie(final FSDbCookieEntity cookie);

	/**
	 * Takes a long time argument, as clearPushRecord does.
	 */
	public abstract void clearCookies(final long time);

	/**
	 * Adds a record by id alone. insertPushRecord instead takes ContentValues and returns a long.
	 */
	public abstract boolean addPushRecord(String id);

	/**
	 * As with Android database queries, the caller owns the returned Cursor and should close it.
	 */
	public abstract Cursor queryPushRecord(String[] projection,
								  String selection, String[] selectionArgs, String sortOrder);

	public abstract boolean existPushRecord(String id);

	public abstract int updatePushRecord(ContentValues values, String selection,
								String[] selectionArgs);

	public abstract void clearPushRecord(final long time);

	public abstract long insertPushRecord(ContentValues values);

	public abstract int deletePushRecord(String selection, String[] selectionArgs);
	/******************************************************************/
	/*娱乐频道使用的软件app 信息 */
	/******************************************************************/
	/**
	 * 增加记录
	 */
	public abstract void addAppDownloadRecord(final FSDbAppDownloadEntity object);

	/**
	 * 删除记录
	 */
	public abstract void deleteAppDownloadRecord(String packageName,String appName);

	/**
	 * 获取所有下载列表
	 * @return 所有已下载的列表
	 */
	public abstract List<FSDbAppDownloadEntity> getAppDownloads();

	/**
	 * 下载中的url
	 */
	public abstract void updateAppDownload(String appname, String versionname,String url);

	/**
	 * 更改状态
	 */
	public abstract void updateAppDownload(String packageName, String versionname,int status);


	/**
	 * Keyed by package name and version name, as the status overload of updateAppDownload is.
	 */
	public abstract void updateAppSize(String packageName, String versionname,int totalsize);

}
