/*
 * Plain holder for one local video: file name, path, thumbnail path, size and duration. Every
 * field has a plain getter and setter with no checks, and size and duration are longs, so sizes
 * over 2 GB and long durations fit.
 */
package com.obrilor.video.db;

import java.io.Serializable;

/**
 * A row of fs_local_video: a video file found on the device.
 */
public class FSDbLocalVideoEntity implements Serializable {
    /**
     * Kept at 1 so serialized instances stay readable while the set of fields does not change.
     */
    private static final long serialVersionUID = 1L;
    private String name;            //  char   文件名；
    private String path;            //  char   文件路径；
    private String thumbnail;       //  char   缩略图路径；
    private long size;              //  long   文件大小(字节)；
    private long duration;          //  long   时长(毫秒)；

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
