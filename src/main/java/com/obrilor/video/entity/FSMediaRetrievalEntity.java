package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** One page of the media that match a channel's filters. */
public class FSMediaRetrievalEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<Media> medias;

    public List<Media> getMedias() {
        return medias;
    }
}
