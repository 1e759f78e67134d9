/*
 * Events that a player wrapper reports to its user: the MediaPlayer-style notices, plus requests
 * for a display surface and for the data source to move to a seek position.
 */
package com.obrilor.player;

import android.view.SurfaceHolder;

/**
 * 播放器的消息回调．<br>
 */
public interface FSPlayerCallback {

    void onPrepared();

    void onCompletion();

    void onBufferingUpdate(int percent);

    void onVideoSizeChanged(int width, int height);

    void onSeekComplete();

    boolean onError(int what, int extra);

    boolean onInfo(int what, int extra);

    /** 播放器需要显示时取得的SurfaceHolder */
    SurfaceHolder getDisplay_2();

    /** 寻轨到msec，数据源可从该位置取数据 */
    void seekData(int msec);
}
