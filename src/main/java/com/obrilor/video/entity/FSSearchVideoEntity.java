package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** One page of the videos found for a search. */
public class FSSearchVideoEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<Video> videos;

    public List<Video> getVideos() {
        return videos;
    }
}
