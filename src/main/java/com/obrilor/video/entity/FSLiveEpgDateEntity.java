package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The dates of the programme guide; selected is the code of today's date. */
public class FSLiveEpgDateEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private String selected;
    private ArrayList<Week> weeks;

    public String getSelected() {
        return selected;
    }

    public List<Week> getWeeks() {
        return weeks;
    }

    /** One date: code is sent as the guide's datecode, name is the tab title. */
    public static class Week implements Serializable {
        private static final long serialVersionUID = 1L;
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
