/*
 * A read-only holder with getters and no setters; none of its fields has an initializer, so name,
 * brief and medias stay null until filled.
 */
package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** One media topic: its name, brief and media. */
public class FSMediaTopicEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private String name;
    private String brief;
    private ArrayList<Media> medias;

    public String getName() {
        return name;
    }

    public String getBrief() {
        return brief;
    }

    public List<Media> getMedias() {
        return medias;
    }
}
