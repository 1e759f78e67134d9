/*
 * Asks the home screen to add desktop shortcuts by broadcasting an install-shortcut intent, either
 * for launching the app or for opening one media item. Both public methods build the target intent
 * and pass it, with a label, to install, which adds the app icon and sends the broadcast.
 */
package com.obrilor.video.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obrilor.video.activity.StartActivity;
import com.obrilor.video.entity.FSMediaEntity;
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

    /** a shortcut that opens the media's page through StartActivity's fsp link */
    public static void createMediaShortCut(Activity activity, FSMediaEntity media) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("fsp://m.video.example/mplay/m-" + media.getId()));
        // Setting the class name makes the view intent explicit, so the link goes to StartActivity
        // and not to any other app that handles the scheme.
        open.setClassName(activity, StartActivity.class.getName());
        install(activity, media.getName(), open);
    }

    private static void install(Activity activity, String name, Intent target) {
        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // A false "duplicate" extra asks the receiver not to add a second shortcut with the same
        // name.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(activity, R.drawable.app));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        activity.sendBroadcast(shortcut);
    }
}
