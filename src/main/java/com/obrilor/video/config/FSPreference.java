/*
 * Keeps the app's settings in one private SharedPreferences file, with each setting named by a
 * PrefID constant whose name is the stored key and whose value is the default. The typed getters
 * and putters read and write that file, so init must run before any of them.
 */
package com.obrilor.video.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's and the app's stored state, each key with its default.
 */
public class FSPreference {

    private static final String PREF_NAME = "fspreference";

    /**
     * The type of each default fixes the getter to use: PREF_GUIDE_MARK holds an Integer and needs
     * getInt, and PREF_SHOW_APPSTORE_VERSION holds a Long and needs getLong. Renaming a constant
     * orphans its stored value.
     */
    public enum PrefID {
        PREF_GUIDE_MARK(0),
        PREF_SHOW_APPSTORE_VERSION(0L),
        PREF_UPDATE_CANCEL_LAST_TIME(0L),
        PREF_UPDATE_IS_HAVE(false),
        PREF_USER_IS_LOGINED(false),
        PREF_DOWNLOAD_ONLY_UNDER_WIFI(true),
        PREF_CAN_PLAY_HAS_TIP(false),
        PREF_LOCAL_VIDEO_HAS_SCANED(false),
        PREF_PLAYER_FL_SCRN_GUIDER(false),
        PREF_AD_MMA_URL(""),
        PREF_USER_ID(""),
        PREF_USER_TOKEN(""),
        PREF_USER_NAME(""),
        PREF_USER_LOGIN_PLATTYPE(""),
        PREF_SEARCH_HISTORY(""),
        PREF_NUM_OF_DOWNLOAD_MEANWHILE("1"),
        PREF_PRIOR_CODERATE_WHEN_DOWNLOAD("高清"),
        /** the device id, see FSUdid */
        PREF_FUDID(""),
        /** the storage volume that holds the media directory */
        PREF_MEDIA_DIR_VOLUME("");

        private final Object defaultValue;

        PrefID(Object defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    private static final FSPreference mInstance = new FSPreference();

    private SharedPreferences mPref;

    public static FSPreference getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        // The application context is used so that an activity passed in is not kept.
        mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(PrefID id) {
        // The cast throws ClassCastException when the key's default is not a Boolean.
        return mPref.getBoolean(id.name(), (Boolean) id.defaultValue);
    }

    public int getInt(PrefID id) {
        return mPref.getInt(id.name(), (Integer) id.defaultValue);
    }

    public long getLong(PrefID id) {
        return mPref.getLong(id.name(), (Long) id.defaultValue);
    }

    public String getString(PrefID id) {
        return mPref.getString(id.name(), (String) id.defaultValue);
    }

    public void putBoolean(PrefID id, boolean value) {
        // Each put opens its own editor and writes one key; apply updates memory at once and
        // writes to disk in the background.
        mPref.edit().putBoolean(id.name(), value).apply();
    }

    public void putInt(PrefID id, int value) {
        mPref.edit().putInt(id.name(), value).apply();
    }

    public void putLong(PrefID id, long value) {
        mPref.edit().putLong(id.name(), value).apply();
    }

    public void putString(PrefID id, String value) {
        mPref.edit().putString(id.name(), value).apply();
    }
}
