/* Stand-in for the Taobao Munion interstitial ad SDK: only the members the app calls; it has no ad to give. */
package com.taobao.munion.base;

public class Log {
    public static void i(String msg) {
        android.util.Log.i("Munion", msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
