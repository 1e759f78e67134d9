package com.obrilor.video.db;

import com.obrilor.video.entity.FSLiveEpgEntity;

import java.io.Serializable;

/**
 * A row of fs_live_order: a booked programme. id is the live station's id, epgId the programme's.
 * It travels as the reminder alarm's extra, so it is Serializable.
 */
public class FSDbLiveOrderEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;              //  char   直播ID；
    private String epgId;           //  char   节目ID；
    private String name;            //  char   节目名称；
    private String time;            //  char   开始时间；
    private long timestamp;         //  long   开始时间(秒)；
    private long endtimestamp;      //  long   结束时间(秒)；
    private String tv;              //  char   电视台名称；

    public FSDbLiveOrderEntity() {
    }

    public FSDbLiveOrderEntity(FSLiveEpgEntity.Epg epg) {
        this();
        if (epg != null) {
            setEpgId(epg.getId());
            setName(epg.getName());
            setTime(epg.getTime());
            setTimestamp(epg.getTimestamp());
            setEndtimestamp(epg.getEndtimestamp());
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEpgId() {
        return epgId;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getEndtimestamp() {
        return endtimestamp;
    }

    public void setEndtimestamp(long endtimestamp) {
        this.endtimestamp = endtimestamp;
    }

    public String getTv() {
        return tv;
    }

    public void setTv(String tv) {
        this.tv = tv;
    }
}
