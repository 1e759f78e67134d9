/*
 * Keeps one device id for the process: init reads it from the preferences and, when the stored
 * value is empty, makes a random UUID without dashes (32 hex characters) and saves it, so later
 * starts reuse it.
 */
package com.obrilor.video.fudid;

import com.obrilor.video.config.FSPreference;

import java.util.UUID;

/**
 * The device's id for the server: made once, then kept.
 */
public class FSUdid {

    private static final FSUdid mInstance = new FSUdid();

    private String mUdid;

    public static FSUdid getInstance() {
        return mInstance;
    }

    /** needs FSPreference initialised */
    public void init() {
        mUdid = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_FUDID);
        if (mUdid.length() == 0) {
            mUdid = UUID.randomUUID().toString().replace("-", "");
            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_FUDID, mUdid);
        }
    }

    /**
     * Returns null until init has run.
     */
    public String get() {
        return mUdid;
    }
}
