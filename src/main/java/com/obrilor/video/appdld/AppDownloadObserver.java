/*
 * Lets listeners hear of download manager changes, the bits here being matched against each
 * listener's registered mask.
 */
package com.obrilor.video.appdld;

/**
 * 应用下载的观察者，按注册时的掩码接收通知。
 * 掩码：1 任务列表或状态改变，16 下载进度，256 已安装应用改变；可以相或，如17。
 */
public interface AppDownloadObserver {

    int MASK_TASKS = 1;
    int MASK_PROGRESS = 16;
    int MASK_INSTALLED = 256;

    void onAppInfoChange(AppDldImpl dm);
}
