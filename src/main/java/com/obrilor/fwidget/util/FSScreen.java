/*
 * Reads the display width in pixels from the context's resources.
 */
package com.obrilor.fwidget.util;

import android.content.Context;

public class FSScreen {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
