package com.obrilor.video.report;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpParams;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.task.FSExecutor;

import java.util.List;

/**
 * Reports ad exposures and clicks to the monitor addresses that an ad names, on a worker thread.
 * Addresses of the app's own ad server (Receiver.OBRILOR) also get the device id and the app's
 * version; other monitors (Receiver.GENERAL) are called as they are.
 */
public class FSAdReport {

    private static final String TAG = "FSAdReport";

    public enum Receiver {
        GENERAL, OBRILOR
    }

    private static final FSAdReport mInstance = new FSAdReport();

    public static FSAdReport getInstance() {
        return mInstance;
    }

    /** an exposure that has lasted time seconds so far */
    public void reportExposes(List<String> urls, int time) {
        report(urls, FSHttpParams.newParams().put("t", String.valueOf(time)));
    }

    /** the end of an exposure that lasted time seconds */
    public void reportExposesEnd(List<String> urls, int time) {
        report(urls, FSHttpParams.newParams().put("t", String.valueOf(time)).put("end", "1"));
    }

    public void reportClicks(List<String> urls) {
        report(urls, FSHttpParams.newParams());
    }

    public void reportView(Receiver receiver, String url) {
        send(receiver, url, FSHttpParams.newParams());
    }

    public void reportClick(Receiver receiver, String url) {
        send(receiver, url, FSHttpParams.newParams());
    }

    private void report(List<String> urls, FSHttpParams params) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            send(Receiver.OBRILOR, url, params);
        }
    }

    private void send(Receiver receiver, String url, FSHttpParams params) {
        if (url == null || url.length() == 0) {
            return;
        }
        if (receiver == Receiver.OBRILOR) {
            params.put("fudid", FSApp.getInstance().getFudid()).put("ve", FSApp.getInstance().getVersion());
        }
        String query = params.encode();
        final String full = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        FSExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    FSHttp.defaultHttpClient().execute(new FSHttpRequest(full));
                } catch (Exception e) {
                    FSLogcat.d(TAG, "report " + full + " failed: " + e.getMessage());
                }
            }
        });
    }
}
