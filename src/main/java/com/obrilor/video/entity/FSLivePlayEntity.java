package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The streams of one live station; selected is the definition to play first. */
public class FSLivePlayEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private String name;
    private String selected;
    private ArrayList<TS> ts;

    public String getName() {
        return name;
    }

    public String getSelected() {
        return selected;
    }

    public List<TS> getTs() {
        return ts;
    }

    /** One stream: its definition, a display name and the infohash the p2p engine plays. */
    public static class TS implements Serializable {
        private static final long serialVersionUID = 1L;
        private String infohash;
        private String definition;
        private String name;

        public String getInfohash() {
            return infohash;
        }

        public String getDefinition() {
            return definition;
        }

        public String getName() {
            return name;
        }
    }
}
