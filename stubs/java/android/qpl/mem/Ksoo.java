/*
 * Stand-in for android.qpl.mem.Ksoo, an outside SDK that StartActivity calls. Only the members
 * called are here, and they do nothing.
 */
package android.qpl.mem;

import android.app.Activity;
import android.content.Context;

public class Ksoo {

	public static void init(Activity activity) {
	}

	public static void dispatchActivity(Context context, Activity activity, int type) {
	}
}
