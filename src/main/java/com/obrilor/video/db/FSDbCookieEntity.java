/*
 * Plain holder for one stored cookie: the URI it came with, its domain, name, value and path, its
 * expiry and whether it is secure. Each field has a getter and setter with no checks, so null
 * strings and any expiry value pass through unchanged.
 */
package com.obrilor.video.db;

import java.io.Serializable;

/**
 * A row of fs_cookie.
 */
public class FSDbCookieEntity implements Serializable {
    /**
     * Fixed at 1 so serialized copies keep reading back as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
    private String uri;
    private String domain;
    private String name;
    private String value;
    private String path;
    private long expires;           //  long   过期时间；
    private boolean secure;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }
}
