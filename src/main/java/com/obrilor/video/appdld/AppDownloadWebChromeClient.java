/*
 * Turns each JavaScript alert on the page into a short toast instead of a dialog.
 */
package com.obrilor.video.appdld;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Shows the app store page's alerts as toasts.
 */
public class AppDownloadWebChromeClient extends WebChromeClient {

    private final Activity mActivity;

    public AppDownloadWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        // confirm lets the waiting script go on, and returning true tells the web view not to show
        // its own dialog.
        result.confirm();
        return true;
    }
}
