package com.obrilor.video.init;

import android.content.Context;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.local.FSLocal;

/**
 * Initialises the foundation in the order its parts need: the local store first, then settings,
 * stored state, directories, device id, app identity, data access.
 */
public class FSInit {

    public static void init(Context context, FSAppInfo appInfo) {
        FSLocal.getInstance().init(context);
        FSConfig.getInstance().init(context);
        FSPreference.getInstance().init(context);
        FSDirMgmt.getInstance().init(context);
        FSUdid.getInstance().init();
        FSApp.getInstance().init(context, appInfo);
        FSDas.getInstance().init(context, FSConfig.getInstance().getString(FSConfig.ConfigID.SERVER_ADDRESS));
    }

    public static void destory() {
        FSLocal.getInstance().destroy();
    }
}
