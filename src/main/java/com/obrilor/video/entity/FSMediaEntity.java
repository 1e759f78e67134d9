/*
 * Holds the detail answer for one media as plain strings filled from the server. The class has
 * getters only and no setters, so its values stay as they were parsed.
 */
package com.obrilor.video.entity;

/** The details of one long media (film, series, variety show); share is the share link. */
public class FSMediaEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String poster;
    private String description;
    /**
     * Kept as a string, like release below, and shown as received with no parsing here.
     */
    private String score;
    private String director;
    private String actor;
    private String category;
    private String release;
    private String share;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPoster() {
        return poster;
    }

    public String getDescription() {
        return description;
    }

    public String getScore() {
        return score;
    }

    public String getDirector() {
        return director;
    }

    public String getActor() {
        return actor;
    }

    public String getCategory() {
        return category;
    }

    public String getRelease() {
        return release;
    }

    public String getShare() {
        return share;
    }
}
