/*
 * Callback for network changes; NetAction is an immutable snapshot of whether a network is
 * available and whether it is WiFi.
 */
package com.obrilor.video.net;

/**
 * Told by FSNetMonitor of each change of the network.
 */
public interface FSNetObserver {

    void notify(NetAction action);

    /**
     * Both flags are fixed at construction and never change afterwards.
     */
    class NetAction {
        private final boolean available;
        private final boolean wifi;

        public NetAction(boolean available, boolean wifi) {
            this.available = available;
            this.wifi = wifi;
        }

        public boolean isAvailable() {
            return available;
        }

        public boolean isWifi() {
            return wifi;
        }
    }
}
