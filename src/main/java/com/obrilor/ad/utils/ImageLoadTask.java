/*
 * Loads an image URL through FSDownload's material cache and hands the decoded drawable, or null,
 * to onRecived, which callers override.
 */
package com.obrilor.ad.utils;

import android.graphics.drawable.Drawable;

import com.obrilor.ad.callback.FSAdCallBack.OnLoadMaterial;
import com.obrilor.ad.download.FSDownload;

/**
 * 加载网络图片: 经广告素材缓存下载后解码, 在调用线程回调 {@link #onRecived(Drawable)}, 失败时为 null
 */
public class ImageLoadTask {
    private final String mUrl;

    public ImageLoadTask(String url) {
        mUrl = url;
    }

    /**
     * An empty hook that a subclass overrides to get the result; it gets null when the download
     * fails.
     */
    public void onRecived(Drawable drawable) {
    }

    public void execute() {
        FSDownload.getInstance().loadMaterial(FSDownload.Type.IMG, mUrl, new OnLoadMaterial() {
            @Override
            public void onSuccess(SLMResp resp) {
                // createFromPath also gives null when the file can't be decoded, so an override
                // must handle null on success too.
                onRecived(Drawable.createFromPath(resp.getLocalPath()));
            }

            @Override
            public void onFailed(ELMResp resp) {
                onRecived(null);
            }
        });
    }
}
