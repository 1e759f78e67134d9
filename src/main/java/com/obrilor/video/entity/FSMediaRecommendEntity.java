package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** One page of the recommended media of a channel; on page 1 the first one is the header. */
public class FSMediaRecommendEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<Media> medias;

    public List<Media> getMedias() {
        return medias;
    }
}
