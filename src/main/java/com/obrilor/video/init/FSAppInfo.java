/*
 * An immutable pair of app type and version string, built by the caller and handed to FSInit.init,
 * which passes it on to FSApp.
 */
package com.obrilor.video.init;

import com.obrilor.video.fudid.FSAppType;

/**
 * The kind and version of the running app.
 */
public class FSAppInfo {

    private final FSAppType type;
    private final String version;

    public FSAppInfo(FSAppType type, String version) {
        this.type = type;
        this.version = version;
    }

    public FSAppType getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }
}
