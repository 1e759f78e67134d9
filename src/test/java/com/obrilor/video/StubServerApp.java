package com.obrilor.video;

import android.content.Context;

import com.obrilor.stubserver.ContentServer;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.mobile.FSAphoneApp;

import java.io.IOException;

/**
 * The app as tests run it: before the app starts, the stand-in content server runs and the
 * server address setting points at it.
 */
public class StubServerApp extends FSAphoneApp {

    @Override
    public void onCreate() {
        try {
            String address = ContentServer.shared().getAddress();
            getSharedPreferences(FSConfig.PREF_NAME, Context.MODE_PRIVATE).edit()
                    .putString(FSConfig.ConfigID.SERVER_ADDRESS.name(), address).commit();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
