/*
 * Holds the related media as received; medias has no initializer, so getMedias returns null until
 * something fills it.
 */
package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** The media related to one media. */
public class FSMediaRelateEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<Media> medias;

    public List<Media> getMedias() {
        return medias;
    }
}
