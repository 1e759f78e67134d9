package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** The home page: the focus carousel and the block sections. */
public class FSHomePageEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<Content> focus;
    private ArrayList<Block> blocks;

    public List<Content> getFocus() {
        return focus;
    }

    public List<Block> getBlocks() {
        return blocks;
    }
}
