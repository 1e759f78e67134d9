/*
 * Once init registers a receiver for connectivity changes on the application context, each
 * broadcast is turned into a NetAction built from a fresh FSDevice reading of availability and
 * whether the network is WiFi. That action is handed to every observer in the order they were
 * added. Observers may be added before init and stay until destory, which also unregisters the
 * receiver.
 */
package com.obrilor.video.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the connectivity broadcasts and tells every observer the network's new state.
 */
public class FSNetMonitor {

    private static final String TAG = "FSNetMonitor";

    private static final FSNetMonitor mInstance = new FSNetMonitor();

    /**
     * Copy-on-write, so observers can be added or removed from any thread while onReceive
     * iterates.
     */
    private final List<FSNetObserver> mObservers = new CopyOnWriteArrayList<FSNetObserver>();

    private Context mContext;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is read at receive time, not taken from the intent, so two broadcasts with
            // the same state both notify observers.
            FSNetObserver.NetAction action = new FSNetObserver.NetAction(
                    FSDevice.Network.isAvailable(context),
                    FSDevice.Network.getType(context) == FSDevice.Network.Type.WIFI);
            FSLogcat.d(TAG, "network available: " + action.isAvailable() + ", wifi: " + action.isWifi());
            for (FSNetObserver observer : mObservers) {
                observer.notify(action);
            }
        }
    };

    public static FSNetMonitor getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        // Comparing application contexts makes a repeated init from any context of the same app a
        // no-op, so the receiver is registered only once.
        if (mContext == context.getApplicationContext()) {
            return;
        }
        mContext = context.getApplicationContext();
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void addObserver(FSNetObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void delObserver(FSNetObserver observer) {
        mObservers.remove(observer);
    }

    public void destory() {
        // The guard makes destory before init, or a second destory, skip unregisterReceiver, which
        // throws IllegalArgumentException for a receiver that is not registered.
        if (mContext != null) {
            mContext.unregisterReceiver(mReceiver);
            mContext = null;
        }
        mObservers.clear();
    }
}
