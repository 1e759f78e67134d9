package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** One page of the comments on a media. */
public class FSMediaCommentEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }
}
