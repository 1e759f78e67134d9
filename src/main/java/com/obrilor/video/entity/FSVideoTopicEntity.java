/*
 * A read-only holder with getters and no setters; none of its fields has an initializer, so name,
 * brief and videos each stay null until filled.
 */
package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** One video topic: its name, brief and videos. */
public class FSVideoTopicEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private String name;
    private String brief;
    private ArrayList<Video> videos;

    public String getName() {
        return name;
    }

    public String getBrief() {
        return brief;
    }

    public List<Video> getVideos() {
        return videos;
    }
}
