package com.obrilor.video.local;

import com.obrilor.video.db.FSDbDownloadEntity;

/**
 * 本地信息操作的回调.
 */
public class FSLocalCallback {

	/**
	 * 添加下载任务的结果. Called on the thread that called FSLocal.addMediaDownload.
	 */
	public interface AddDTaskCallBack {
		/**
		 * @param entity the stored row, with its record ID
		 */
		void onSuccess(FSDbDownloadEntity entity);

		void onFailed(String error);
	}
}
