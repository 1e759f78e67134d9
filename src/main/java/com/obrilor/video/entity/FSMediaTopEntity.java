package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** The most played media of a channel for one period. */
public class FSMediaTopEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<Media> medias;

    public List<Media> getMedias() {
        return medias;
    }
}
