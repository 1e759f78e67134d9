package com.obrilor.video.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings. Each one has a default; a value stored under its name in the "fsconfig"
 * preferences replaces it, as the server address does for a server other than this machine's.
 */
public class FSConfig {

    public static final String PREF_NAME = "fsconfig";

    public enum ConfigID {
        /** host[:port] of the content server */
        SERVER_ADDRESS("127.0.0.1"),
        AD_LAUNCH_WAIT_TIMEOUT("3000"),
        /** ms since the epoch at which this package was built */
        APP_PACK_TIMESTAMP("0"),
        /** ms after packing during which the app store waits for the server's approval */
        APP_REVIEW_STRATEGY_TIME_LIMIT("0"),
        EXIT_KEY_BACK_INTERVAL_TIME("2000"),
        CHANNEL_ID("2"),
        APK_OBRILOR_VIDEO_PHONE_URL("http://127.0.0.1/apk/obrilor_video_phone.apk"),
        LOCALIZE_HISTORY_COMPLETE_TIME_RANGE_SECONDS("10");

        private final String defaultValue;

        ConfigID(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String getDefaultValue() {
            return defaultValue;
        }
    }

    private static final FSConfig mInstance = new FSConfig();

    private SharedPreferences mPref;

    public static FSConfig getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getString(ConfigID id) {
        return getString(id, id.getDefaultValue());
    }

    public String getString(ConfigID id, String defValue) {
        return mPref == null ? defValue : mPref.getString(id.name(), defValue);
    }

    public int getInt(ConfigID id) {
        return Integer.parseInt(getString(id));
    }

    public long getLong(ConfigID id) {
        return Long.parseLong(getString(id));
    }
}
