package com.obrilor.video.init;

import android.content.Context;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.local.FSLocal;

/**
 * Initialises the foundation in the order its parts need: settings, stored state, directories,
 * device id, app identity.
 */
public class FSInit {

    public static void init(Context context, FSAppInfo appInfo) {
        FSLocal.getInstance().init(context);
        FSConfig.getInstance().init(context);
        FSPreference.getInstance().init(context);
        FSDirMgmt.getInstance().init(context);
        FSUdid.getInstance().init();
        FSApp.getInstance().init(context, appInfo);
    }

    public static void destory() {
        FSLocal.getInstance().destroy();
    }
}
