package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The tabs (subtitles) of a video channel. */
public class FSSubTitlesEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<Subtitle> subtitles;

    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    /** One tab; id is sent as the sub-channel id, template says which tab page shows it. */
    public static class Subtitle implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String name;
        private String template;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTemplate() {
            return template;
        }
    }
}
