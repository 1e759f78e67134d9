package com.obrilor.video.appdld;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JavascriptInterface;

/**
 * The app store page's bridge, named "Android" in its scripts: Android.download(url, name, icon)
 * queues an app download, which the page's badge and the app manager then show. Only a page on
 * the store page's own host may queue one.
 */
public class AppWebJsHandler {

    private final String mStoreHost;
    /** the address of the page that the web view shows, set as each page starts */
    private volatile String mPageUrl;

    public AppWebJsHandler(Activity activity, String storeUrl) {
        mStoreHost = Uri.parse(storeUrl).getHost();
    }

    public void setPageUrl(String url) {
        mPageUrl = url;
    }

    @JavascriptInterface
    public void download(String url, String name, String icon) {
        String page = mPageUrl;
        if (mStoreHost != null && page != null && mStoreHost.equalsIgnoreCase(Uri.parse(page).getHost())) {
            AppDld.getInstance().addTask("appstore", url, name, icon);
        }
    }
}
