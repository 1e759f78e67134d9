/*
 * Stands in for the native p2p engine's Java face (JNI). It does the engine's work over plain
 * HTTP: a task fetches its file by hash from the content server (the app's SERVER_ADDRESS
 * setting, /media/<hash>) into the task's directory on a worker thread, resuming from the bytes
 * already there; it reports progress in tenths of a percent and speed; a play, http or live task
 * gets the stream's URL through NativeCallback. Start, stop and delete act on the fetch.
 */
package com.obrilor.video.mobile.p2p;

import android.content.Context;

import com.obrilor.video.config.FSConfig;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.NativeCallback;
import com.obrilor.video.mobile.manage.TransferConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FSP2P {
    private static final String TAG = "FSP2P";
    private static final FSP2P INSTANCE = new FSP2P();

    private final Map<String, EngineTask> mTasks = new LinkedHashMap<String, EngineTask>();
    private volatile boolean mServiceOk = false;
    private String mServer;
    private String mRoot;
    /** KB/s, 0 = no limit */
    private volatile int mMaxDownloadRate = 0;

    public static FSP2P getInstance() {
        return INSTANCE;
    }

    public int init(String ip, String mac, String version, int appType, String root, Context ctx) {
        String address = FSConfig.getInstance().getString(FSConfig.ConfigID.SERVER_ADDRESS);
        mServer = address.startsWith("http") ? address : "http://" + address;
        mRoot = root;
        mServiceOk = true;
        return 0;
    }

    public synchronized void exitP2P() {
        for (EngineTask task : mTasks.values()) {
            task.stop();
        }
        mTasks.clear();
        mServiceOk = false;
    }

    public boolean isServiceOk() {
        return mServiceOk;
    }

    /** the engine sends these log lines with its own reports; the stand-in has none to send */
    public void p2pReport(String msg) {
    }

    public synchronized int p2pAddVirtualTask(String url, String path, int a, int b, long mem) {
        return add(param(url, null), mServer + "/media/" + param(url, null), path, parseLong(param(url, "ts")));
    }

    public synchronized int p2pAddLiveTask(String url, String path, int a, long mem) {
        return add(param(url, null), mServer + "/media/" + param(url, null), path, 0);
    }

    /** taskname is the file's http URL; without one the file comes by hash like the others */
    public synchronized int p2pAddHttpTask(String hash, String taskname) {
        String source = taskname != null && taskname.startsWith("http") ? taskname : mServer + "/media/" + hash;
        return add(hash, source, mRoot, 0);
    }

    public synchronized int p2pManageTask(String hash, int cmd, int value, boolean flag) {
        EngineTask task = mTasks.get(hash.toLowerCase());
        if (task == null) {
            return -1;
        }
        if (cmd == TransferConstants.ManageTaskCmdType.START.ordinal()) {
            task.start();
        } else if (cmd == TransferConstants.ManageTaskCmdType.STOP.ordinal()) {
            task.stop();
        } else if (cmd == TransferConstants.ManageTaskCmdType.DELETE.ordinal()) {
            task.stop();
            mTasks.remove(task.hash);
            if (value == 1) {
                task.file.delete();
            }
        }
        return 0;
    }

    public int p2pSetGlobeParam(int type, int value) {
        if (type == TransferConstants.SetGlobalParamType.MAX_DOWNLOAD_RATE.ordinal()) {
            mMaxDownloadRate = value;
        }
        return 0;
    }

    /** the stand-in fetches over any network */
    public int p2pSetNetType(int type) {
        return 0;
    }

    /** the stand-in fetches from the start to the end of a file */
    public int p2pSetDownloadPosition(String hash, int unused, int position) {
        return 0;
    }

    /** one report per task */
    public synchronized ArrayList<P2PTaskSimpleInfo> p2pGetTaskInfo() {
        ArrayList<P2PTaskSimpleInfo> infos = new ArrayList<P2PTaskSimpleInfo>();
        long now = System.currentTimeMillis();
        for (EngineTask task : mTasks.values()) {
            long have = task.file.length();
            long size = task.size;
            int progress = size > 0 ? (int) Math.min(1000, have * 1000 / size) : 0;
            int speed = now > task.reportTime ? (int) (Math.max(0, have - task.reportBytes) * 1000 / (now - task.reportTime)) : 0;
            task.reportTime = now;
            task.reportBytes = have;
            int status = task.complete ? 2 : task.fetcher != null ? 1 : 0;
            infos.add(new P2PTaskSimpleInfo(task.hash, progress, task.complete, speed, task.file.getParent(),
                    task.file.getName(), status));
        }
        return infos;
    }

    private int add(String hash, String source, String dir, long size) {
        hash = hash.toLowerCase();
        EngineTask task = mTasks.get(hash);
        if (task == null) {
            task = new EngineTask(hash, source, new File(dir, hash + ".mp4"), size);
            mTasks.put(hash, task);
        }
        NativeCallback.getIntance().onPlayURL(hash, source);
        return 0;
    }

    /** the value of key in "fsp://<hash>|key=value|...", or the hash for key null */
    private static String param(String url, String key) {
        String[] parts = url.substring("fsp://".length()).split("\\|");
        if (key == null) {
            return parts[0];
        }
        for (String part : parts) {
            if (part.startsWith(key + "=")) {
                return part.substring(key.length() + 1);
            }
        }
        return null;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private class EngineTask implements Runnable {
        final String hash;
        final String source;
        final File file;
        volatile long size;
        volatile boolean complete = false;
        volatile Thread fetcher;
        long reportTime = System.currentTimeMillis();
        long reportBytes;

        EngineTask(String hash, String source, File file, long size) {
            this.hash = hash;
            this.source = source;
            this.file = file;
            this.size = size;
            reportBytes = file.length();
        }

        synchronized void start() {
            if (fetcher == null && !complete) {
                fetcher = new Thread(this, TAG + " " + hash);
                fetcher.setDaemon(true);
                fetcher.start();
            }
        }

        void stop() {
            Thread thread;
            synchronized (this) {
                thread = fetcher;
                fetcher = null;
            }
            if (thread != null) {
                thread.interrupt();
                try {
                    thread.join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public void run() {
            Thread self = Thread.currentThread();
            HttpURLConnection connection = null;
            try {
                file.getParentFile().mkdirs();
                long have = file.length();
                if (size > 0 && have >= size) {
                    complete = true;
                    return;
                }
                connection = (HttpURLConnection) new URL(source).openConnection();
                if (have > 0) {
                    connection.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code = connection.getResponseCode();
                if (code == 416) {
                    complete = true;
                    return;
                }
                boolean append = code == 206;
                if (!append) {
                    have = 0;
                }
                if (size <= 0) {
                    size = have + connection.getContentLengthLong();
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file, append);
                long begin = System.currentTimeMillis();
                long fetched = 0;
                byte[] buf = new byte[4096];
                int n;
                try {
                    while (fetcher == self && (n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        out.flush();
                        fetched += n;
                        int rate = mMaxDownloadRate;
                        if (rate > 0) {
                            long wait = fetched * 1000 / (rate * 1024L) - (System.currentTimeMillis() - begin);
                            if (wait > 0) {
                                Thread.sleep(wait);
                            }
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (fetcher == self && file.length() >= size) {
                    complete = true;
                }
            } catch (InterruptedException e) {
                // stopped
            } catch (Exception e) {
                FSLogcat.e(TAG, "fetch " + hash + " failed", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                synchronized (this) {
                    if (fetcher == self) {
                        fetcher = null;
                    }
                }
            }
        }
    }
}
