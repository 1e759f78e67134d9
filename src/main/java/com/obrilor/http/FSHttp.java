/*
 * Sends HTTP requests as text exchanges and downloads files over HttpURLConnection. Both paths go
 * through open(), which sets the timeouts and, for a request with a post body, writes it as a
 * form-encoded POST. execute reads the answer on the calling thread. get runs download on a shared
 * pool of three daemon threads and reports to an FSHttpHandler. copy streams in 8 KB chunks and
 * closes the input.
 */
package com.obrilor.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP over HttpURLConnection: requests answered as text, and downloads into local files.
 */
public class FSHttp {

    /**
     * Milliseconds: 10 s to connect, then 20 s of silence allowed while reading.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    private static final FSHttp mDefault = new FSHttp();

    /**
     * At most three downloads run at once; any more wait in the queue. The threads are daemon
     * threads, so they do not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "FSHttp");
        thread.setDaemon(true);
        return thread;
    });

    public static FSHttp defaultHttpClient() {
        return mDefault;
    }

    /**
     * Makes the request on the calling thread and reads the whole answer as UTF-8 text.
     *
     * @throws IOException when no answer comes
     */
    public FSHttpResponse execute(FSHttpRequest req) throws IOException {
        long start = System.currentTimeMillis();
        HttpURLConnection conn = open(req);
        try {
            int code = conn.getResponseCode();
            // For a status of 400 or above, the body comes from the error stream, which can be
            // null; that is why a null check follows.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                copy(in, body);
            }
            // The body is decoded as UTF-8 whatever charset the server declares. The elapsed time
            // covers connecting, sending and reading the whole body.
            return new FSHttpResponse(code, conn.getResponseMessage(), body.toString("UTF-8"), null,
                    System.currentTimeMillis() - start);
        } finally {
            // Runs even when reading throws, so the connection is always released.
            conn.disconnect();
        }
    }

    /**
     * Downloads url into localDir/fileName on a worker thread. A failed download leaves no partial
     * file behind; with retry, a download that got no answer is tried once more.
     */
    public void get(final String url, final String localDir, final String fileName, final boolean retry,
                    final FSHttpHandler handler) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FSHttpRequest req = new FSHttpRequest(url);
                File file = new File(localDir, fileName);
                try {
                    // A non-200 status returns normally and goes to onFailed; only an IOException
                    // leads to a retry or onError.
                    FSHttpResponse resp = download(req, file);
                    if (resp.isOk()) {
                        handler.onSuccess(req, resp);
                    } else {
                        handler.onFailed(req, resp);
                    }
                } catch (IOException e) {
                    // Removes whatever part of the file was written before the failure.
                    file.delete();
                    if (retry) {
                        // The retry is queued as a new task with retry false, so there are at most
                        // two attempts. String.valueOf turns a null message into "null".
                        handler.onRetry(req, String.valueOf(e.getMessage()));
                        get(url, localDir, fileName, false, handler);
                    } else {
                        handler.onError(req, String.valueOf(e.getMessage()));
                    }
                }
            }
        });
    }

    private FSHttpResponse download(FSHttpRequest req, File file) throws IOException {
        long start = System.currentTimeMillis();
        HttpURLConnection conn = open(req);
        try {
            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, writes no file and gives a
            // response with null content and null localFile.
            if (code != 200) {
                return new FSHttpResponse(code, conn.getResponseMessage(), null, null,
                        System.currentTimeMillis() - start);
            }
            // Creates any missing directories on the path to the file before it is opened.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                copy(conn.getInputStream(), out);
            } finally {
                out.close();
            }
            return new FSHttpResponse(code, conn.getResponseMessage(), null, file.getAbsolutePath(),
                    System.currentTimeMillis() - start);
        } finally {
            conn.disconnect();
        }
    }

    private HttpURLConnection open(FSHttpRequest req) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(req.getUrlString()).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        // A non-null post body turns the request into a POST; otherwise it stays the default GET.
        if (req.getPostBody() != null) {
            byte[] body = req.getPostBody().getBytes("UTF-8");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body is written here, before the caller asks for the response code, so it goes
            // out with the request.
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        return conn;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            // Stops when read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            // Only the input is closed here; the caller closes the output.
            in.close();
        }
    }
}
