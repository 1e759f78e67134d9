package com.obrilor.video.utils;

import android.app.Activity;
import android.content.Intent;

import com.zhadui.jl.R;

/**
 * Desktop shortcuts, asked of the launcher by broadcast.
 */
public class ShortCutHelper {

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    public static void createAppShortcut(Activity activity) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        install(activity, activity.getString(R.string.app_name), launch);
    }

    private static void install(Activity activity, String name, Intent target) {
        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(activity, R.drawable.app));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        activity.sendBroadcast(shortcut);
    }
}
