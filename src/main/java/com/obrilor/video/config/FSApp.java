/*
 * Holds one shared record of the running app: the app info and context given to init, a session id
 * made fresh on each init, the Wi-Fi MAC and whether the main screen has started. As a network
 * observer it rereads the MAC when a Wi-Fi change arrives. init must run before getVersion or
 * getType, which read mAppInfo.
 */
package com.obrilor.video.config;

import android.content.Context;

import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.init.FSAppInfo;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.util.FSDevice;

import java.util.UUID;

/**
 * The running app's identity (kind, version, device id, session id) and state.
 */
public class FSApp implements FSNetObserver {

    private static final FSApp mInstance = new FSApp();

    private Context mContext;
    private FSAppInfo mAppInfo;
    private String mSid;
    private String mMac = "";
    private boolean mMainStartted = false;

    public static FSApp getInstance() {
        return mInstance;
    }

    public void init(Context context, FSAppInfo appInfo) {
        mContext = context.getApplicationContext();
        mAppInfo = appInfo;
        // A random UUID with its dashes removed leaves 32 hex characters.
        mSid = UUID.randomUUID().toString().replace("-", "");
        refreshMac(mContext);
    }

    public String getVersion() {
        return mAppInfo.getVersion();
    }

    public String getType() {
        return mAppInfo.getType().getName();
    }

    public String getFudid() {
        return FSUdid.getInstance().get();
    }

    /** the id of this run of the app */
    public String getSid() {
        return mSid;
    }

    public boolean isMainStartted() {
        return mMainStartted;
    }

    public void setMainStartted(boolean started) {
        mMainStartted = started;
    }

    /** reads the WiFi MAC again; it is empty while WiFi is off */
    public void refreshMac(Context context) {
        String mac = FSDevice.Wifi.getMacAddress(context);
        // An empty reading keeps the last known MAC rather than clearing it.
        if (mac.length() > 0) {
            mMac = mac;
        }
    }

    @Override
    public void notify(NetAction action) {
        // mContext is null before init, so a network change that arrives earlier is ignored.
        if (action.isWifi() && mContext != null) {
            refreshMac(mContext);
        }
    }
}
