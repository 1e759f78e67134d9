/*
 * Base class of the concrete players. It keeps the callback given at construction; subclasses
 * report prepared, completion, buffering, size, seek, error and info events through it. play
 * starts preparation and reports readiness through onPrepared; the other methods cover transport,
 * display and state.
 */
package com.obrilor.player.base;

import android.view.SurfaceHolder;

import com.obrilor.player.callback.FSCallback;

/**
 * 底层播放器的基类，消息通过IBsPlayerCallback回调．<br>
 */
public abstract class FSBasePlayer {

    /**
     * Protected so that subclasses can call it directly from their own engine listeners.
     */
    protected FSCallback.IBsPlayerCallback mCallback;

    public FSBasePlayer(FSCallback.IBsPlayerCallback callback) {
        mCallback = callback;
    }

    /**
     * 准备播放path，准备好后回调onPrepared
     */
    public abstract void play(String path, SurfaceHolder holder) throws Exception;

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void release();

    public abstract void seekTo(int position);

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract boolean isPlaying();

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void changeVideoSize(int width, int height);

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();
}
