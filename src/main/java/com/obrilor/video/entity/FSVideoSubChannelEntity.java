package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** One page of the videos of a sub-channel (a subtitle tab) of a video channel. */
public class FSVideoSubChannelEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<Video> videos;

    public List<Video> getVideos() {
        return videos;
    }
}
