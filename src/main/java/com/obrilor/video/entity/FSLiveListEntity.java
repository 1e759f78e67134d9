package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The live channel's page: the focus carousel and the list of live programmes. */
public class FSLiveListEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<Content> focus;
    private ArrayList<Recommend> lives;

    public List<Content> getFocus() {
        return focus;
    }

    public List<Recommend> getLives() {
        return lives;
    }

    /**
     * One live TV station: name is the station, playing the programme on now and next the one
     * after it. template and url say how it opens.
     */
    public static class Recommend implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String name;
        private String template;
        private String url;
        private String still;
        private String playing;
        private String next;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTemplate() {
            return template;
        }

        public String getUrl() {
            return url;
        }

        public String getStill() {
            return still;
        }

        public String getPlaying() {
            return playing;
        }

        public String getNext() {
            return next;
        }
    }
}
