package com.obrilor.video.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * What the package manager and the build say of this app and device.
 */
public class FSAppInformation {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** the value of the build's field name, or null where the build has none */
    public static String getDeclaredField(Context context, String name) {
        try {
            return String.valueOf(Build.class.getDeclaredField(name).get(null));
        } catch (Exception e) {
            return null;
        }
    }
}
