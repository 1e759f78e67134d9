package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The programme guide of one live station for one date; live is the station's id. */
public class FSLiveEpgEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private String live;
    private ArrayList<Epg> epg;

    public String getLive() {
        return live;
    }

    public List<Epg> getEpg() {
        return epg;
    }

    /**
     * One programme. timeshow is the start time as shown in the guide, time the start time as
     * stored with a booking, timestamp and endtimestamp its start and end in epoch seconds.
     * status: "1" not supported, "2" ended, "3" live now, "4" bookable; the app marks booked ones.
     */
    public static class Epg implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String name;
        private String timeshow;
        private String time;
        private long timestamp;
        private long endtimestamp;
        private String status;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTimeshow() {
            return timeshow;
        }

        public String getTime() {
            return time;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public long getEndtimestamp() {
            return endtimestamp;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
