/*
 * A single shared instance that resolves ad work directories by passing each request straight to
 * the FSDirMgmt singleton.
 */
package com.obrilor.ad.config;

import com.obrilor.video.config.FSDirMgmt;

/**
 * 广告素材目录, 位于应用工作目录下
 */
public class FSAdDirMgmt {
    private static final FSAdDirMgmt mInstance = new FSAdDirMgmt();

    public static FSAdDirMgmt getInstance() {
        return mInstance;
    }

    public String getPath(FSDirMgmt.WorkDir dir) {
        return FSDirMgmt.getInstance().getPath(dir);
    }
}
