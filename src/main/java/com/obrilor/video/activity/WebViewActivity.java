/*
 * Shows the page whose URL start() passes in a full-screen WebView with JavaScript on. A plain
 * WebViewClient keeps navigation inside the view, Back walks the page history before it leaves the
 * screen, and the WebView is destroyed with the activity.
 */
package com.obrilor.video.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A web page in the app; links open in the same page and Back goes back through them. */
public class WebViewActivity extends FSBaseActivity {
	private static final String EXTRA_URL = "url";

	private WebView mWebView;

	public static void start(Context context, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(EXTRA_URL, url);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Without a client, WebView would hand link clicks to the system to open in another app.
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);
		mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	@Override
	public void onBackPressed() {
		// Back leaves the screen only once there is no page history left to go back through.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Released before super.onDestroy, while the view is still in place.
		mWebView.destroy();
		super.onDestroy();
	}
}
