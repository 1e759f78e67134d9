package com.obrilor.video.mobile;

import android.app.Application;

import com.obrilor.player.core.PushUtils;

/**
 * The application: the context that the app's views and toasts share.
 */
public class FSAphoneApp extends Application {

    public static FSAphoneApp mFSAphoneApp;

    @Override
    public void onCreate() {
        super.onCreate();
        mFSAphoneApp = this;
        FSAphoneInit.init(this);
        PushUtils.restartPushService(this, PushUtils.FPUSH_APP_TYPE_APHONE);
    }
}
