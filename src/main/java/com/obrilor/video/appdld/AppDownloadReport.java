package com.obrilor.video.appdld;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.logger.FSLogcat;

/**
 * 应用下载的上报
 */
public class AppDownloadReport {
    private static final String TAG = "AppDownloadReport";

    private static AppDownloadReport mInstance = new AppDownloadReport();

    private final FSHandler mHandler = new FSHandler() {
        @Override
        public void onSuccess(SResp sresp) {
        }

        @Override
        public void onFailed(EResp eresp) {
            FSLogcat.d(TAG, "report failed: " + eresp.getErrMsg());
        }
    };

    public static AppDownloadReport getInstance() {
        return mInstance;
    }

    /**
     * 上报一个应用的操作，如下载状态的改变
     */
    public void doAppOperationReport(String id, String version, String name, String operation, int state,
            String reason, String url) {
        try {
            FSDas.getInstance().get(FSDasReq.RP_REPORT, FSHttpParams.newParams()
                    .put("type", "appdownload")
                    .put("id", id)
                    .put("ver", version)
                    .put("name", name)
                    .put("op", operation)
                    .put("state", String.valueOf(state))
                    .put("reason", reason)
                    .put("url", url)
                    .put("fudid", FSApp.getInstance().getFudid()), mHandler);
        } catch (Exception e) {
            FSLogcat.e(TAG, "doAppOperationReport", e);
        }
    }
}
