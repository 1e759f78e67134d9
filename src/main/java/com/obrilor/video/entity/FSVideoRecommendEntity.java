package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** The recommended blocks of a video channel; the first content of the first block is the header. */
public class FSVideoRecommendEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<Block> blocks;

    public List<Block> getBlocks() {
        return blocks;
    }
}
