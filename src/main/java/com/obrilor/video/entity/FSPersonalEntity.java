package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** The blocks of the personalized channel page. */
public class FSPersonalEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<Block> blocks;

    public List<Block> getBlocks() {
        return blocks;
    }
}
