/*
 * Base for action-bar activities. Its static helpers start a subclass, optionally passing an
 * FSBaseEntity under the "entity" extra. The resume and pause hooks keep isShowing current and
 * report to FSIRMonitor, and resume also refreshes FSApp's MAC.
 */
package com.obrilor.video.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.utils.FSAppInformation;
import com.obrilor.video.utils.FSIRMonitor;

public class FSBaseActionBarActivity extends ActionBarActivity {

	private static String mHasSmartBar;
	private boolean isShowing = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static void show(Context from, Class<? extends FSBaseActionBarActivity> to) {
		Intent intent = new Intent(from, to);
		from.startActivity(intent);
	}

	public static void showWithEntity(Context from, Class<? extends FSBaseActionBarActivity> to, FSBaseEntity entity) {
		Intent intent = new Intent(from, to);
		intent.putExtra("entity", entity);
		from.startActivity(intent);
	}

	@Override
	protected void onResume() {
		// isShowing starts true and reads true from onResume until the next onPause.
		isShowing = true;
		super.onResume();
		FSApp.getInstance().refreshMac(this);
		FSIRMonitor.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		isShowing = false;
		FSIRMonitor.getInstance().onPause(this);
		super.onPause();
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	protected void setUiOptionsForSmartBar() {
		if (hasSmartBar(this)) {
			getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
		}
	}

	@SuppressLint("DefaultLocale") 
	private boolean hasSmartBar(Context ctx) {
		// The trimmed, lowercased HAS_SMARTBAR value is cached in a static field shared by all
		// instances. An empty result is not cached, so the lookup repeats on later calls, and only
		// the exact text "true" enables the split action bar.
		if (TextUtils.isEmpty(mHasSmartBar)) {
			String hasSmartBar = FSAppInformation.getDeclaredField(this, "HAS_SMARTBAR");
			if (!TextUtils.isEmpty(hasSmartBar)) {
				mHasSmartBar = hasSmartBar.trim().toLowerCase();
			}
		}

		return TextUtils.equals(mHasSmartBar, "true");

	}

	public boolean isShowing() {
		return isShowing;
	}

}
