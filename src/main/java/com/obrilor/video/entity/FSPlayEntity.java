package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The play info of a media episode or a video: one stream per definition, each with the
 * infohash and size the p2p engine fetches it by; selected is the definition to start with.
 */
public class FSPlayEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private String selected;
    private ArrayList<Stream> streams;

    public String getSelected() {
        return selected;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public static class Stream implements Serializable {
        private static final long serialVersionUID = 1L;
        private String code;
        private String name;
        private String infohash;
        private long size;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getInfohash() {
            return infohash;
        }

        public long getSize() {
            return size;
        }
    }
}
