/*
 * Static factory that hides the concrete player classes: create wraps the callback in an
 * FSAsyncPlayer returned as IFSPlayer, and createAdPlayer builds an FSFFmpegPlayer returned as
 * FSBasePlayer.
 */
package com.obrilor.player;

import com.obrilor.player.base.FSBasePlayer;
import com.obrilor.player.base.FSFFmpegPlayer;
import com.obrilor.player.callback.FSCallback;
import com.obrilor.player.wrap.FSAsyncPlayer;

/**
 * 播放器工厂．<br>
 */
public class FSPlayerFactory{

    /**
     * 创建异步封装的播放器.
     * @return IFSPlayer
     */
    public static IFSPlayer create(FSPlayerCallback callback) {
        return new FSAsyncPlayer(callback);
    }

    public static FSBasePlayer createAdPlayer(FSCallback.IBsPlayerCallback callback) {
        return new FSFFmpegPlayer(callback);
    }

}
