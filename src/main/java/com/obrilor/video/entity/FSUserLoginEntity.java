package com.obrilor.video.entity;

/** A successful login: the user's name, id and session token. */
public class FSUserLoginEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private String uid;
    private String uname;
    private String token;

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getToken() {
        return token;
    }
}
