package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos related to one video. The video page keeps one instance and refills it, so the list
 * starts empty.
 */
public class FSVideoRelateEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<Video> videos = new ArrayList<Video>();

    public List<Video> getVideos() {
        return videos;
    }
}
