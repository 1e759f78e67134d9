package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The platforms a user can log in with. */
public class FSUserLoginPlatformEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<Platform> platforms;

    public List<Platform> getPlatforms() {
        return platforms;
    }

    /**
     * A login platform. type "obrilor" is the app's own account; any other type logs in on the
     * web page at cas. icon1 is the platform's icon.
     */
    public static class Platform implements Serializable {
        private static final long serialVersionUID = 1L;
        private String type;
        private String name;
        private String cas;
        private String icon1;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getCas() {
            return cas;
        }

        public String getIcon1() {
            return icon1;
        }
    }
}
