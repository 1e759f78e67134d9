package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** The words suggested for what the user has typed. */
public class FSSearchHintWordEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<String> keys;

    public List<String> getKeys() {
        return keys;
    }
}
