package com.obrilor.video;

import android.content.Context;

import com.obrilor.stubserver.ContentServer;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.mobile.FSAphoneApp;
import com.obrilor.video.mobile.FSAphoneInit;

import java.lang.reflect.Field;

/**
 * The app as tests run it: before the app starts, the stand-in content server runs and the
 * server address setting points at it. Each test has an application of its own while the app's
 * static state lives on, so the app's one-time init is allowed to run again for it.
 */
public class StubServerApp extends FSAphoneApp {

    @Override
    public void onCreate() {
        try {
            String address = ContentServer.shared().getAddress();
            getSharedPreferences(FSConfig.PREF_NAME, Context.MODE_PRIVATE).edit()
                    .putString(FSConfig.ConfigID.SERVER_ADDRESS.name(), address).commit();
            Field isInit = FSAphoneInit.class.getDeclaredField("isInit");
            isInit.setAccessible(true);
            isInit.setBoolean(null, false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
