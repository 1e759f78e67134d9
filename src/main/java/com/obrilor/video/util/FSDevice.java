/*
 * Static helpers, grouped by nested class, that read device facts from Android system services and
 * Build. They report the active network's type and state, the WiFi MAC and IP, the OS version,
 * brand and model, whether the keyguard is locked, and a volume's total and available bytes. The
 * network, WiFi and keyguard readers handle a missing service by giving a negative or empty answer
 * instead of throwing.
 */
package com.obrilor.video.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;

import java.util.Locale;

/**
 * What the app reads of the device: network, WiFi, system, screen lock and storage.
 */
public class FSDevice {

    public static class Network {

        public enum Type {
            WIFI, MOBILE, NONE
        }

        private static NetworkInfo getActive(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing manager and no active network both give null, which the methods below
            // treat as no network.
            return cm == null ? null : cm.getActiveNetworkInfo();
        }

        public static boolean isAvailable(Context context) {
            NetworkInfo info = getActive(context);
            // Available means the network can be brought up; isConnected below asks whether it
            // actually is connected.
            return info != null && info.isAvailable();
        }

        public static boolean isConnected(Context context) {
            NetworkInfo info = getActive(context);
            return info != null && info.isConnected();
        }

        public static Type getType(Context context) {
            NetworkInfo info = getActive(context);
            // Only an available network gets a type; any type other than WiFi, such as ethernet,
            // counts as MOBILE.
            if (info == null || !info.isAvailable()) {
                return Type.NONE;
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? Type.WIFI : Type.MOBILE;
        }
    }

    public static class Wifi {

        private static WifiInfo getInfo(Context context) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        }

        public static String getMacAddress(Context context) {
            WifiInfo info = getInfo(context);
            String mac = info == null ? null : info.getMacAddress();
            // A null MAC becomes "" so callers can use the result directly.
            return mac == null ? "" : mac;
        }

        public static String getIPAddress(Context context) {
            WifiInfo info = getInfo(context);
            // A missing WifiManager or connection info gives 0, which is formatted as 0.0.0.0.
            int ip = info == null ? 0 : info.getIpAddress();
            return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
        }
    }

    public static class OS {

        public static String getVersion() {
            return Build.VERSION.RELEASE;
        }

        public static String getBrand() {
            return Build.BRAND;
        }

        public static String getModel() {
            return Build.MODEL;
        }
    }

    public static class Dev {

        /** whether the keyguard is shown */
        public static boolean isLockScreen(Activity activity) {
            KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            // False when the keyguard service is missing.
            return km != null && km.isKeyguardLocked();
        }
    }

    public static class FileSystem {

        /** sizes of a volume in bytes */
        public static class State {
            private final long total;
            private final long left;

            public State(long total, long left) {
                this.total = total;
                this.left = left;
            }

            public long getTotal() {
                return total;
            }

            public long getLeft() {
                return left;
            }
        }

        public static class Volume {
            private final String name;
            private final String path;

            public Volume(String name, String path) {
                this.name = name;
                this.path = path;
            }

            public String getName() {
                return name;
            }

            public String getPath() {
                return path;
            }

            public State getState() {
                // StatFs reads the volume at call time, so the State is a snapshot; left counts
                // the bytes available to apps, which can be fewer than the free bytes.
                StatFs stat = new StatFs(path);
                return new State(stat.getTotalBytes(), stat.getAvailableBytes());
            }
        }
    }
}
