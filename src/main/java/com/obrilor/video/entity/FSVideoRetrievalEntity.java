package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** One page of the videos that match a channel's filters. */
public class FSVideoRetrievalEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<Video> videos;

    public List<Video> getVideos() {
        return videos;
    }
}
