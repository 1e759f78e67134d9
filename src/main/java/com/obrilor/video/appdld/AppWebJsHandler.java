package com.obrilor.video.appdld;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The app store page's bridge, named "Android" in its scripts: Android.download(url, name, icon)
 * queues an app download, which the page's badge and the app manager then show.
 */
public class AppWebJsHandler {

    public AppWebJsHandler(Activity activity) {
    }

    @JavascriptInterface
    public void download(String url, String name, String icon) {
        AppDld.getInstance().addTask("appstore", url, name, icon);
    }
}
