package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The episodes of a media and the definitions it can be downloaded in. media is the media id;
 * template is "list" or "grid". The media page keeps one instance and refills it, so the lists
 * start empty.
 */
public class FSMediaEpisodeEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private String media;
    private String name;
    private String template;
    private ArrayList<Episode> episodes = new ArrayList<Episode>();
    private ArrayList<Definition> definition = new ArrayList<Definition>();

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }

    public List<Definition> getDefinition() {
        return definition;
    }

    /**
     * One episode. num is the episode number as text; preview marks a trailer appended by the
     * app. state is the app's download mark, not sent by the server.
     */
    public static class Episode implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String name;
        private String num;
        private boolean preview;
        private EpisodeDownloadState state;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public boolean isPreview() {
            return preview;
        }

        public void setPreview(boolean preview) {
            this.preview = preview;
        }

        public EpisodeDownloadState getState() {
            return state;
        }

        public void setState(EpisodeDownloadState state) {
            this.state = state;
        }

        public enum EpisodeDownloadState {
            stateless, selected, downloaded
        }
    }

    /** A definition (resolution): a display name and the code the download asks for. */
    public static class Definition implements Serializable {
        private static final long serialVersionUID = 1L;
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }
}
