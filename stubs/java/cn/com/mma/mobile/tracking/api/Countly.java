/*
 * Stand-in for the MMA tracking SDK's Countly. Only the members called are here; it tracks
 * nothing.
 */
package cn.com.mma.mobile.tracking.api;

import android.content.Context;

public class Countly {

	private static final Countly INSTANCE = new Countly();

	public static Countly sharedInstance() {
		return INSTANCE;
	}

	public void init(Context context, String configUrl) {
	}
}
