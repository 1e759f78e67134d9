/*
 * Static helpers for the download manager: checking whether a package is installed, reading an
 * archive's package name, opening a task's package for install, launching its app and formatting
 * byte counts. The install and launch helpers look the task up through AppDld's shared instance
 * and do nothing when the task, its file or its package name is missing.
 */
package com.obrilor.video.appdld;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.obrilor.video.logger.FSLogcat;

import java.io.File;
import java.util.Locale;

/**
 * 应用下载的工具方法
 */
public class AppDownloadUtil {
    private static final String TAG = "AppDownloadUtil";

    /**
     * 包名为packageName的应用是否已安装。任务的版本在下载前未知，不作比较
     */
    public static boolean isAppInstalled(Context context, String packageName, String version) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flag 0 asks for no extra package data; only the thrown exception tells that the
            // package is absent, and version plays no part.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装包的包名，不是有效的安装包时为null
     */
    public static String getPackageName(Context context, String apkPath) {
        // getPackageArchiveInfo returns null for a missing or unreadable file, so the result is
        // null then.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    /** 打开任务的安装包进行安装 */
    public static void installApp(Context context, String id, String version) {
        AppTaskEntity task = AppDld.getInstance().getTask(id, version);
        if (task == null || !new File(task.getAppInfo().getPath()).isFile()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type lets the system hand the file to the package installer.
        intent.setDataAndType(Uri.fromFile(new File(task.getAppInfo().getPath())),
                "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an Activity, such as the application context, start
        // the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // A failure to start the installer is only logged, and the caller gets no signal of
            // it.
            FSLogcat.e(TAG, "installApp", e);
        }
    }

    /** 启动任务的已安装应用 */
    public static void startApp(Context context, String id, String version) {
        AppTaskEntity task = AppDld.getInstance().getTask(id, version);
        if (task == null || TextUtils.isEmpty(task.getAppInfo().getPackageName())) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(task.getAppInfo().getPackageName());
        // getLaunchIntentForPackage returns null when the package has no launcher activity or is
        // not installed, and then nothing starts.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** 如 512B、3.2K、1.5M */
    public static String formatSizeForDisplay(long size) {
        // Examples: 1572864 bytes gives 1.5M, 3277 gives 3.2K (3277 / 1024 ≈ 3.2), and 512 stays
        // 512B. Locale.US keeps the decimal point a dot.
        if (size >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", size / (1024f * 1024f));
        }
        if (size >= 1024) {
            return String.format(Locale.US, "%.1fK", size / 1024f);
        }
        return size + "B";
    }
}
