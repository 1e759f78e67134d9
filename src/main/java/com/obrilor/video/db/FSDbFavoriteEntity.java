/*
 * Carries one favourite row as FSFavoriteDao.select reads it. The row's media_type column has no
 * field here, so select does not read it; lookup and removal by type go through
 * FSFavoriteDao.exist and delete(type, mediaID) instead.
 */
package com.obrilor.video.db;

import java.io.Serializable;

/**
 * A row of fs_favorite.
 */
public class FSDbFavoriteEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The key that FSFavoriteDao.setChecked and delete(int) take.
     */
    private int recordID;           //  int    记录编号(自动生成)；
    private String channel;         //  char   频道；
    private String mediaID;
    private String mediaName;
    private String update;          //  char   更新信息；
    /**
     * Compared against FSFavoriteDao.FLAG_UPDATED and FLAG_CHECKED; select returns whatever string
     * the column holds.
     */
    private String checkFlag;       //  char   "1" 有未查看的更新；

    public int getRecordID() {
        return recordID;
    }

    public void setRecordID(int recordID) {
        this.recordID = recordID;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getMediaID() {
        return mediaID;
    }

    public void setMediaID(String mediaID) {
        this.mediaID = mediaID;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(String checkFlag) {
        this.checkFlag = checkFlag;
    }
}
