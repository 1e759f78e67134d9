package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** One page of the topics of a video channel. */
public class FSVideoTopicsEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<Topic> topics;

    public List<Topic> getTopics() {
        return topics;
    }
}
