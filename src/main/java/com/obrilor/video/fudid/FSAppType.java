package com.obrilor.video.fudid;

/**
 * The kind of client, as the server names it.
 */
public enum FSAppType {
    APHONE("aphone"), APAD("apad");

    private final String name;

    FSAppType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
