/*
 * Holds one download row between FSDownloadDao and its callers. FSDownloadDao.select fills every
 * field from a cursor, and insert writes them all back except recordID, which the database assigns
 * and insert returns. State and path change later through the DAO's updateState and updatePath,
 * keyed by recordID, so an entity read before those calls no longer matches the row.
 */
package com.obrilor.video.db;

import java.io.Serializable;

/**
 * A row of fs_download: one episode of a media at one definition.
 */
public class FSDbDownloadEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Zero on a new entity; it only names a row after select has filled it or the caller has
     * stored the id that insert returned.
     */
    private int recordID;           //  int    记录编号(自动生成)；
    private String infohash;
    private String channel;         //  char   频道；
    /**
     * insert stores this value as given, without the nonNull call the other text fields get, and
     * select filters on it by exact match.
     */
    private String mediaID;
    private String mediaName;
    private String episodeID;
    /**
     * Like mediaID, insert stores this as given and select reads it back as a string.
     */
    private String episodeNum;
    private String episodeName;
    /**
     * When null, insert leaves the column out of the row, so the table's default for it applies.
     */
    private String definitionCode;  //  char   清晰度代码；
    private String definitionName;  //  char   清晰度名称；
    private int downloadState;      //  int    下载状态；
    private String path;            //  char   下载路径；

    public int getRecordID() {
        return recordID;
    }

    public void setRecordID(int recordID) {
        this.recordID = recordID;
    }

    public String getInfohash() {
        return infohash;
    }

    public void setInfohash(String infohash) {
        this.infohash = infohash;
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

    public String getDefinitionCode() {
        return definitionCode;
    }

    public void setDefinitionCode(String definitionCode) {
        this.definitionCode = definitionCode;
    }

    public String getDefinitionName() {
        return definitionName;
    }

    public void setDefinitionName(String definitionName) {
        this.definitionName = definitionName;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
