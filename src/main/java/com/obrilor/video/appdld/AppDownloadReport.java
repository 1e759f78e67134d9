/*
 * Sends one report of type APPDOWNLOAD through FSReporter's shared instance, with each argument
 * put as a named parameter.
 */
package com.obrilor.video.appdld;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.report.FSReporter;

/**
 * 应用下载的上报
 */
public class AppDownloadReport {

    private static AppDownloadReport mInstance = new AppDownloadReport();

    public static AppDownloadReport getInstance() {
        return mInstance;
    }

    /**
     * 上报一个应用的操作，如下载状态的改变
     */
    public void doAppOperationReport(String id, String version, String name, String operation, int state,
            String reason, String url) {
        // Builds the parameters in one chain. state goes out as its decimal string, so 1 becomes
        // "1", and the caller's from value arrives here as reason.
        FSReporter.getInstance().report(FSReporter.Type.APPDOWNLOAD, FSHttpParams.newParams()
                .put("id", id)
                .put("ver", version)
                .put("name", name)
                .put("op", operation)
                .put("state", String.valueOf(state))
                .put("reason", reason)
                .put("url", url));
    }
}
