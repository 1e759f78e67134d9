package com.obrilor.video.activity;

import android.support.v4.app.FragmentActivity;

import com.obrilor.video.utils.FSIRMonitor;

/**
 * Base for FragmentActivity screens. It tracks foreground state and reports resume and pause to
 * FSIRMonitor.
 */
public abstract class FSBaseFragmentActivity extends FragmentActivity {

	private boolean isShowing = true;

	@Override
	protected void onResume() {
		isShowing = true;
		super.onResume();
		FSIRMonitor.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		isShowing = false;
		FSIRMonitor.getInstance().onPause(this);
		super.onPause();
	}

	public boolean isShowing() {
		return isShowing;
	}

}
