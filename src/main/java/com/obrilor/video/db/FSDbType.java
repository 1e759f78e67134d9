package com.obrilor.video.db;

/**
 * Values stored in the type columns.
 */
public class FSDbType {

    /**
     * The media_type of history and favourite rows: a media with episodes, or a single video.
     */
    public enum MediaType {
        MEDIA("media"), VIDEO("video");

        private final String name;

        MediaType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
