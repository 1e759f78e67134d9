/*
 * Keeps the download tasks in mTasks, mirrored by records in FSLocal, and tells registered
 * observers of changes by bitmask. init must run first: it sets the context, apk folder and HTTP
 * client and loads stored records, turning any left waiting or downloading (states 1, 2) into
 * paused (3). addTask, setTaskState and deleteTask each update the in-memory entity, the stored
 * record and the download, then notify observers. Tasks are keyed by id and version, and addTask
 * always uses version "0" with the URL's sha1 as id, so adding the same URL twice finds the same
 * task.
 */
package com.obrilor.video.appdld;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.obrilor.video.db.FSAppDownloadDao;
import com.obrilor.video.db.FSDbAppDownloadEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.util.FSDigest;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 应用下载管理的实现：任务保存在FSLocal中，安装包用loopj断点续传下载。
 * 任务的id是下载地址的sha1，版本在安装包下载前未知，记为VERSION。
 */
public class AppDldImpl extends AppDld {

    private static final String VERSION = "0";

    private Context mContext;
    private String mApkDir;
    private AsyncHttpClient mClient;
    private final ArrayList<AppTaskEntity> mTasks = new ArrayList<AppTaskEntity>();
    private final Map<AppDownloadObserver, Integer> mObservers = new LinkedHashMap<AppDownloadObserver, Integer>();

    @Override
    public void init(Context context, String apkDir) {
        mContext = context.getApplicationContext();
        mApkDir = apkDir;
        // mkdirs also makes missing parent folders; its result is ignored, so an existing folder
        // is fine.
        new File(apkDir).mkdirs();
        mClient = new AsyncHttpClient();
        // Clearing first lets init run again without doubling the tasks.
        mTasks.clear();
        for (FSDbAppDownloadEntity app : FSLocal.getInstance().getAppDownloads()) {
            // 上次退出时未完成的下载为暂停
            if (app.getState() == 1 || app.getState() == 2) {
                app.setState(3);
                // Writing state 3 back keeps the stored and in-memory states in agreement.
                FSLocal.getInstance().updateAppDownload(app.getId(), app.getVersion(), 3);
            }
            AppTaskEntity task = new AppTaskEntity(mContext, app);
            task.init();
            mTasks.add(task);
            // Each loaded task is checked once here, as GetTasksByType also does before it
            // filters.
            task.check();
        }
    }

    @Override
    public void destroy() {
        // Pausing before clearing observers lets them hear, through setTaskState, of each task
        // that moves to paused.
        stopAllTask();
        mObservers.clear();
    }

    @Override
    public void addTask(String from, String url, String name, String icon) {
        String id = FSDigest.sha1(url);
        AppTaskEntity task = getTask(id, VERSION);
        if (task != null) {
            int state = task.getAppInfo().getState();
            // Re-adding a URL resumes only a paused (3), network-failed (4) or bad-package (6)
            // task. A waiting, downloading, finished or installed task is left as it is, and
            // nothing is reported.
            if (state == 3 || state == 4 || state == 6) {
                setTaskState(id, VERSION, 1);
            }
            return;
        }
        FSDbAppDownloadEntity app = new FSDbAppDownloadEntity();
        app.setId(id);
        app.setVersion(VERSION);
        app.setName(name);
        app.setIconURL(icon);
        app.setDownloadURL(url);
        app.setState(1);
        app.setPath(mApkDir + "/" + FSAppDownloadDao.key(id, VERSION) + ".apk");
        // The record is stored with state 1 before the download starts, so if the app stops
        // mid-download, the next init finds it and marks it paused.
        FSLocal.getInstance().addAppDownloadRecord(app);
        task = new AppTaskEntity(mContext, app);
        task.init();
        mTasks.add(task);
        // The caller's from value goes out as the report's reason, with state 1.
        AppDownloadReport.getInstance().doAppOperationReport(id, VERSION, name, "download_state", 1, from, url);
        task.startDowanload(mClient);
        notifyObserver(AppDownloadObserver.MASK_TASKS);
    }

    @Override
    public void deleteTask(String id, String version) {
        AppTaskEntity task = getTask(id, version);
        if (task == null) {
            return;
        }
        task.stopDownload();
        task.deleteLocalFile();
        FSLocal.getInstance().deleteAppDownloadRecord(id, version);
        mTasks.remove(task);
        notifyObserver(AppDownloadObserver.MASK_TASKS | AppDownloadObserver.MASK_INSTALLED);
    }

    @Override
    public void setTaskState(String id, String version, int state) {
        AppTaskEntity task = getTask(id, version);
        if (task == null) {
            return;
        }
        FSDbAppDownloadEntity app = task.getAppInfo();
        app.setState(state);
        // State 5 saves the whole record rather than only the state number, which the other states
        // store.
        if (state == 5) {
            // 同时保存下载后读出的包名
            FSLocal.getInstance().addAppDownloadRecord(app);
        } else {
            FSLocal.getInstance().updateAppDownload(id, version, state);
        }
        // Only states 1 and 3 touch the download; others, such as 4 or 9, are only recorded and
        // announced.
        if (state == 1) {
            task.startDowanload(mClient);
        } else if (state == 3) {
            task.stopDownload();
        }
        // State 9 also reaches MASK_INSTALLED observers. For example, an observer registered with
        // mask 256 hears of installs and deletions but not of a pause.
        notifyObserver(state == 9 ? AppDownloadObserver.MASK_TASKS | AppDownloadObserver.MASK_INSTALLED
                : AppDownloadObserver.MASK_TASKS);
    }

    @Override
    public AppTaskEntity getTask(String id, String version) {
        for (AppTaskEntity task : mTasks) {
            // equals is called on the stored id and version, so a null argument finds nothing and
            // returns null.
            if (task.getAppInfo().getId().equals(id) && task.getAppInfo().getVersion().equals(version)) {
                return task;
            }
        }
        return null;
    }

    @Override
    public ArrayList<AppTaskEntity> GetTasksByType(int type) {
        ArrayList<AppTaskEntity> tasks = new ArrayList<AppTaskEntity>();
        for (AppTaskEntity task : mTasks) {
            // 下载完成的应用可能已在此后安装
            task.check();
            boolean installed = task.getAppInfo().getState() == 9;
            // type 1 selects installed tasks (state 9); any other type, not only 16, selects all
            // the rest.
            if (installed == (type == 1)) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    @Override
    public void stopAllTask() {
        // Loops over a copy because setTaskState notifies observers, and their callbacks may
        // change mTasks mid-loop.
        for (AppTaskEntity task : new ArrayList<AppTaskEntity>(mTasks)) {
            int state = task.getAppInfo().getState();
            if (state == 1 || state == 2) {
                setTaskState(task.getAppInfo().getId(), task.getAppInfo().getVersion(), 3);
            }
        }
    }

    @Override
    public void notifyObserver(int type) {
        // Copying the entries lets an observer register or deregister inside its callback without
        // breaking the loop.
        for (Map.Entry<AppDownloadObserver, Integer> entry : new ArrayList<Map.Entry<AppDownloadObserver, Integer>>(
                mObservers.entrySet())) {
            // Example: mask 17 and type 1 share bit 1, so that observer is called; mask 16 and
            // type 257 share no bit, so it is skipped.
            if ((entry.getValue() & type) != 0) {
                entry.getKey().onAppInfoChange(this);
            }
        }
    }

    @Override
    public void registerObserver(AppDownloadObserver observer, int mask) {
        // Registering the same observer again replaces its mask, and the LinkedHashMap keeps its
        // original place in the notification order.
        mObservers.put(observer, mask);
    }

    @Override
    public void deregisterObserver(AppDownloadObserver observer) {
        mObservers.remove(observer);
    }
}
