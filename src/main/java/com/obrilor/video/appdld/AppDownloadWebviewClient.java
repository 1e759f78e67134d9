package com.obrilor.video.appdld;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the app store page's links in the web view, tells the bridge which page shows, and shows
 * the loading view while a page loads.
 */
public class AppDownloadWebviewClient extends WebViewClient {

    private final Activity mActivity;
    private final View mLoadingView;
    private final AppWebJsHandler mJsHandler;

    public AppDownloadWebviewClient(Activity activity, View loadingView, AppWebJsHandler jsHandler) {
        mActivity = activity;
        mLoadingView = loadingView;
        mJsHandler = jsHandler;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mJsHandler.setPageUrl(url);
        if (!mActivity.isFinishing()) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mLoadingView.setVisibility(View.GONE);
        // The page's images load once the page itself is shown.
        view.getSettings().setBlockNetworkImage(false);
    }
}
