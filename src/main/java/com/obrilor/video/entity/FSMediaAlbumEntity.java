package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** One page of the album blocks of a media channel. */
public class FSMediaAlbumEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<Block> blocks;

    public List<Block> getBlocks() {
        return blocks;
    }
}
