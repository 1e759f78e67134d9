/*
 * Player controls as callers see them. They cover playing a path from a start position in ms,
 * transport and display calls, and state queries, including whether decoding is done in software
 * and whether an error has occurred.
 */
package com.obrilor.player;

import android.view.SurfaceHolder;

/**
 * 播放器接口．<br>
 */
public interface IFSPlayer {

    /**
     * 播放path，historyLoc为开始位置(毫秒)
     */
    void play(String path, SurfaceHolder holder, int historyLoc) throws Exception;

    void seekTo(int position);

    void start();

    void pause();

    void stop();

    void release();

    void changeVideoSize(int width, int height);

    void setDisplay(SurfaceHolder holder);

    int getVideoWidth();

    int getVideoHeight();

    int getDuration();

    int getCurrentPosition();

    boolean isPlaying();

    /** 是否为软解码播放器 */
    boolean isSoftPlayer();

    /** 缓冲的百分比 */
    int getBuffedPositon();

    boolean isError();
}
