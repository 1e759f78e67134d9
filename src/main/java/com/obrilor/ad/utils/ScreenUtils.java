/*
 * Asks PowerManager and KeyguardManager whether the screen is on and whether it is locked.
 */
package com.obrilor.ad.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * 屏幕状态: 是否亮屏, 是否锁屏
 */
public class ScreenUtils {

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager the screen counts as on.
        return pm == null || pm.isInteractive();
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Without a KeyguardManager the screen counts as unlocked.
        return km != null && km.isKeyguardLocked();
    }
}
