package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The short videos of a media: titbits (videos) and trailers (prevues). media is the media id.
 * The media page keeps one instance and refills it, so the lists start empty.
 */
public class FSMediaVideoEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private String media;
    private ArrayList<Video> videos = new ArrayList<Video>();
    private ArrayList<Video> prevues = new ArrayList<Video>();

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public List<Video> getPrevues() {
        return prevues;
    }
}
