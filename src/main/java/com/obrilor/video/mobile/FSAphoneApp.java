package com.obrilor.video.mobile;

import android.app.Application;

import com.obrilor.player.core.PushUtils;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.init.FSAppInfo;
import com.obrilor.video.init.FSInit;
import com.obrilor.video.utils.FSAppInformation;

/**
 * The application: the context that the app's views and toasts share.
 */
public class FSAphoneApp extends Application {

    public static FSAphoneApp mFSAphoneApp;

    @Override
    public void onCreate() {
        super.onCreate();
        mFSAphoneApp = this;
        FSInit.init(this, new FSAppInfo(FSAppType.APHONE, FSAppInformation.getVersionName(this)));
        PushUtils.restartPushService(this, PushUtils.FPUSH_APP_TYPE_APHONE);
    }
}
