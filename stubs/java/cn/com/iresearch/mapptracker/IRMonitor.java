/*
 * Stand-in for the iResearch tracking SDK's IRMonitor. Only the members called are here; it
 * tracks nothing.
 */
package cn.com.iresearch.mapptracker;

import android.content.Context;

public class IRMonitor {

	private static final IRMonitor INSTANCE = new IRMonitor();

	public static IRMonitor getInstance(Context context) {
		return INSTANCE;
	}

	public void Init(String appKey, String uid, boolean debug) {
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
