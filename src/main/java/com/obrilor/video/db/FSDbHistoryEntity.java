/*
 * Carries one history row both ways: FSHistoryDao builds its insert and update values from these
 * fields and fills them back from each cursor row in select. insert and update write playTM
 * exactly as it is set here, while updatePlayPos stamps the current time itself.
 */
package com.obrilor.video.db;

import java.io.Serializable;

/**
 * A row of fs_history. A video row keeps the video's id and name in the media fields.
 */
public class FSDbHistoryEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * update uses this to pick the row it rewrites, so it must come from a row that select
     * returned.
     */
    private int recordID;           //  int    记录编号(自动生成)；
    private String channel;         //  char   频道；
    /**
     * The DAO filters by this value in find, select, updatePlayPos and deleteAll, so it must match
     * what was stored, e.g. MediaType.MEDIA.getName().
     */
    private String type;            //  char   FSDbType.MediaType 的名称；
    private String mediaID;
    private String mediaName;
    /**
     * find matches on this field, while updatePlayPos matches on episodeNum.
     */
    private String episodeID;
    private String episodeNum;
    private String episodeName;
    /**
     * An int of milliseconds tops out at 2,147,483,647, about 596 hours.
     */
    private int playPos;            //  int    播放位置(毫秒)；
    private int mediaTime;          //  int    总时长(毫秒)；
    private long playTM;            //  long   播放时间(秒)；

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getEpisodeID() {
        return episodeID;
    }

    public void setEpisodeID(String episodeID) {
        this.episodeID = episodeID;
    }

    public String getEpisodeNum() {
        return episodeNum;
    }

    public void setEpisodeNum(String episodeNum) {
        this.episodeNum = episodeNum;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    public int getPlayPos() {
        return playPos;
    }

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    public int getMediaTime() {
        return mediaTime;
    }

    public void setMediaTime(int mediaTime) {
        this.mediaTime = mediaTime;
    }

    public long getPlayTM() {
        return playTM;
    }

    public void setPlayTM(long playTM) {
        this.playTM = playTM;
    }
}
