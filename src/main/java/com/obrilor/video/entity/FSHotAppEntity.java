package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The hot-app section of the home page. title, template and url describe the app-store channel
 * that the section's "more" opens; url_bottom is the page that link shows.
 */
public class FSHotAppEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private String title;
    private String template;
    private String url;
    private String url_bottom;
    private ArrayList<HotApp> hotapps;

    public String getTitle() {
        return title;
    }

    public String getTemplate() {
        return template;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl_bottom() {
        return url_bottom;
    }

    public List<HotApp> getHotapps() {
        return hotapps;
    }

    /** An app offered for download; report is the click-report address. */
    public static class HotApp implements Serializable {
        private static final long serialVersionUID = 1L;
        private String name;
        private String icon;
        private String link;
        private String report;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getLink() {
            return link;
        }

        public String getReport() {
            return report;
        }
    }
}
