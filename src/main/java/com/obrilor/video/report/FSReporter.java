/*
 * Singleton that sends user-action reports. report adds the lower-cased type name, the device id
 * and the app version to the caller's params, then issues the report request through FSDas with
 * one shared handler. Success is ignored and failure is only logged, so callers get no result
 * back.
 */
package com.obrilor.video.report;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;

/**
 * Sends what the user did to the server's report request, with the type, the device id and the
 * app's version.
 */
public class FSReporter {

    private static final String TAG = "FSReporter";

    public enum Type {
        START, EXIT, CLICK, PLAY, PUSHCLICK, LIVEPLAY, LIVEFBUFFER, LIVESTUCK, APPDOWNLOAD
    }

    private static final FSReporter mInstance = new FSReporter();

    private final FSHandler mHandler = new FSHandler() {
        @Override
        public void onSuccess(SResp sresp) {
        }

        @Override
        public void onFailed(EResp eresp) {
            FSLogcat.d(TAG, "report failed: " + eresp.getErrMsg());
        }
    };

    public static FSReporter getInstance() {
        return mInstance;
    }

    public void report(Type type, FSHttpParams params) {
        // Writes into the caller's params object, so a reused params keeps these keys afterwards;
        // for example, Type.LIVEPLAY is sent as "liveplay".
        params.put("type", type.name().toLowerCase())
                .put("fudid", FSApp.getInstance().getFudid())
                .put("ve", FSApp.getInstance().getVersion());
        // An FSDasException raised while issuing the request is logged and swallowed rather than
        // passed on.
        try {
            FSDas.getInstance().get(FSDasReq.RP_REPORT, params, mHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "report", e);
        }
    }
}
