package com.obrilor.video.entity;

/** The details of one short video; share is the share link. */
public class FSVideoEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String share;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShare() {
        return share;
    }
}
