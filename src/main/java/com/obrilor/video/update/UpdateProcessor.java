/*
 * Abstract entry to the update flow, backed by one eagerly created UpdateProcessorImpl instance;
 * init takes a context and checkUpdate starts a check tagged with its timing.
 */
package com.obrilor.video.update;

import android.content.Context;

/**
 * 升级流程：检查、下载、安装，每一步通过UpdateState发布
 */
public abstract class UpdateProcessor {

    /** 检查的时机 */
    public enum CheckTiming {
        /** 启动时自动检查 */
        onLaunch,
        /** 用户在关于页面检查 */
        onPersonal
    }

    private static UpdateProcessor mInstance = new UpdateProcessorImpl();

    public static UpdateProcessor getInstance() {
        return mInstance;
    }

    public abstract void init(Context context);

    public abstract void checkUpdate(CheckTiming ct);
}
