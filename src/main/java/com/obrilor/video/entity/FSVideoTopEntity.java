package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** The most played videos of a channel. */
public class FSVideoTopEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<Video> videos;

    public List<Video> getVideos() {
        return videos;
    }
}
