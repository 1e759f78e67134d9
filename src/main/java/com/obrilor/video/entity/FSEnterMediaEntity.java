package com.obrilor.video.entity;

import java.io.Serializable;

/**
 * What a media, video or live page is opened with (extra "enterEntity"): the media or video id,
 * the episode to start at (id or number), the position to start from, the channel id and code,
 * and the channel number of a deep link.
 */
public class FSEnterMediaEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String eId;
    private String eNum;
    private int playTime;
    private String cId;
    private String cCode;
    private String channelNum;

    public FSEnterMediaEntity(String id, String eId, String eNum, int playTime, String cId,
            String cCode, String channelNum) {
        this.id = id;
        this.eId = eId;
        this.eNum = eNum;
        this.playTime = playTime;
        this.cId = cId;
        this.cCode = cCode;
        this.channelNum = channelNum;
    }

    public FSEnterMediaEntity(FSEnterMediaEntity other) {
        this(other.id, other.eId, other.eNum, other.playTime, other.cId, other.cCode,
                other.channelNum);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String geteId() {
        return eId;
    }

    public void seteId(String eId) {
        this.eId = eId;
    }

    public String geteNum() {
        return eNum;
    }

    public void seteNum(String eNum) {
        this.eNum = eNum;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public String getcId() {
        return cId;
    }

    public String getcCode() {
        return cCode;
    }
}
