/*
 * Sends GET and POST requests built from an FSDasReq path to the server given to init, on a pool
 * of three worker threads. Each worker first delivers a kept answer from the cache directory when
 * the request allows it, then checks the network, sends the request and checks the HTTP status and
 * the "retCode" field. It then parses the answer with Gson into the request's entity, keeps it on
 * disk for cached requests, and posts either onSuccess or onFailed to the main looper. init must
 * run before get or post, which return the request URL at once and report everything else through
 * the handler.
 */
package com.obrilor.video.das;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpParams;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSDigest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Data access: sends a request to the content server on a worker thread, parses the JSON answer
 * into the request's entity and hands it to the handler on the main looper.
 * <p>
 * An answer is a JSON object with the entity's fields; "retCode" other than "200" means the
 * server refused, with its message in "retMsg". Answers of cached requests are kept on disk:
 * a fresh one answers alone, an expired one comes first and the server's follows.
 */
public class FSDas {

    private static final String TAG = "FSDas";

    /** how long a kept answer stays fresh */
    private static final long CACHE_LIFETIME_MS = 30 * 60 * 1000L;

    private static final FSDas mInstance = new FSDas();

    /**
     * One Gson instance is shared by all workers; Gson is safe to use from several threads.
     */
    private final Gson mGson = new Gson();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most three requests run at once and the rest wait in the queue; daemon threads do not
     * keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "FSDas");
        thread.setDaemon(true);
        return thread;
    });

    private Context mContext;
    private String mServer;
    private File mCacheDir;

    public static FSDas getInstance() {
        return mInstance;
    }

    /**
     * @param server host[:port] of the content server
     */
    public void init(Context context, String server) {
        mContext = context.getApplicationContext();
        mServer = server;
        // Kept answers live in the app's cache directory under "das", one file per request URL.
        mCacheDir = new File(mContext.getCacheDir(), "das");
        mCacheDir.mkdirs();
    }

    public String get(FSDasReq req, FSHttpParams params, FSHandler handler) throws FSDasException {
        // Uses the request's own cached flag as the default.
        return get(req, params, handler, req.isCached());
    }

    /**
     * @param cached whether a kept answer may come first
     * @return the request's URL, as SResp.getUrl gives it back
     */
    public String get(FSDasReq req, FSHttpParams params, FSHandler handler, boolean cached)
            throws FSDasException {
        String url = getUrl(req);
        String query = params == null ? "" : params.encode();
        if (query.length() > 0) {
            url = url + "?" + query;
        }
        request(req, new FSHttpRequest(url), handler, cached);
        return url;
    }

    /** sends the parameters as a form; the answer is never cached */
    public String post(FSDasReq req, FSHttpParams params, FSHandler handler) throws FSDasException {
        String url = getUrl(req);
        // The encoded params become the request body, so the returned URL carries no query.
        request(req, new FSHttpRequest(url, params == null ? "" : params.encode()), handler, false);
        return url;
    }

    private String getUrl(FSDasReq req) throws FSDasException {
        // These checks throw before anything is queued, so the handler is never called for such a
        // call.
        if (mServer == null) {
            throw new FSDasException("FSDas is not initialised");
        }
        if (req == null) {
            throw new FSDasException("no request");
        }
        return "http://" + mServer + req.getPath();
    }

    private void request(final FSDasReq req, final FSHttpRequest httpReq, final FSHandler handler,
                         final boolean cached) {
        final String url = httpReq.getUrlString();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The file is named by the SHA-1 of the full URL, query included, so each distinct
                // query has its own kept answer.
                File cacheFile = new File(mCacheDir, FSDigest.sha1(url));
                if (cached && cacheFile.exists()) {
                    // Age comes from the file's modification time. A file written 40 minutes ago
                    // is 2,400,000 ms old, which is over 1,800,000, so it is expired.
                    boolean expired = System.currentTimeMillis() - cacheFile.lastModified() > CACHE_LIFETIME_MS;
                    try {
                        Object entity = parse(req, readFile(cacheFile));
                        deliver(handler, new FSHandler.SResp(url, entity, FSHandler.SResp.Type.CACHE, expired));
                        // A fresh answer ends the work here. An expired one falls through, so the
                        // handler gets onSuccess twice (CACHE, then SERVER) or CACHE and then
                        // onFailed.
                        if (!expired) {
                            return;
                        }
                    } catch (Exception e) {
                        // An unreadable or unparsable file is treated as no cache, and the server
                        // is asked.
                        FSLogcat.d(TAG, "cache of " + url + " unreadable: " + e.getMessage());
                    }
                }
                // The network is checked only after the cache, so a kept answer still reaches the
                // handler while offline.
                if (!FSDevice.Network.isAvailable(mContext)) {
                    fail(handler, url, FSHandler.EResp.ERR_NETWORK, "network not available");
                    return;
                }
                FSHttpResponse resp;
                try {
                    resp = FSHttp.defaultHttpClient().execute(httpReq);
                } catch (IOException e) {
                    fail(handler, url, FSHandler.EResp.ERR_NETWORK, String.valueOf(e.getMessage()));
                    return;
                }
                if (!resp.isOk()) {
                    fail(handler, url, FSHandler.EResp.ERR_ANSWER, resp.getCode() + " " + resp.getMsg());
                    return;
                }
                Object entity;
                try {
                    // The answer must be a JSON object; an array or bad JSON throws a
                    // RuntimeException, which is reported as ERR_ANSWER.
                    JsonObject json = JsonParser.parseString(resp.getContent()).getAsJsonObject();
                    JsonElement retCode = json.get("retCode");
                    // A missing "retCode" counts as success. getAsString also turns a number 200
                    // into "200".
                    if (retCode != null && !"200".equals(retCode.getAsString())) {
                        JsonElement retMsg = json.get("retMsg");
                        fail(handler, url, FSHandler.EResp.ERR_SERVER, retMsg == null ? "" : retMsg.getAsString());
                        return;
                    }
                    entity = req.getEntityClass() == null ? null : mGson.fromJson(json, req.getEntityClass());
                } catch (RuntimeException e) {
                    fail(handler, url, FSHandler.EResp.ERR_ANSWER, "invalid answer: " + e.getMessage());
                    return;
                }
                // The file is written whenever the request type is cached, even when this call
                // passed cached=false, so the next call sees the newer answer. Writing also resets
                // the file's age.
                if (req.isCached()) {
                    writeFile(cacheFile, resp.getContent());
                }
                deliver(handler, new FSHandler.SResp(url, entity, FSHandler.SResp.Type.SERVER, false));
            }
        });
    }

    private Object parse(FSDasReq req, String content) {
        return req.getEntityClass() == null ? null : mGson.fromJson(content, req.getEntityClass());
    }

    private void deliver(final FSHandler handler, final FSHandler.SResp sresp) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Callbacks run on the main thread in the order they were posted, so the handler
                // must not be null.
                handler.onSuccess(sresp);
            }
        });
    }

    private void fail(final FSHandler handler, String url, int code, String msg) {
        FSLogcat.d(TAG, url + " failed: " + code + " " + msg);
        final FSHandler.EResp eresp = new FSHandler.EResp(url, code, msg);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onFailed(eresp);
            }
        });
    }

    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file length, and the loop reads until it is full or the
            // stream ends. Only the bytes actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } finally {
            in.close();
        }
    }

    private static void writeFile(File file, String content) {
        try {
            // Opening the stream truncates any older answer. A write failure is only logged, and
            // the answer is still delivered.
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            FSLogcat.d(TAG, "cannot keep answer: " + e.getMessage());
        }
    }
}
