/*
 * Provides emptiness checks for collections and maps, plus a single shared reporter that sends one
 * start report through FSReporter per call.
 */
package com.obrilor.video.utils;

import android.content.Context;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.report.FSReporter;
import com.obrilor.video.util.FSDevice;

import java.util.Collection;
import java.util.Map;

public class Utils {

    /**
     * True for null as well as for an empty collection, so callers need no null check first.
     */
    public static boolean isEmptyArray(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Reports how the app was started (btype, e.g. "manual" or "push") and how long it took.
     */
    public static class StartReport {

        private static final StartReport mInstance = new StartReport();

        public static StartReport getInstance() {
            return mInstance;
        }

        /**
         * ok becomes "1" or "0", timeUsed is sent as decimal text under tu, and nt carries the
         * lower-cased name of the network type that FSDevice returns.
         */
        public void report(Context context, String btype, boolean ok, long timeUsed) {
            FSReporter.getInstance().report(FSReporter.Type.START, FSHttpParams.newParams()
                    .put("btype", btype)
                    .put("ok", ok ? "1" : "0")
                    .put("tu", String.valueOf(timeUsed))
                    .put("nt", FSDevice.Network.getType(context).name().toLowerCase()));
        }
    }
}
