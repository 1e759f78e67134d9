package com.obrilor.video.entity;

/**
 * The latest app version. flag is "none" (no update), "prompt" (may be declined) or "force";
 * url is the apk address and md5 its digest.
 */
public class FSUpdateObrilorAppEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private String flag;
    private String version;
    private String name;
    private String url;
    private String md5;

    public String getFlag() {
        return flag;
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }
}
